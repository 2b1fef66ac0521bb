/*
 * Loads a radar web page for one stored address and lets the user switch addresses through the
 * radar drawer. onCreate resolves the address from the ADDRESS_ID extra and closes at once if none
 * is found. Otherwise it sets up the toolbar, the drawer fragment and the WebView, then loads the
 * page built from the address's coordinates. A pick from the location manager comes back through
 * onActivityResult, which may swap the address and reload the page. addressListChanged is carried
 * into every result so that the home screen knows to reload its list.
 */
package com.evtevia.weather.forecasr.live.activities.radar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtevia.weather.forecasr.live.activities.BaseActivity;
import com.evtevia.weather.forecasr.live.activities.MyLocationActivity;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.fragments.NavigationMenuRadar;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.navigation.NavigationItem;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.utility.UtilsLib;

import java.util.Locale;

/**
 * The weather radar of one address (request 888, extras ADDRESS_ID and HIDE_RATE): a web page of
 * the radar map around the address's coordinates, with the radar drawer menu. Going home returns
 * ADDRESS_NAME, plus KEY_ADDRESS_LIST_BE_CHANGED when the locations were changed from here.
 */
public class RadarActivity extends BaseActivity implements NavigationMenuRadar.NavigationListener {

    /** Embeddable radar map centred on lat/lon, with a marker there. */
    static final String RADAR_URL = "https://embed.windy.com/embed2.html?lat=%1$.4f&lon=%2$.4f"
            + "&detailLat=%1$.4f&detailLon=%2$.4f&zoom=%3$d&level=surface&overlay=radar&product=radar"
            + "&marker=true&type=map&location=coordinates&metricWind=default&metricTemp=default";
    /**
     * Fills the %3$d slot of RADAR_URL; every address uses the same zoom.
     */
    static final int RADAR_ZOOM = 7;

    /**
     * showAddressNamed() replaces this, so the subtitle, the page and the returned ADDRESS_NAME
     * all refer to the address last shown.
     */
    private Address address;
    private boolean addressListChanged;
    private DrawerLayout drawerLayout;
    private View drawerPane;
    private WebView webView;
    private Toolbar toolbar;
    private NavigationMenuRadar menuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = ApplicationModules.getInstants().getAddressById(this, getIntent().getStringExtra("ADDRESS_ID"));
        // Returning right after finish() skips setContentView, so every view field stays null.
        // onBackRequested and onDestroy check for that.
        if (address == null) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            finish();
            return;
        }
        setContentView(R.layout.activity_radar);

        toolbar = findViewById(R.id.toolbar_radar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.lbl_weather_radar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(v -> toggleDrawer());

        drawerLayout = findViewById(R.id.drawer_layout_radar);
        drawerPane = findViewById(R.id.fl_radar_menu);
        menuFragment = NavigationMenuRadar.newInstance(getIntent().getBooleanExtra("HIDE_RATE", false));
        menuFragment.setNavigationListener(this);
        // The listener is set before the commit, so the fragment can report a selection as soon as
        // it is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_radar_menu, menuFragment).commit();

        webView = findViewById(R.id.wv_radar);
        setupWebView();
        showRadar();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript and DOM storage are turned on for the radar page. The plain WebViewClient
        // makes links open inside this WebView instead of handing them to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    private void showRadar() {
        toolbar.setSubtitle(address.getFormatted_address());
        webView.loadUrl(buildRadarUrl(address));
    }

    /**
     * The radar page for the address; an address without coordinates is shown at 0, 0 as the
     * home screen passes it.
     */
    static String buildRadarUrl(Address address) {
        double lat = 0.0;
        double lng = 0.0;
        // Both geometry and location must be present; if either is absent, lat and lng stay at
        // 0.0.
        if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            lat = address.getGeometry().getLocation().getLat();
            lng = address.getGeometry().getLocation().getLng();
        }
        // Locale.US keeps a dot as the decimal mark whatever the device language. For example, lat
        // 21.028511 and lng 105.804817 become lat=21.0285 and lon=105.8048 with zoom=7, and each
        // coordinate is written twice through the indexed %1$ and %2$ slots.
        return String.format(Locale.US, RADAR_URL, lat, lng, RADAR_ZOOM);
    }

    private void toggleDrawer() {
        // The open check uses the start edge while open and close use drawerPane, so the pane is
        // expected to sit at the start edge.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(drawerPane);
        } else {
            drawerLayout.openDrawer(drawerPane);
        }
    }

    @Override
    public void onNavigationItemSelected(NavigationItem navigationItem) {
        // The drawer closes before any action, including for a null or unhandled item.
        drawerLayout.closeDrawer(drawerPane);
        if (navigationItem == null) {
            return;
        }
        switch (navigationItem) {
            case HOME:
            case WEATHER_FORECAST:
                returnHome();
                break;
            case MANAGER_LOCATION:
                // 110 is the request code that onActivityResult checks for the location manager's
                // answer.
                startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
                break;
            default:
                break;
        }
    }

    private void returnHome() {
        setResult(RESULT_OK, createResult());
        finish();
    }

    private Intent createResult() {
        Intent data = new Intent();
        // ADDRESS_NAME is the address shown now, so after a switch the home screen gets the new
        // one, not the one it opened.
        data.putExtra("ADDRESS_NAME", address.getFormatted_address());
        if (addressListChanged) {
            data.putExtra(MyLocationActivity.KEY_ADDRESS_LIST_BE_CHANGED, true);
        }
        return data;
    }

    /**
     * Shows the radar of the address picked in the location manager.
     */
    private void showAddressNamed(String name) {
        for (Address candidate : ApplicationModules.getAddressList(this)) {
            // A name that is not found, for example because that address was removed, leaves the
            // current radar unchanged.
            if (candidate.getFormatted_address() != null && candidate.getFormatted_address().equalsIgnoreCase(name)) {
                address = candidate;
                showRadar();
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == RESULT_OK && data != null) {
            // The flag is set only here and never cleared, so one reported change is kept until
            // this screen closes.
            if (data.getBooleanExtra(MyLocationActivity.KEY_ADDRESS_LIST_BE_CHANGED, false)) {
                addressListChanged = true;
            }
            if (data.hasExtra(MyLocationActivity.KEY_FORMATTED_ADDRESS)) {
                showAddressNamed(data.getStringExtra(MyLocationActivity.KEY_FORMATTED_ADDRESS));
            }
        }
        // The overlay permission asked from the drawer's lock toggle comes back here.
        if (requestCode == AppHelper.REQUEST_DRAW_OVERLAY && menuFragment != null) {
            menuFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackRequested() {
        // drawerLayout is null when onCreate finished early, and back then falls through to the
        // default close.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(drawerPane);
            return;
        }
        if (addressListChanged) {
            setResult(RESULT_OK, createResult());
        }
        super.onBackRequested();
    }

    @Override
    protected void onDestroy() {
        // It is null when onCreate finished early; otherwise destroying it stops the page and
        // releases the view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

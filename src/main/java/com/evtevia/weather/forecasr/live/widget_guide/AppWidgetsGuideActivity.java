/*
 * Shows a two-column grid of sixteen widget previews, eight standard and eight transparent in
 * sizes 4x1 to 5x4, and lets the user open a step-by-step guide or the widget settings screen.
 * onCreate binds the views, fills widgetItems and hands the list to AppWidgetPreviewAdapter. Both
 * the adapter's listener callback and the toolbar's guide item lead to showWidgetGuide, which puts
 * a guide fragment into fragment_container, retitles the toolbar and hides the guide item.
 * onBackPressed undoes the title and menu change while the back stack is non-empty. The menu field
 * is shared state set only by onCreateOptionsMenu, so each use of it checks for null.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtevia.weather.forecasr.live.AdConfig;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.evtevia.weather.forecasr.live.utils.FragmentHelper;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's WidgetPreviewListener, so a guide tap inside the grid reaches
 * onShowGuideClicked.
 */
public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.WidgetPreviewListener {

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.app_bar_layout)
	AppBarLayout appBarLayout;

	@BindView(R.id.rv_app_widgets)
	RecyclerView rvAppWidgets;

	@BindView(R.id.fr_ads_container)
	FrameLayout frAdsContainer;

	@BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

	/**
	 * Preview entries in display order, refilled by loadWidgetItems and given to the adapter in
	 * setupWidgetList.
	 */
	private List<WidgetPreviewItem> widgetItems = new ArrayList<>();
	private AppWidgetPreviewAdapter widgetAdapter;
	private Context context;
	/**
	 * Options menu captured in onCreateOptionsMenu; it stays null until the framework creates the
	 * menu, which can be after onCreate, hence the null checks before the guide item is toggled.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before ButterKnife.bind, which looks up the toolbar, list and
		// other views in it; a missing view makes the bind throw.
		setContentView(R.layout.activity_weather_widget);
		context = this;

		ButterKnife.bind(this);

		// setSupportActionBar has to run first, otherwise getSupportActionBar on the next line
		// returns null.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Items are loaded before setupWidgetList so the adapter is built over an already filled
		// list.
		loadWidgetItems();
		setupWidgetList();
		updateDarkBackground();
	}

	public void updateDarkBackground() {
		// When the flag was never stored, the default false keeps the overlay hidden.
		if(!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
			ivDarkBackground.setVisibility(View.GONE);
		} else {
            ivDarkBackground.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so every string read through this activity, including the widget
		// labels, comes from the context that ContextLocalizer.wrap returns.
		super.attachBaseContext(ContextLocalizer.wrap(base));
	}
	
	public void setupWidgetList() {
		widgetAdapter = new AppWidgetPreviewAdapter(context, widgetItems, this);

		// Two columns, so the sixteen items fill eight rows of two.
		rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
		rvAppWidgets.setAdapter(widgetAdapter);
	}

	private void loadWidgetItems() {
		// Clearing first keeps a repeated call from appending a second copy of all sixteen
		// entries.
		widgetItems.clear();

		// Each label is fetched once and suffixed with its size, giving for example the widget
		// label plus " [4x2]"; every item gets its own AppHelper.getPreviewDefault() call.
		String labelWidget = getString(R.string.lbl_widget);
		String labelTransparentWidget = getString(R.string.lbl_transparent_widget);
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_4x1, labelWidget + " [4x1]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_4x2, labelWidget + " [4x2]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_4x3, labelWidget + " [4x3]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_4x4, labelWidget + " [4x4]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_5x1, labelWidget + " [5x1]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_5x2, labelWidget + " [5x2]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_5x3, labelWidget + " [5x3]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.widget_preview_5x4, labelWidget + " [5x4]", AppHelper.getPreviewDefault()));

		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x1, labelTransparentWidget + " [4x1]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x2, labelTransparentWidget + " [4x2]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x3, labelTransparentWidget + " [4x3]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x4, labelTransparentWidget + " [4x4]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x1, labelTransparentWidget + " [5x1]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x2, labelTransparentWidget + " [5x2]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x3, labelTransparentWidget + " [5x3]", AppHelper.getPreviewDefault()));
		widgetItems.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x4, labelTransparentWidget + " [5x4]", AppHelper.getPreviewDefault()));
	}

	public synchronized void showWidgetGuide(){
		FragmentHelper.clearFragments(getSupportFragmentManager());
		FragmentHelper.addFragment(AppWidgetsGuideFragment.createInstance(), true, "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);

		// onBackPressed reverts this title and the menu change below, so both sides must be kept
		// in step.
		getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);

		// If the guide opens before the menu exists, only the title changes.
		if(menu!=null){
			menu.findItem(R.id.action_widget_guide).setVisible(false);
		}
	}

	private void loadBannerAd() {
		// With ads disabled the container is left untouched.
		if(AdConfig.adsEnabled){
			AdHelper.addAdView(frAdsContainer, AdState.mainBanner);
		}
	}

	@Override
	public void onShowGuideClicked() {
		showWidgetGuide();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The banner is requested on every resume, not once in onCreate, so returning from
		// AppWidgetSettingActivity runs loadBannerAd again.
		loadBannerAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

		// The guide item opens the guide in place, the settings item starts
		// AppWidgetSettingActivity on top of this one, and any other id goes to the superclass.
		if (id == R.id.action_widget_guide) {
			showWidgetGuide();
			return true;
		} else if(id == R.id.action_widget_settings){
			startActivity(new Intent(context, AppWidgetSettingActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The guide menu item and the list title are restored only when the back stack is not empty. The
		// default back handling runs in both cases.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			if(menu!=null){
				menu.findItem(R.id.action_widget_guide).setVisible(true);
			}
			getSupportActionBar().setTitle(R.string.lbl_app_widgets);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation reuses the back handling so the title and guide item are restored the same
		// way; the superclass result is still returned.
		onBackPressed();
		return super.onSupportNavigateUp();
	}
}

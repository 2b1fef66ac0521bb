/*
 * Runs the home screen. A splash countdown waits for an open-app interstitial, and then a location
 * flow checks permission and GPS, fetches the position through LocationFetcher, and falls back to
 * an IP lookup that reports through onRequestSucceeded and onRequestFailed. Stored addresses are
 * loaded from ApplicationModules into addressList, moveAdToEnd appends an advertisement entry, and
 * the list feeds the ViewPager built by setupHomePager. Receivers, activity results and EventBus
 * events all lead back into that reload-and-refresh path. The screen also runs banner, gift and
 * exit ads with bounded retries, the lock-screen toggle, live or static backgrounds, the drawer
 * and fragment back stack, and the exit prompts.
 */
package com.evtevia.weather.forecasr.live;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evtevia.lib.LibInitializer;
import com.evtevia.lib.LibSettings;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.activities.BaseActivity;
import com.evtevia.weather.forecasr.live.activities.MyLocationActivity;
import com.evtevia.weather.forecasr.live.activities.radar.RadarActivity;
import com.evtevia.weather.forecasr.live.adapter.HomePagerAdapter;
import com.evtevia.weather.forecasr.live.custom.CustomViewPager;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.fragments.DailyWeatherFragment;
import com.evtevia.weather.forecasr.live.fragments.HourlyListFragment;
import com.evtevia.weather.forecasr.live.fragments.HourlyWeatherFragment;
import com.evtevia.weather.forecasr.live.fragments.NavigationDrawerFragment;
import com.evtevia.weather.forecasr.live.location.LocationHelper;
import com.evtevia.weather.forecasr.live.location.fetcher.LocationFetcher;
import com.evtevia.weather.forecasr.live.location.fetcher.LocationFetcherCallback;
import com.evtevia.weather.forecasr.live.models.Event;
import com.evtevia.weather.forecasr.live.models.FamousCity;
import com.evtevia.weather.forecasr.live.models.LiveBackgroundRes;
import com.evtevia.weather.forecasr.live.models.LocationNetwork;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.location.Geometry;
import com.evtevia.weather.forecasr.live.models.location.Location;
import com.evtevia.weather.forecasr.live.network.IpLocationRequester;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.news.DailyNewsSettings;
import com.evtevia.weather.forecasr.live.service.CheckScreenStateService;
import com.evtevia.weather.forecasr.live.service.LocationService;
import com.evtevia.weather.forecasr.live.service.OngoingNotificationService;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.AutoStartGuide;
import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.evtevia.weather.forecasr.live.utils.CountryHelper;
import com.evtevia.weather.forecasr.live.utils.CurrentLocationHelper;
import com.evtevia.weather.forecasr.live.utils.ExternalLinks;
import com.evtevia.weather.forecasr.live.video.VideoBackgroundPlayer;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.evtevia.weather.forecasr.live.weather.customview.HomePageChangeListener;
import com.evtevia.weather.forecasr.live.weather.indicator.CirclePageIndicator;
import com.evtevia.weather.forecasr.live.weather.listener.LockStateListener;
import com.evtevia.weather.forecasr.live.weather.listener.SingleClickListener;
import com.evtevia.weather.forecasr.live.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements three callbacks: permission results from the system, item selection from the drawer
 * fragment, and lock-state changes that keep the home lock icon in step.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockStateListener {
    /**
     * Static so other classes can reach the drawer fragment. It is assigned in initViews, and
     * later uses outside that method check it for null.
     */
    public static NavigationDrawerFragment navigationFragment;
    private ProgressDialog progressDialog;
    /**
     * Copy of the KEY_CURRENT_LOCATION preference, taken in loadAddressesAndLocate.
     */
    private boolean hasCurrentLocation;
    /**
     * Data behind the home pages: the stored addresses followed by one advertisement entry, which
     * moveAdToEnd places last. Most reloads clear and refill this same list, while reloadAddresses
     * assigns a new one.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private CustomViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Last value read from the KEY_LOCK_SCREEN preference. refreshLockIcon and onLockClick re-read
     * storage before using it.
     */
    private boolean lockScreenEnabled = false;
    /**
     * Mirrors the KEY_FIRT_SETTINGS preference as read in onCreate. startLocationFlow sets it to
     * false once it has shown the GPS prompt.
     */
    private boolean firstLaunch = false;
    /**
     * Set when the locate icon is tapped, so that the next successful fetch jumps to page 1. A
     * jump, a cancelled low-accuracy dialog or a denied permission clears it.
     */
    private boolean locationRequested = false;
    private RelativeLayout optionLayout;
    /**
     * Created only in initViews when live backgrounds are enabled, and each use here sits behind
     * an isLiveBackgroundEnabled check.
     */
    private VideoBackgroundPlayer videoController;
    private HomePageChangeListener pageChangeListener;
    private HomePagerAdapter pagerAdapter;
    private LinearLayout locationLayout;
    private LinearLayout titleLayout;
    private ImageView homeImageView, locationImageView, giftImageView, lockImageView;
    private TextView titleView;
    /**
     * Public fragment references that this class only ever sets to null. handleBackPress clears
     * all three when it pops the back stack, and refreshFragments skips any that are null.
     */
    public HourlyListFragment hourlyListFragment;
    public DailyWeatherFragment dailyWeatherFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    private LinearLayout lockLayout;
    private TextView lockTitleView;
    private AlertDialog exitDialog;
    private Toolbar toolbar;
    private RelativeLayout videoLayout;
    /**
     * In static mode backgroundRes holds a drawable id from AppHelper.getBackgroundRes. In live
     * mode it holds the colour value passed to setBackgroundColor. videoBackgroundRes is the last
     * clip chosen by applyBackground.
     */
    private int backgroundRes, videoBackgroundRes = 0;
    /**
     * currentBackground is the last live background type passed to applyBackground and starts
     * null. widgetLocation is the address name taken from the launch intent's KEY_LOCATION_WIDGET
     * extra.
     */
    private String currentBackground = null, currentTitle, widgetLocation;

    /**
     * True when the launch intent carried KEY_HAS_WIDGET. Tapping the locate icon clears it, so
     * later location results stop reselecting the widget's address.
     */
    private boolean hasWidget;
    private ConnectivityManager connectivityManager;
    private AlertDialog networkDialog;
    /**
     * IP-based lookup. The results this screen acts on arrive in onRequestSucceeded and
     * onRequestFailed with type CURRENT_LOCATION_IP.
     */
    private IpLocationRequester ipLocationRequester;
    /**
     * Created by the first requestLocation call and reused by later calls together with its
     * callback.
     */
    private LocationFetcher locationFetcher;
    private InterstitialAd interstitialAd;
    /**
     * Splash countdown. onTick cancels it once waiting is over, and onDestroy cancels it as well.
     */
    private CountDownTimer splashTimer;
    private View splashView;
    /**
     * Minimum splash time in ms. The splash artwork hides once this much has elapsed even if the
     * ad is still loading, and in pro builds it is the whole countdown.
     */
    private static int splashDelayMs = 2000;
    /**
     * Tell the shared interstitial listener why the ad was shown. showAdWhenLoaded marks the
     * splash ad, whose closing resumes startup. showExitAdWhenLoaded marks the exit ad, whose
     * opening creates the exit dialog underneath it.
     */
    private volatile boolean showAdWhenLoaded, showExitAdWhenLoaded;
    /**
     * Kept as fields so that showNewsPermissionDialog shows at most one news dialog at a time, and
     * so that showProDialog builds its dialog only once per activity instance.
     */
    private MaterialDialog newsPermissionDialog, proDialog;

    /**
     * Retry counters, one per ad slot. Each goes back to 0 after a success or after its last
     * allowed retry, so the next load gets a fresh set of attempts.
     */
    private int giftAdRetries, bannerRetries, bannerPageRetries, exitBannerRetries = 0;
    /**
     * Created by the first startMarquee call and reused, so that a pending marquee switch can be
     * removed before a new one is posted.
     */
    Handler handler;
    /**
     * Set to this activity in onCreate so other classes can reach the running screen.
     */
    public static MainActivity instance;
    /**
     * Receives lock-state changes from onLockClick, the unlock dialog and the overlay-permission
     * result. It is set through setLockStateListener.
     */
    private LockStateListener lockStateListener;
    /**
     * locationFailed is set by onLocationFailed and nothing here clears it. While it is true, back
     * on the home screen skips the library exit prompt and RadarActivity receives HIDE_RATE true.
     * openAppSettings comes from the OPEN_APP_SETTINGS extra and also stops scheduleRateCheck.
     */
    public boolean locationFailed = false, openAppSettings = false;
    /**
     * Drives finishRunnable's polling of the library exit prompt. It is nulled once the activity
     * finishes through that path.
     */
    private Handler finishHandler = new Handler();
    /**
     * interstitialShowCount counts back-stack pops for maybeShowInterstitial. interstitialRetries
     * counts the fallback ids used for the open-app interstitial.
     */
    private int interstitialShowCount = 0, interstitialRetries = 0;
    /**
     * stopped is true between onStop and onResume. active turns false in onDestroy so that late IP
     * results are ignored. skipExitAd turns true once a back-stack interstitial has been shown,
     * which sends exit straight to the dialog.
     */
    public volatile boolean stopped = false, active = true, skipExitAd = false;
    // Static: the receiver sets it on the instance that saw the change, onRestoreInstanceState
    // reads it on the instance recreated for the new locale.
    public static volatile boolean localeChanged = false;

    /**
     * Empty handler. Attaching a click listener makes the header and home content clickable, so
     * taps on them are consumed there instead of reaching views underneath.
     */
    @OnClick({R.id.ll_header_home, R.id.rl_home_content})
    void fakeClick() {
    }

    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;

    public void setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    /**
     * Returns the screen stored in instance by onCreate.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Calls super with null instead of savedInstanceState, so the framework restores no saved
     * fragment state and the drawer fragment and pager start fresh on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Binds the @BindView fields and @OnClick handlers. This must come before initViews,
        // updateAutoStartWarning and startSplashTimer, which use ivWarningAutoStartManager and
        // mProgressLoading.
        ButterKnife.bind(this);
        LibSettings.language = ContextLocalizer.getLocale(getResources()).getLanguage();
        // Marks the application ready. onDestroy clears the flag again.
        BaseApplication.ready = true;

        UtilsLib.preventCrashError(this);
        ipLocationRequester = new IpLocationRequester(this);

        firstLaunch = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // The five receivers registered here are unregistered in onDestroy. Their callbacks touch
        // views and the pager, which is why registration happens only after setContentView and
        // ButterKnife.bind.
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(
                Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter(
                "com.evtevia.weather.forecasr.live.live.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter(
                "com.evtevia.weather.forecasr.live.live.forecast.weather.unlock"));
        // ACTION_TIME_TICK arrives once a minute and can only reach receivers registered in code,
        // as this one is.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        instance = this;
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Finds the views, builds the first pager from stored addresses and assigns splashView.
        // startSplashTimer below dereferences splashView, so this call must come first.
        initViews();
        updateAutoStartWarning();

        // Thread.run() executes loadOpenAppAd on the current main thread rather than on a new
        // thread. So interstitialAd is already assigned, or left null, when the splash timer's
        // first tick checks it.
        new Thread(this::loadOpenAppAd).run();
        startSplashTimer();
        openWidgetSettingsIfRequested();
        subscribeFamousCities();
        // Library setup and the three banner loads run 2 s later on the main thread's looper.
        new Handler().postDelayed(this::initLibraryAndAds, 2000);
        scheduleDataCleanup();

        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        // Offline at launch marks location as failed straight away. That hides the rate layout and
        // makes back on the home screen use this app's own exit dialog.
        if (!UtilsLib.isNetworkConnect(this))
        {
            onLocationFailed();
        }


    }

    /**
     * Starts with the primary open-app id. The listener in loadInterstitialAd moves on to the
     * retry ids.
     */
    private void loadOpenAppAd() {
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    private void initLibraryAndAds() {
        initLibrary();
        loadAllBanners();
    }

    /**
     * Runs on the main thread because every branch touches views or recreates the activity. Other
     * Event values fall through with no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            // OPEN_NAV_MENU either pops a fragment or toggles the drawer, through navigateBack.
            navigateBack();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        }
    }

    /**
     * Three outcomes. With none of the four background features on (ongoing notification, weather
     * alert, daily notification, lock screen), the warning icon hides and the drawer refreshes its
     * entry. An icon that is already visible stays. Otherwise AutoStartGuide decides: a disabled
     * auto start shows the icon, an enabled one shows the drawer's manager entry, and a guide that
     * need not be shown hides both.
     */
    public void updateAutoStartWarning() {
        if (!AppHelper.isOngoingNotificationEnabled(getAppContext()) && !AppHelper.isWeatherAlertEnabled(getAppContext())
                && !AppHelper.isDailyNotificationEnabled(getAppContext()) && !AppHelper.isLockScreenEnabled(getAppContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationFragment != null) {
                navigationFragment.updateAutoStartManagerVisibility();
            }
            return;
        }

        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
            return;
        }

        if (AutoStartGuide.shouldShowAutoStart(getAppContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartGuide.isAutoStartDisabled(getAppContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else {
                if (navigationFragment != null) {
                    navigationFragment.showAutoStartManager();
                }
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationFragment != null) {
                navigationFragment.updateAutoStartManagerVisibility();
            }
        }
    }

    /**
     * Runs once after the splash, either directly or after the splash ad closes. Location work
     * needs the network. With permission granted, GPS on or a non-first launch goes to
     * requestLocation. A first launch with GPS off stores the first-launch flag as false and shows
     * the GPS prompt, so this path prompts only once. Without permission, the answer arrives in
     * onRequestPermissionsResult.
     */
    private void startLocationFlow() {
        if (AppHelper.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                if (isGpsEnabled() || !firstLaunch) {
                    requestLocation();
                } else {
                    firstLaunch = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getAppContext());

                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getAppContext());
            }
        }

        // These steps run whether or not the network was available above.
        applyLockScreenSetting();
        handleAppSettingsIntent();
        scheduleRateCheck();
        // true applies the two-decline limit, so a user who keeps cancelling eventually has news
        // switched off.
        showNewsPermissionDialog(true);

        LocationHelper.refreshLocation(this);
    }

    /**
     * Runs once per splash, either from the early exit in onTick or from onFinish. If the activity
     * is stopped, or the interstitial is absent or not ready, the location flow starts now.
     * Otherwise it waits for the ad listener's onAdClosed callback, signalled through showAdWhenLoaded.
     */
    private void onSplashFinishedInternal() {
        if (stopped || interstitialAd == null || !interstitialAd.isLoaded()) {
            startLocationFlow();
            mProgressLoading.setVisibility(View.GONE);
        } else {
            // Set before show() so the listener's onAdClosed callback knows it must resume startup.
            showAdWhenLoaded = true;
            interstitialAd.show();
        }
        // The splash view hides on both paths. When the ad shows, the progress overlay stays under
        // it until onAdClosed hides it.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Start a timer to show the main activity through an interstitial ad
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        // Example: a non-pro build gets 2000 + 5000 = 7000 ms, ticking every 100 ms, and a pro
        // build gets 2000 ms. An ad that finishes loading at 3.45 s is caught by the 3.5 s tick,
        // which cancels the timer and shows the ad.
        final long total = splashDelayMs + (AdConfig.isProVersion ? 0 : 5000);
        splashTimer = new CountDownTimer(total, 100) { // 100ms interval
            @Override
            public void onTick(long millisUntilFinished) {
                // Waiting goes on only while an interstitial exists and either interstitialAd.isLoaded()
                // is false or the application is not ready. A null interstitial ends the splash on
                // the first tick.
                if (interstitialAd != null && (!interstitialAd.isLoaded() || !BaseApplication.isReady())) {
                    // Once 2 s have passed, the artwork hides while the progress overlay keeps
                    // waiting. Example: millisUntilFinished 4900 out of 7000 means 2100 ms have
                    // elapsed.
                    if (total - millisUntilFinished >= splashDelayMs) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    // Cancelling first stops the timer from also reaching onFinish, which would
                    // run onSplashFinishedInternal a second time.
                    splashTimer.cancel();
                    onSplashFinishedInternal();
                }
            }

            @Override
            public void onFinish() {
               // Reached only if every tick kept waiting. onSplashFinishedInternal then checks the
               // ad again by itself.
               onSplashFinishedInternal();
            }
        };
        splashTimer.start();
    }

    /**
     * Removing the extra afterwards stops later calls that read the same intent from opening the
     * widget settings again.
     */
    public void openWidgetSettingsIfRequested() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            Intent intent = new Intent(getAppContext(), AppWidgetSettingActivity.class);
            startActivity(intent);
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * Flags the OPEN_APP_SETTINGS extra and calls {@link MainActivity#navigateBack()} after a short delay.
     */
    public void handleAppSettingsIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            // Nothing in this class resets openAppSettings, so the flag also stops
            // scheduleRateCheck from offering the pro dialog for the rest of this activity.
            openAppSettings = true;
        }
        new Handler().postDelayed(this::openAppSettingsIfRequested, 200);
    }

    private void openAppSettingsIfRequested() {
        if (openAppSettings) {
            // With no stacked fragment and the drawer closed, navigateBack opens the drawer.
            navigateBack();
        }
    }

    /**
     * With a ready interstitial and no back-stack ad shown yet, the ad is shown and the exit
     * dialog is created as it opens, so the dialog is already there when the ad closes. Otherwise
     * the dialog appears directly. The same interstitialAd serves both the splash and exit.
     */
    public void showExitAdOrDialog() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !skipExitAd) {
            showExitAdWhenLoaded = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Counts cancels of the news overlay dialog in shared preferences.
     */
    private void incrementOverlayDeclineCount() {
        int count = SharedPreference.getInt(this, "com.evtevia.weather.forecasr.live.live.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.evtevia.weather.forecasr.live.live.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", count + 1);
    }

    /**
     * True from the second cancel onwards.
     */
    private boolean hasDeclinedOverlayTwice() {
        return SharedPreference.getInt(this, "com.evtevia.weather.forecasr.live.live.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Returns early when news is off or the overlay permission is already held. Example with
     * checkDontAskLimit true: after two cancels the count is 2, so the next call switches news off
     * instead of showing the dialog. With false the dialog shows whatever the count.
     */
    public void showNewsPermissionDialog(boolean checkDontAskLimit) {
        if (!DailyNewsSettings.isNewsEnabled(getAppContext()) || AppHelper.canDrawOverlays(this)) {
            return;
        }
        if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
            return; // force this dialog displayed always single
        }
        if (hasDeclinedOverlayTwice() && checkDontAskLimit) { // don't display this dialog over 2 times
            DailyNewsSettings.setNewsEnabled(getAppContext(), false);
            return;
        }
        // Cancel increments the decline count. Grant asks for the overlay permission.
        newsPermissionDialog = new MaterialDialog.Builder(getAppContext())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onNewsPermissionCancel)
                .positiveText(R.string.lbl_grant)
                .onPositive(this::onNewsPermissionGrant)
                .build();
        newsPermissionDialog.show();
    }

    private void onNewsPermissionCancel(MaterialDialog dialog, DialogAction which) {
        incrementOverlayDeclineCount();
    }

    private void onNewsPermissionGrant(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Loads only when ads are enabled and the device is online; otherwise interstitialAd keeps its
     * earlier value. One listener serves the splash and exit uses and tells them apart through
     * showAdWhenLoaded and showExitAdWhenLoaded.
     */
    private void loadInterstitialAd(final String adsId) {
        if (AdConfig.adsEnabled && UtilsLib.isNetworkConnect(getAppContext())) {
            interstitialAd = AdHelper.createInterstitial(getAppContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // When AppHelper.shouldRetryAds returns false, the ad is dropped at once, so
                    // the splash and exit paths treat it as absent.
                    if (!AppHelper.shouldRetryAds()) {
                        interstitialAd = null;
                        return;
                    } else {
                        DebugLog.loge("\n---\n" +
                                "adsId: " + adsId + "\n" +
                                "tryToReloadInterstitialOPA: " + interstitialRetries + "\n" +
                                "---");
                    }
                    // Walks three ids in order. The first failure loads retry_1 (count 1) and the
                    // second loads retry_2 (count 2). The third failure gives up, drops the ad and
                    // resets the count to 0 for any later load.
                    if (interstitialRetries < 2) {
                        interstitialRetries++;
                        if (interstitialRetries == 1) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_1));
                        } else if (interstitialRetries == 2) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        interstitialAd = null;
                        interstitialRetries = 0;
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Creating the exit dialog while the ad opens puts it behind the ad, ready
                    // when the ad closes.
                    if (showExitAdWhenLoaded) {
                        showExitAdWhenLoaded = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Only the splash path sets showAdWhenLoaded, so closing the exit ad or a
                    // back-stack ad leaves startup alone.
                    if (showAdWhenLoaded){
                        showAdWhenLoaded = false;
                        mProgressLoading.setVisibility(View.GONE);
                        startLocationFlow();
                    }

                }
            });
        }
    }

    private void scheduleDataCleanup() {
        // Delayed action after 3s
        new Handler().postDelayed(this::clearOldHourlyWeather, 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getAppContext());
    }

    /**
     * Shows the pro version dialog on the third launch and then whenever the launch counter reaches a multiple of five.
     */
    private void scheduleRateCheck() {
        // Pro builds, and launches carrying the OPEN_APP_SETTINGS extra, skip the check, so
        // neither of them advances the launch counter.
        if (!AdConfig.isProVersion && !openAppSettings)
            new Handler().postDelayed(this::showProDialogPeriodically, 500);
    }

    private void showProDialogPeriodically() {
        if (!SharedPreference.getBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            // The counter advances only while the prompt is not disabled. Trace: launches 1 and 2
            // store 1 and 2. Launch 3 matches and the counter jumps to 5. The next launch stores
            // 6, so 5 never matches, and 10, 15 and 20 match after that.
            int launchCount = SharedPreference.getInt(getAppContext(), "GET_PRO_APP_VERSION", 0);
            SharedPreference.setInt(getAppContext(), "GET_PRO_APP_VERSION", ++launchCount);
            if (launchCount > 0 && (launchCount == 3 || launchCount % 5 == 0)) {
                /* Jump the counter to 5 so the third launch is matched only once */
                if (launchCount == 3) {
                    SharedPreference.setInt(getAppContext(), "GET_PRO_APP_VERSION", 5);
                }

                showProDialog();
            }
        }
    }

    /**
     * A non-null proDialog means one was already built for this activity, so it shows at most once
     * per instance. An exception from show() is printed and the dialog stays referenced, so it is
     * not attempted again.
     */
    public void showProDialog() {
        if (proDialog != null) {
            return;
        }
        // Later closes the dialog without changes, so the prompt returns at the next matching
        // launch. OK and No thanks both disable it permanently.
        proDialog = new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(this::onProDialogAccept)
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(this::onProDialogDecline)
                .build();
        try {
            proDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onProDialogAccept(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", true);

        ExternalLinks.openProVersion(getAppContext());
    }

    private void onProDialogDecline(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getAppContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * Always returns true. A device with GPS on but not in high-accuracy mode also gets the
     * low-accuracy dialog, and the fetch still starts. Later calls only start the fetcher when it
     * is not already running, so repeated taps do not start parallel fetches.
     */
    public boolean requestLocation() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher(getAppContext(), new LocationFetcherCallback() {
                @Override
                public void onAddressFound(Address address) {
                    // Reloads from ApplicationModules instead of using the address passed in, so
                    // the pager shows the stored list, which includes this result.
                    dismissProgress();
                    // addressList may be reset, so load the preserved addresses instead
                    List<Address> tempAddressList = ApplicationModules.getAddressList(getAppContext());
                    addressList.clear();
                    addressList.addAll(tempAddressList);
                    moveAdToEnd(addressList);
                    if (pagerAdapter == null) {
                        setupHomePager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // Jumps to page 1 only after the user asked through the locate icon, and
                    // clears that request so later updates leave the page alone.
                    if (viewPager != null && addressList.size() >= 2 && locationRequested) {
                        locationRequested = false;
                        viewPager.setCurrentItem(1);
                    }
                    // Page 1 is reloaded even without a jump, so its weather follows the new
                    // location.
                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.loadPage(1);
                    }
                    if (AppHelper.isOngoingNotificationEnabled(MainActivity.this.getAppContext())) {
                        OngoingNotificationService.start(getAppContext(), new Intent());
                    }
                    AppHelper.notifyLocationUpdated(getAppContext());
                }

                @Override
                public void onAddressError(String error) {
                    // Any GPS error falls back to the IP lookup, with a progress dialog.
                    requestIpLocation(true);
                }
            });
        }
        if (!locationFetcher.isRunning()) {
            locationFetcher.start(getAppContext());
        }
        return true;
    }

    /**
     * From KitKat on, this returns true only in LOCATION_MODE_HIGH_ACCURACY, so battery-saving and
     * sensors-only modes give false. A missing setting leaves locationMode at 0, which is
     * LOCATION_MODE_OFF and gives false. On older versions any listed provider gives true.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getAppContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
                    && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getAppContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Not cancelable, so the user must choose. Settings opens location settings under request 116,
     * whose result checks GPS again in onActivityResult.
     */
    private void showLowAccuracyDialog() {
        new MaterialDialog.Builder(getAppContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onLowAccuracyCancel)
                .positiveText(R.string.settings)
                .onPositive(this::onLowAccuracySettings)
                .build()
                .show();
    }

    private void onLowAccuracyCancel(MaterialDialog dialog, DialogAction which) {
        locationRequested = false;
        dismissProgress();
    }

    private void onLowAccuracySettings(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 116);
    }

    /**
     * Skips the pager refresh while stopped is set by onStop, but the banner refresh in each
     * detail fragment runs regardless. Called on resume, after the main banner loads and after
     * each back press.
     */
    private void refreshFragments() {
        if (pagerAdapter != null && viewPager != null && !stopped) {
            pagerAdapter.updateCurrent(viewPager.getCurrentItem());
        }
        if (dailyWeatherFragment != null) {
            dailyWeatherFragment.updateBottomBanner();
        }
        if (hourlyListFragment != null) {
            hourlyListFragment.updateBottomBanner();
        }
        if (hourlyWeatherFragment != null) {
            hourlyWeatherFragment.updateBottomBanner();
        }
    }

    /**
     * Mirrors onPause. The video resumes only when live backgrounds are enabled, which is also the
     * only case in which videoController exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppHelper.isLiveBackgroundEnabled()) {
            videoController.resume();
        }
        // Cleared before refreshFragments so that the pager refresh runs.
        stopped = false;
        BaseApplication.markResumed();
        refreshLockIcon();
        refreshFragments();
        if (pagerAdapter != null) {
            pagerAdapter.resumePage(viewPager.getCurrentItem());
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.markPaused();
        if (AppHelper.isLiveBackgroundEnabled()) {
            videoController.pause();
        }

    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so a splash that ends while the activity is stopped starts the
        // location flow without showing its ad.
        stopped = true;
        // Turn off immersive mode while the screen is not visible
        AppHelper.setImmersive(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // With active false, the IP result callbacks ignore responses that arrive after
        // destruction.
        active = false;
        // A splash still counting down would end on this gone screen.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        // Unregisters the same five receivers registered in onCreate. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two lists must change
        // together.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.ready = false;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Starts the activity again in a fresh task so every view is rebuilt in the new locale,
        // then finishes this instance.
        if (localeChanged) {
            localeChanged = false;
            Intent restartIntent = new Intent(this, MainActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
            finish();
        }
    }

    /**
     * Each Thread.run() executes on the calling thread, so the three banners are created one after
     * another on the main thread.
     */
    private void loadAllBanners() {
        if (AdConfig.adsEnabled) {
            new Thread(this::loadMainBannerAd).run();
            new Thread(this::loadMediumBannerAd).run();
            new Thread(this::loadExitBannerAd).run();
        }
    }

    private void loadMainBannerAd() {
        loadBannerAd(getAppContext().getResources().getString(R.string.banner_ads));
    }

    private void loadMediumBannerAd() {
        loadMediumBannerPageAd(getString(R.string.banner_medium_ads_page));
    }

    private void loadExitBannerAd() {
        loadExitDialogBannerAd(getString(R.string.banner_medium_exit_dialog));
    }

    /**
     * Stores the banner in AdState.mainBanner, which the fragments share. A failure hides the
     * view, detaches it from its container and replaces the reference with a new banner. It
     * follows the same three-id walk as the interstitial (primary, retry_1, retry_2), after which
     * the counter resets to 0.
     */
    private void loadBannerAd(final String adsId) {
        AdState.mainBanner = AdHelper.createMainBanner(getAppContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdState.mainBanner != null) {
                    AdState.mainBanner.setVisibility(View.GONE);
                }
                if (!AppHelper.shouldRetryAds()) {
                    return;
                } else {
                    DebugLog.loge("\n---\n" +
                            "adsId: " + adsId + "\n" +
                            "tryToReloadBannerAds: " + bannerRetries + "\n" +
                            "---");
                }
                if (bannerRetries < 2) {
                    if (AdState.mainBanner != null && AdState.mainBanner.getParent() != null) {
                        ((ViewGroup) AdState.mainBanner.getParent()).removeView(AdState.mainBanner);
                    }
                    bannerRetries++;
                    if (bannerRetries == 1) {
                        loadBannerAd(getString(R.string.banner_ads_retry_1));
                    } else if (bannerRetries == 2) {
                        loadBannerAd(getString(R.string.banner_ads_retry_2));
                    }
                } else {
                    bannerRetries = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetries = 0;
                AdState.mainBanner.setVisibility(View.VISIBLE);
                // Lets the detail fragments pick up the loaded banner through updateBottomBanner.
                refreshFragments();
            }

        });
    }

    /**
     * Same retry walk as loadBannerAd, for AdState.mediumBannerPage. A success only makes the view
     * visible and does not refresh the fragments.
     */
    private void loadMediumBannerPageAd(final String adsId) {
        AdState.mediumBannerPage = AdHelper.createBanner(getAppContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdState.mediumBannerPage.setVisibility(View.GONE);
                if (!AppHelper.shouldRetryAds()) {
                    return;
                } else {
                    DebugLog.loge("\n---\n" +
                            "adsId: " + adsId + "\n" +
                            "tryToReloadBannerAdsPage: " + bannerPageRetries + "\n" +
                            "---");
                }
                if (bannerPageRetries < 2) {
                    if (AdState.mediumBannerPage != null && AdState.mediumBannerPage.getParent() != null) {
                        ((ViewGroup) AdState.mediumBannerPage.getParent()).removeView(AdState.mediumBannerPage);
                    }
                    bannerPageRetries++;
                    if (bannerPageRetries == 1) {
                        loadMediumBannerPageAd(getString(R.string.banner_medium_ads_page_retry_1));
                    } else if (bannerPageRetries == 2) {
                        loadMediumBannerPageAd(getString(R.string.banner_medium_ads_page_retry_2));
                    }
                } else {
                    bannerPageRetries = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetries = 0;
                AdState.mediumBannerPage.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Checks adsEnabled on every call, so the recursive retries also stop if ads are switched off.
     * The view goes into AdState.exitBanner, which showExitDialog places into its ad container.
     */
    private void loadExitDialogBannerAd(final String adsId) {
        if (AdConfig.adsEnabled) {
            AdState.exitBanner = AdHelper.createBanner(this, adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdState.exitBanner != null) {
                        AdState.exitBanner.setVisibility(View.GONE);
                    }
                    if (!AppHelper.shouldRetryAds()) {
                        return;
                    } else {
                        DebugLog.loge("\n---\n" +
                                "adsId: " + adsId + "\n" +
                                "tryToReloadBannerDialogQuitApp: " + exitBannerRetries + "\n" +
                                "---");
                    }
                    if (exitBannerRetries < 2) {
                        if (AdState.exitBanner != null && AdState.exitBanner.getParent() != null) {
                            ((ViewGroup) AdState.exitBanner.getParent()).removeView(AdState.exitBanner);
                        }
                        exitBannerRetries++;
                        if (exitBannerRetries == 1) {
                            loadExitDialogBannerAd(getString(R.string.banner_medium_exit_dialog_retry_1));
                        } else if (exitBannerRetries == 2) {
                            loadExitDialogBannerAd(getString(R.string.banner_medium_exit_dialog_retry_2));
                        }
                    } else {
                        exitBannerRetries = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdState.exitBanner != null) {
                        AdState.exitBanner.setVisibility(View.VISIBLE);
                    }
                    exitBannerRetries = 0;
                }
            });
        }
    }

    /**
     * Unlike the other ads, this one retries the same request. Failures 1 to 3 reload, and the
     * fourth resets the counter and stops. Closing the ad resets the counter and preloads the next
     * one.
     */
    private void loadGiftInterstitialAd() {
        // The gift icon stays hidden from the start of each load until onAdLoaded shows it.
        giftImageView.setVisibility(View.GONE);
        if (AdConfig.adsEnabled && UtilsLib.isNetworkConnect(this)) {

            AdState.giftInterstitial = AdHelper.createGiftInterstitial(getAppContext());

            AdState.giftInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    giftImageView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    giftImageView.setVisibility(View.GONE);
                    giftAdRetries = 0;
                    AdState.giftInterstitial.loadAd(AdHelper.buildAdRequest(getAppContext()));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    giftImageView.setVisibility(View.GONE);
                    if (giftAdRetries < 3) {
                        AdState.giftInterstitial.loadAd(AdHelper.buildAdRequest(getAppContext()));
                        giftAdRetries++;
                    } else {
                        giftAdRetries = 0;
                    }
                }
            });
        }
    }

    /**
     * Checks only the GPS provider, so network-based location being on does not count.
     */
    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Not cancelable. Settings opens location settings under request 116, and Cancel goes to
     * onGpsSettingsCancel.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, this::onGpsSettingsConfirm);
        builder.setNegativeButton(R.string.button_cancel, this::onGpsSettingsCancel);
        builder.setCancelable(false);
        builder.show();
    }

    private void onGpsSettingsConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 116);
    }

    private void onGpsSettingsCancel(DialogInterface dialog, int which) {
        // Cancelling after the user asked for location falls back to the IP lookup. Otherwise, and
        // only below API 26, LocationService is started through ContextCompat.
        if (locationRequested) {
            requestIpLocation(true);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getAppContext(), new Intent(MainActivity.this, LocationService.class));
            }
        }
        dialog.dismiss();
    }

    /**
     * Only the first grant result is checked. Location granted with GPS off shows the GPS dialog
     * and stores the first-launch flag as false. Granted with GPS on fetches at once. A denial, or
     * an empty result from a cancelled request, drops the pending locate request and falls back to
     * the IP lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasGpsAccess = false;
        switch (requestCode) {
            case RuntimePermissions.REQUEST_CODE_LOCATION:
                hasGpsAccess = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (hasGpsAccess) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getAppContext());
                    } else {
                        requestLocation();
                    }
                } else {
                    locationRequested = false;
                    requestIpLocation(true);
                }
                break;
            // 1010 is the phone-state request. A denial the system would still explain gets a
            // toast, while a denial marked never-ask-again stays silent.
            case 1010:
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!isGranted && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(MainActivity.this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            default:
                break;

        }
    }


    /**
     * Returns true when it opened Wi-Fi settings. The 115 result is handled in onActivityResult,
     * which checks the network again.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 115);
            return true;
        }
        return false;
    }

    /**
     * Brings the lock-screen service in line with the stored preference each time
     * startLocationFlow runs.
     */
    private void applyLockScreenSetting() {
        boolean enableLockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", MainActivity.this);
        if (enableLockScreen) {
            enableLockScreen();
        } else {
            stopLockScreenService();
        }
    }

    private void enableLockScreen() {
        BaseApplication.startLockScreenService(getAppContext());
    }

    private void stopLockScreenService() {
        stopService(new Intent(MainActivity.this, CheckScreenStateService.class));
    }

    /**
     * Exceptions from library setup are printed and ignored, so the screen carries on without it.
     */
    private void initLibrary() {
        try {
            LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier dialog first, so at most one progress dialog exists. dismissProgress
     * in the location callbacks closes it.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the saved addresses and detects the current location, or shows the network dialog.
     */
    private void loadAddressesAndLocate() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getAppContext()));
        // Guarantees an ad entry in last place even when nothing is stored, so the list is never
        // empty when setupHomePager reads its first element.
        moveAdToEnd(addressList);
        hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        // Offline, or with current location switched off, the network dialog appears. Otherwise a
        // missing current address, or one without geometry, starts the IP lookup.
        if (!AppHelper.isNetworkAvailable(MainActivity.this) || !hasCurrentLocation) {
            showNetworkDialog();
        } else {
            Address temp = ApplicationModules.getCurrentAddress(getAppContext());
            if (temp == null || temp.getGeometry() == null) {
                requestIpLocation(true);
            }
        }
    }

    /**
     * A lookup that is already running is left alone, so callers can trigger this freely. It also
     * needs the network and the KEY_CURRENT_LOCATION preference; when either is missing, nothing
     * starts and no progress is shown.
     */
    private void requestIpLocation(boolean showProgress) {
        if (ipLocationRequester.isRunning()) {
            return;
        }
        if (AppHelper.isNetworkAvailable(MainActivity.this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showProgress(getString(R.string.alert_detecting_data));
            }
            ipLocationRequester.start(getAppContext());
        }
    }

    /**
     * Not cancelable. Each call builds a new dialog and overwrites networkDialog, so the
     * dismissals in onActivityResult and connectivityReceiver reach only the last one built.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }


    /**
     * Builds a new adapter around the current addressList on every call, replacing the previous
     * one. With at least two entries (one address plus the ad entry), page 1 is selected. With
     * only the ad entry, page 0 is loaded directly. The title takes the first entry's formatted
     * address. An exception stops setup where it happened and is dropped.
     */
    private void setupHomePager() {
        try {
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // Example: on a screen with density 3.0, the indicator dots get a 15 px radius.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new HomePageChangeListener(viewPager, pagerAdapter, addressList);
            // This extra listener tells the adapter which page was selected.
            pageChangeListener.addPageListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int index) {
                    if (pagerAdapter != null) {
                        pagerAdapter.onPageSelected(index);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            setTitleText(addressList.get(0).getFormatted_address());
            if (addressList.size() == 1) {
                pagerAdapter.loadPage(0);
            }

            // Second listener, attached to the pager itself. Example: with five pages, positions 0
            // and 3 get the dark colour and the others get the partly-cloudy colour.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int index) {
                    int colorId = ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
                    // Position 0, and the position two below the adapter's getCount(), take the
                    // dark colour. Every page change also hides the video layer.
                    if (index == 0
                            || (viewPager.getAdapter() != null
                            && index == viewPager.getAdapter().getCount() - 2)) {
                        colorId = ContextCompat.getColor(MainActivity.this, R.color.dark);
                    }
                    homeImageView.setBackgroundColor(colorId);
                    videoLayout.clearAnimation();
                    videoLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Matches without regard to case and stops at the first hit. A name that matches nothing,
     * including null, leaves the current page unchanged.
     */
    private void selectAddressByName(String name) {
        if (viewPager == null) {
            return;
        }

        for (int i = 0; i < addressList.size(); i++) {
            Address temp = addressList.get(i);
            if (temp.getFormatted_address().equalsIgnoreCase(name)) {
                viewPager.setCurrentItem(i + 1);// pager positions are the list index plus one
                break;
            }
        }
    }

    /**
     * Unlike the other reloads, this assigns a new list to addressList instead of clearing the old
     * one, then rebuilds the pager around it. A widget launch reselects the widget's address.
     */
    public void reloadAddresses() {
        ArrayList<Address> tempAddressList = new ArrayList<>(ApplicationModules.getAddressList(getAppContext()));
        moveAdToEnd(tempAddressList);
        addressList = tempAddressList;
        setupHomePager();

        if (hasWidget) {
            selectAddressByName(widgetLocation);
        }
    }

    /**
     * Reads the preferences and extras and loads the addresses, which may show a dialog before any
     * view is found. It then builds the first pager and wires the drawer, toolbar and home
     * buttons. setupHomePager needs viewPager and pageIndicator first, and updateDarkBackground at
     * the end needs videoLayout.
     */
    private void initViews() {

        boolean enableCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        loadAddressesAndLocate();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        setupHomePager();

        // reloadAddresses and onRequestSucceeded repeat this selection whenever they rebuild the
        // list.
        new Handler().postDelayed(this::selectWidgetAddress, 1000);

        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerPaneView = findViewById(R.id.navigation_drawer);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImageView = (ImageView) findViewById(R.id.ivHome);
        locationImageView = (ImageView) findViewById(R.id.ivLocation);
        giftImageView = (ImageView) findViewById(R.id.iv_gift_home);
        lockImageView = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockTitleView = (TextView) findViewById(R.id.tv_lock_home);

        giftImageView.setVisibility(View.GONE);

        // videoController is created only in this branch; the page listener hides videoLayout always.
        videoLayout = (RelativeLayout) findViewById(R.id.rll_video);
        if (AppHelper.isLiveBackgroundEnabled()) {
            VideoView videoView = (VideoView) findViewById(R.id.videoViewHome);
            videoController = new VideoBackgroundPlayer(videoView, getPackageName());
            videoController.play();
            int colorId = ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
            homeImageView.setBackgroundColor(colorId);
            videoLayout.setBackgroundColor(colorId);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            AppHelper.loadBackground(MainActivity.this, R.drawable.bg1, homeImageView);
        }

        ivWarningAutoStartManager.setVisibility(View.GONE);
        navigationFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationFragment.setLockStateListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The drawer pane takes 80% of the screen width, rounded down by integer division.
        // Example: 1080 px wide gives 8 * 1080 / 10 = 864 px.
        final int width = 8 * metrics.widthPixels / 10;

        assert drawerPaneView != null;
        drawerPaneView.getLayoutParams().width = width;

        if (enableCurrentLocation) {
            locationImageView.setVisibility(View.VISIBLE);
        } else {
            locationImageView.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);

        navigationFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);

        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The pager stops being clickable while the drawer is open and becomes clickable
                // again on close.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

        });

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        titleLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (AppHelper.isNetworkAvailable(MainActivity.this)) {
                    Intent locationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(locationIntent, 110);
                    // DrawerLayout.LOCK_MODE_LOCKED_CLOSED keeps the drawer
                    // shut while MyLocationActivity is open. handleBackPress and navigateBack set
                    // it back to LOCK_MODE_UNLOCKED.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
            }
        });

        assert locationLayout != null;
        locationImageView.setOnClickListener(this::onLocationClick);

        giftImageView.setOnClickListener(this::onGiftClick);

        lockLayout.setOnClickListener(this::onLockClick);

        refreshLockIcon();
        updateDarkBackground();
    }

    private void selectWidgetAddress(){
        if (hasWidget){
            selectAddressByName(widgetLocation);
        }
    }

    private void onNavigationClick(View view) {
        navigateBack();
    }

    /**
     * Clears hasWidget so results stop reselecting the widget address, and sets locationRequested
     * so a successful fetch jumps to page 1. Unlike startLocationFlow, it always offers the GPS
     * dialog when GPS is off and shows progress before fetching.
     */
    private void onLocationClick(View view) {
        hasWidget = false;
        locationRequested = true;
        if (AppHelper.isNetworkAvailable(MainActivity.this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                if (isGpsEnabled()) {
                    showProgress(getString(R.string.alert_detecting_data));
                    requestLocation();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getAppContext());
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * Offline taps open Wi-Fi settings instead of showing or loading the gift ad.
     */
    private void onGiftClick(View view) {
        if (AppHelper.isNetworkAvailable(getAppContext())) {
            showGiftAdOrLoad();
        } else {
            openWifiSettingsIfOffline();
        }
    }

    /**
     * Enabling needs the draw-over-apps permission. Without it, the request's result arrives in
     * onActivityResult under AppHelper.REQUEST_DRAW_OVERLAY, which finishes the enabling there.
     * Disabling goes through a confirm dialog.
     */
    private void onLockClick(View view) {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getAppContext());
        AdState.lockPending = false;

        if (!lockScreenEnabled) {
            if (AppHelper.canDrawOverlays(MainActivity.this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getAppContext());
                lockImageView.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getAppContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                enableLockScreen();
                updateAutoStartWarning();
            } else {
                AppHelper.requestDrawOverlayPermission(MainActivity.this);
            }
        } else {
            showUnlockDialog();
        }
    }

    /**
     * With the dark preference off, the overlay hides and the last live background type is applied
     * again; that type is null before applyBackground has stored one. With the preference on, the
     * overlay covers the screen and the video layer hides.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getAppContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
            applyBackground(currentBackground);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
        }
    }

    public TextView getLockTextView() {
        return lockTitleView;
    }

    @OnClick(R.id.ll_auto_start_manager)
    void showDialogAutoStartManager() {
        AutoStartGuide.showAutoStartDialog(getAppContext(), autoStartListener);
    }

    /**
     * Pressing the auto-start dialog's button hides the warning icon and refreshes the drawer's
     * entry.
     */
    public MaterialDialog.SingleButtonCallback autoStartListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction action) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationFragment != null) {
                navigationFragment.updateAutoStartManagerVisibility();
            }
        }
    };

    /**
     * Runs this screen's back handling before the default up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        handleBackPress();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off clears the preference, updates the icon and the listener, stops the service and
     * checks the auto-start warning again. Keep does nothing. The dialog is not cancelable.
     */
    private void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getAppContext());
                lockImageView.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockScreenService();
                updateAutoStartWarning();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void refreshLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getAppContext());
        if (lockScreenEnabled) {
            lockImageView.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImageView.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Enables or disables the location buttons.
     *
     * @param enabled whether the location views accept clicks
     */
    public void setLocationViewsClickable(boolean enabled) {
        locationLayout.setClickable(enabled);
        titleLayout.setClickable(enabled);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * currentTitle keeps the home title, so handleBackPress and navigateBack can restore it after
     * a fragment has changed the toolbar.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        startMarquee();
        currentTitle = title;
    }

    /**
     * Shows the title ellipsized first and switches it to a scrolling marquee 3 s later. Removing
     * pending callbacks first means each new title restarts the 3 s wait instead of stacking
     * switches.
     */
    public void startMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 makes the marquee repeat indefinitely.
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    /**
     * Hides the pager, the locate icon and the option bar so a fragment can show over a plain
     * background. The back handlers make the pager and option bar visible again.
     */
    @TargetApi(16)
    public void showPlainBackground(int backgroundResource) {
        homeImageView.setBackgroundResource(backgroundResource);
        locationImageView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * plainBgEnabled true shows the search-location drawable. Otherwise, static mode uses
     * backgroundRes with bg1 as a fallback when nothing has been applied yet. Live mode restores
     * the clip in videoBackgroundRes and uses backgroundRes as a colour.
     */
    public void updateBackground(boolean plainBgEnabled) {
        if (!plainBgEnabled) {
            if (!AppHelper.isLiveBackgroundEnabled()) {
                if (backgroundRes != 0) {
                    homeImageView.setBackgroundResource(backgroundRes);
                } else {
                    homeImageView.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                videoController.showBackground(videoBackgroundRes);
                videoLayout.setBackgroundColor(backgroundRes);
                homeImageView.setBackgroundColor(backgroundRes);
            }
        } else {
            homeImageView.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Static mode stores and shows the drawable for the type. In live mode, the dark preference or
     * the add-location type takes over first: the type is remembered so updateDarkBackground can
     * reapply it, and the video clip is left untouched. Otherwise a type with no live background
     * changes nothing, while a known one sets both colours, shows the video and switches its clip.
     */
    public void applyBackground(String type) {
        if (!AppHelper.isLiveBackgroundEnabled()) {
            backgroundRes = AppHelper.getBackgroundRes(type);
            homeImageView.setImageResource(backgroundRes);
        } else {

            if (SharedPreference.getBoolean(getAppContext(), "KEY_DARK_BACKGROUND_ENABLE", false) || TextUtils.equals(type, "ADD_LOCATION_BACKGROUND")) {
                currentBackground = type;
                ivDarkBackground.setVisibility(View.VISIBLE);
                if (videoLayout != null) {
                    videoLayout.setVisibility(View.GONE);
                }
                return;
            } else {
                ivDarkBackground.setVisibility(View.GONE);
            }

            LiveBackgroundRes liveBackgroundRes = AppHelper.findLiveBackground(type, this);
            if (liveBackgroundRes != null) {
                int liveBackgroundColorRes = liveBackgroundRes.getColorBackgroundRes();
                backgroundRes = liveBackgroundColorRes;
                homeImageView.setBackgroundColor(liveBackgroundColorRes);
                videoLayout.setBackgroundColor(liveBackgroundColorRes);

                videoLayout.setVisibility(View.VISIBLE);

                // DEFAULT_BACKGROUND hides the video only when it differs from the previous type.
                // A repeat of the same type leaves the layer visible as set just above.
                if (!TextUtils.equals(currentBackground, type)) {
                    currentBackground = type;
                    if (TextUtils.equals(type, "DEFAULT_BACKGROUND")) {
                        videoLayout.setVisibility(View.GONE);
                    }
                }

                videoBackgroundRes = liveBackgroundRes.getVideoBackgroundRes();
                videoController.changeBackground(videoBackgroundRes);
            }
        }
    }

    /**
     * Dispatches on the request codes this screen uses: 115 for Wi-Fi settings, 110 for
     * MyLocationActivity, 116 for location settings, REQUEST_DRAW_OVERLAY for the lock screen and
     * 888 for RadarActivity. The branches are independent ifs, and super runs last for every
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean enableCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

        if (requestCode == 115) {

            Address temp = ApplicationModules.getCurrentAddress(MainActivity.this);

            if (AppHelper.isNetworkAvailable(MainActivity.this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                    // On return from Wi-Fi settings, the GPS prompt appears only on a first launch
                    // with current location on, using the firstLaunch value held in the field.
                    if (enableCurrentLocation && !isGpsEnabled() && firstLaunch) {
                        showGpsSettingsDialog();
                    }
                }
                // A usable current address, or current location switched off, only needs the
                // visible page reloaded. Otherwise location is fetched by GPS when a provider and
                // permission are both present, and by IP when they are not.
                if ((temp != null && temp.getGeometry() != null) || !enableCurrentLocation) {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadPage(viewPager.getCurrentItem());
                    }
                } else {
                    if (AppHelper.isLocationProviderEnabled(getAppContext()) && RuntimePermissions.checkAccessLocationPermission(getAppContext())) {
                        requestLocation();
                    } else {
                        requestIpLocation(true);
                    }
                }

            } else {
                showNetworkDialog();
            }
        }
        // The address list and pager are rebuilt only when MyLocationActivity reports a changed
        // list. A returned address name is then selected.
        if (resultCode == RESULT_OK && requestCode == 110) {
            refreshLocationViews();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddresses();
                setupHomePager();
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        if (requestCode == 116) {
            // Coming back from location settings with GPS on starts a GPS fetch with progress.
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                requestLocation();
            } else {
                // Need request for current location after backing from settings screen
                requestIpLocation(true);
            }
        }

        if (requestCode == AppHelper.REQUEST_DRAW_OVERLAY) {
            // Permission still missing reports unlocked to the listener. Permission granted
            // finishes what onLockClick began.
            if (!AppHelper.canDrawOverlays(MainActivity.this)) {
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getAppContext());
                lockImageView.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getAppContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                enableLockScreen();
                updateAutoStartWarning();
            }
            refreshLockIcon();
        }
        // Result from RadarActivity. ADDRESS_NAME selects that page, after the list is rebuilt
        // when it has changed.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    refreshAddresses();
                    setupHomePager();
                }
                selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the stored addresses. When the first entry is the current address and still has no
     * geometry, it starts the IP lookup to fill it in.
     */
    private void refreshAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getAppContext()));
        moveAdToEnd(addressList);
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
            requestIpLocation(true);
        }

        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getAppContext())) {
            locationImageView.setVisibility(View.VISIBLE);
        } else {
            locationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Nulls the field after dismissing, so repeat calls do nothing. Exceptions from a window that
     * is gone are printed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback after a failed IP lookup that shows whatever addresses are stored. Exceptions are
     * dropped.
     */
    private void loadPreferenceAddresses() {
        try {
            dismissProgress();
            addressList.clear();
            if (ApplicationModules.getAddressList(this) != null)
                addressList.addAll(ApplicationModules.getAddressList(this));
            moveAdToEnd(addressList);
            setupHomePager();
        } catch (Exception e) {
        }
    }

    /**
     * Any Volley error marks location as failed and closes the progress dialog.
     */
    @Override
    public void onNetworkError(VolleyError volleyError) {
        super.onNetworkError(volleyError);
        onLocationFailed();

        dismissProgress();

    }

    /**
     * Acts only on IP lookups while the activity is alive. When the saved object under
     * KEY_OBJECT_ADDRESS has no geometry, the pager is rebuilt from stored addresses and the
     * message is toasted. With a usable saved address, the failure stays silent apart from the
     * failed flag.
     */
    @Override
    public void onRequestFailed(LocationRequestType type, int errorCode, String msg) {
        super.onRequestFailed(type, errorCode, msg);

        if (type.equals(LocationRequestType.CURRENT_LOCATION_IP) && active) {
            onLocationFailed();

            dismissProgress();
            Address cur = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), getAppContext());
            if (cur == null || cur.getGeometry() == null) {
                loadPreferenceAddresses();
                UtilsLib.showToast(MainActivity.this, msg);
            }

        }
    }

    /**
     * Accepts only IP responses containing country_code while active; anything else, and any
     * exception, marks location as failed. City and country become the formatted address, for
     * example Paris and France give "Paris,France", and the coordinates become its geometry. If
     * building these throws, an empty name falls back to the current-location label.
     */
    @Override
    public void onRequestSucceeded(LocationRequestType type, String response, String type_location) {
        super.onRequestSucceeded(type, response, type_location);
        try {
            if (type.equals(LocationRequestType.CURRENT_LOCATION_IP) && active && response.contains("country_code")) {
                locationImageView.setVisibility(View.VISIBLE);
                LocationNetwork locationObject = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getAppContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                try {
                    currentAddress.setFormatted_address(locationObject.getCity() + "," + locationObject.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(locationObject.getLatitude(), locationObject.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }

                if (AppHelper.isOngoingNotificationEnabled(MainActivity.this) && ApplicationModules.getCurrentAddress(MainActivity.this) == null) {
                    CurrentLocationHelper.refreshCurrentLocation(MainActivity.this);

                }
                // Saved under KEY_OBJECT_ADDRESS, the key that onRequestFailed reads.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getAppContext());
                if (AppHelper.isOngoingNotificationEnabled(getAppContext()) && (!AppHelper.isListEmpty(addressList) || addressList.get(0).isAdView())) {
                    OngoingNotificationService.start(getAppContext(), new Intent());
                }

                // The pager is then refreshed from storage in the same way as in onAddressFound,
                // followed by widget reselection and saving the country code.
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getAppContext()));
                moveAdToEnd(addressList);
                dismissProgress();
                if (pagerAdapter == null) {
                    setupHomePager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && addressList.size() >= 2 && locationRequested) {
                    locationRequested = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }

                if (hasWidget){
                    selectAddressByName(widgetLocation);
                }

                CountryHelper.saveCountryCode(MainActivity.this, locationObject.getCountryCode());
            } else {
                onLocationFailed();
            }
        } catch (Exception e) {
            dismissProgress();
            onLocationFailed();
        }
    }

    /**
     * Parses in two steps, text to JsonObject and then to LocationNetwork. Malformed JSON returns
     * null, and the caller's field reads then throw into its fallback branch.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gson = new Gson();
            JsonObject clearTypeJsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(clearTypeJsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the content of fragment_container. With addToBackStack true, the back handlers can
     * pop the fragment and restore the home views. Commit failures, such as committing after state
     * has been saved, are caught and dropped.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Shows the interstitial on the first call and then on every third call.
     */
    private void maybeShowInterstitial() {
        if (AdConfig.adsEnabled) {
            // Example: counts 0, 3 and 6 match, so pops 1, 4 and 7 try to show the ad. The count
            // advances even when no ad is loaded.
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    skipExitAd = true;
                }
            }
            interstitialShowCount++;
        }
    }

    @Override
    public synchronized void onBackRequested() {
        handleBackPress();
    }

    /**
     * Checks in order: the loading overlay blocks back, a stacked fragment is popped and the home
     * views restored, and an open drawer closes. Only then comes exit. refreshFragments runs after
     * every branch except the blocked one. Exceptions are printed and ignored.
     */
    public void handleBackPress(){
        try {
            // Ignore this action while the loading view is shown
            if (mProgressLoading!=null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            // When the back stack is not empty, the three fragment references are cleared along with
            // restoring the home views, so refreshFragments at the end skips them.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is asynchronous, so the pop takes effect after this method returns.
                getSupportFragmentManager().popBackStack();
                try {
                    dailyWeatherFragment = null;
                    hourlyListFragment = null;
                    hourlyWeatherFragment = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);

                AppHelper.setImmersive(MainActivity.this, false);

                maybeShowInterstitial();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                updateBackground(false);
                setTitleText(currentTitle);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                refreshLocationViews();
                optionLayout.setVisibility(View.VISIBLE);
                setLocationViewsEnabled(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else if (locationFailed || !LibSettings.showExitPrompt(MainActivity.this, 1, AdState.exitKey,
                    getString(com.utility.R.string.app_name))) {
                // Reached after a location failure, or when the library declines to show its
                // prompt. The never-show-again preference chooses between finishing now and the
                // ad-or-dialog path. When the library does show its prompt, scheduleFinish waits
                // for it to close.
                if (!getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE).getBoolean("EXIT_APP_SEL", false)) {
                    showExitAdOrDialog();
                } else {
                    finish();
                }
            } else {
                scheduleFinish();
            }
            refreshFragments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleFinish() {
        finishHandler.postDelayed(finishRunnable, 100);
    }

    /**
     * Checks every 100 ms until the library reports its exit prompt closed. It then clears that
     * flag for the next time and finishes. The handler and runnable are nulled, so this path runs
     * once per activity.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!LibSettings.isExitPromptClosed()) {
                finishHandler.postDelayed(this, 100);
            } else {
                LibSettings.setExitPromptClosed(false);
                finishHandler.removeCallbacks(this);
                finishRunnable = null;
                finishHandler = null;
                finish();
            }
        }
    };

    private void refreshLocationViews() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            locationImageView.setEnabled(true);
            locationImageView.setVisibility(View.VISIBLE);
        } else {
            locationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh dialog on each call, with the shared exit banner in its ad container and a
     * never-show-again box. Yes finishes after 150 ms and No cancels. Build errors are logged, and
     * then no dialog shows.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.msg_exit_app);
            View view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            RelativeLayout adsContainerExit = (RelativeLayout) view.findViewById(R.id.ll_ads_container_exit);
            AdHelper.addAdView(adsContainerExit, AdState.exitBanner);


            CheckBox chbCancel = (CheckBox) view
                    .findViewById(R.id.cb_never_show_again);
            chbCancel.setOnCheckedChangeListener(this::onNeverShowAgainChanged);
            adb.setView(view);
            adb.setPositiveButton(R.string.btn_yes, this::onExitConfirm);
            adb.setNegativeButton(R.string.btn_no, MainActivity::onExitCancel);
            exitDialog = adb.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Writes the checkbox state on every toggle, so unchecking brings the dialog back.
     * handleBackPress reads this preference.
     */
    private void onNeverShowAgainChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor exitEditor = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE).edit();
        exitEditor.putBoolean("EXIT_APP_SEL", isChecked);
        exitEditor.apply();
    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        scheduleExit();
    }

    private static void onExitCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * When no gift ad is loaded, a tap starts a load and keeps the icon hidden until it loads.
     */
    public void showGiftAdOrLoad() {
        if (AdState.giftInterstitial != null
                && AdState.giftInterstitial.isLoaded()) {
            AdState.giftInterstitial.show();
        } else {
            loadGiftInterstitialAd();
        }
    }


    private void scheduleExit() {
        new Handler().postDelayed(this::finishActivity, 150);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * With a stacked fragment, pops one and restores the pager and background; otherwise it closes
     * an open drawer or opens a closed one. popBackStack is asynchronous, so the count read
     * afterwards is still the count before the pop. More than 1 means a fragment remains and the
     * back icon stays. Exactly 1 means home is reached, so the drawer lock, menu icon, title and
     * location views are restored.
     */
    public void navigateBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                if (!AppHelper.isLiveBackgroundEnabled()) {
                    homeImageView.setBackgroundResource(backgroundRes);
                } else {
                    videoController.showBackground(videoBackgroundRes);
                    homeImageView.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }

                AppHelper.setImmersive(MainActivity.this, false);

                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    updateBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    refreshLocationViews();
                    setTitleText(currentTitle);
                    setLocationViewsEnabled(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 opens MyLocationActivity under request 110 and locks the drawer closed, or shows
     * the network dialog when offline. Position 1 shows page 1. Other positions do nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (AppHelper.isNetworkAvailable(MainActivity.this)) {
                    Intent locationIntent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(locationIntent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Same as drawer position 0, but without the network check.
     */
    public void openMyLocationActivity() {
        Intent locationIntent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(locationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Makes the location buttons unclickable when {@code enabled} is true, clickable otherwise.
     *
     * @param enabled whether another item is opened
     */
    public void setLocationViewsEnabled(boolean enabled) {
        if (enabled) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    // Ensure the Ad is the last page
    private void moveAdToEnd(ArrayList<Address> list) {
        // Moves the first ad entry to the end, or appends a new one when none exists. Example:
        // [Ad, A, B] becomes [A, B, Ad], [A] becomes [A, Ad], and an empty list becomes [Ad]. Only
        // the first ad entry is moved. Exceptions are logged.
        try {
            if (list == null) {
                list = new ArrayList<>();
            }
            int index = -1;
            Address addressAdved = null;
            for (int i = 0; i < list.size(); i++) {
                Address a = list.get(i);
                if (a.isAdView()) {
                    index = i;
                    addressAdved = a;
                    break;
                }
            }
            if (addressAdved != null) {
                list.remove(index);
                list.add(addressAdved);
            } else {
                list.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Called by the drawer fragment, which initViews registers, to keep the home lock icon in
     * step.
     */
    @Override
    public void onLockStateChanged(boolean locked, String tag) {
        if (locked) {
            lockImageView.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImageView.setImageResource(R.drawable.ic_unlock_home);
        }
    }


    // Broadcast Receiver
    /**
     * Receives when an addresses was fetched and updates the view pager.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A DETECT_LOCATION extra asks for an IP lookup, and any other broadcast reloads the
            // stored list into the pager. Unlike onAddressFound, this path leaves
            // locationRequested set.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestIpLocation(true);
            } else {

                dismissProgress();

                // addressList may be reset, so load the preserved addresses instead
                List<Address> tempAddressList = ApplicationModules.getAddressList(context);

                addressList.clear();
                addressList.addAll(tempAddressList);
                moveAdToEnd(addressList);
                if (pagerAdapter == null) {
                    setupHomePager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && addressList.size() >= 2 && locationRequested) {
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }

            }
        }
    };

    /**
     * Receives and handles locale change event.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * Handles network connectivity changes.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Back online: closes the network dialog, then either looks up the current location by
            // IP (enabled but none stored) or rebuilds the pager from storage. Offline: closes the
            // progress dialog and shows a toast. Exceptions are dropped.
            boolean networkAvailable;
            try {
                networkAvailable = AppHelper.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
                networkAvailable = false;
            }
            try {
                if (networkAvailable) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    boolean enableCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    if (ApplicationModules.getCurrentAddress(getAppContext()) == null && enableCurrentLocation) {
                        requestIpLocation(true);
                    } else {
                        reloadAddresses();
                    }

                } else {
                    dismissProgress();
                    Toast.makeText(getAppContext(), getAppContext().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the preference on every broadcast and passes it on to the drawer fragment
            // as well.
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImageView.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImageView.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationFragment != null) {
                navigationFragment.onLockStateChanged(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context), "LOCK_HOME");
            }
        }
    };

    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards each minute tick to AdState.timeTicker.
            AdState.timeTicker.onTimeTick();
        }


    };

    /**
     * Runs fetchFamousCities on the io scheduler and delivers to the main thread. The emitted
     * value is ignored, and errors are only logged. The Disposable is not kept, so the work runs
     * to completion even if the activity ends.
     */
    @SuppressLint("CheckResult")
    public void subscribeFamousCities() {
        Observable
                .<Boolean>create(this::fetchFamousCities)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivity::noOp, MainActivity::logError);
    }

    private static void noOp(Boolean event) throws Exception {
    }

    /**
     * Seeds the famous-city store from the Famous_Cities JSON asset only when the store is null or
     * empty, so later launches reuse the stored data.
     */
    private void fetchFamousCities(ObservableEmitter<Boolean> emitter) throws Exception {
        try {
            List<FamousCity> famousList = ApplicationModules.getInstants().getFamousCities(this);
            if (famousList == null || famousList.isEmpty()) {
                CountryHelper.saveFamousCities(this, AppHelper.loadJsonAsset(this, "Famous_Cities"));
            }
            emitter.onNext(Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void logError(Throwable throwable) throws Exception {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Either target may be null, in which case it is skipped.
     */
    public void onLocationFailed() {
        locationFailed = true;
        if (navigationFragment != null)
            navigationFragment.setRateLayoutHidden(true);
        if (pagerAdapter != null)
            pagerAdapter.setLocationFailed(true);
    }

    /**
     * Needs the network and at least one stored address. The adapter maps the pager position to a
     * list index. The ad entry falls back to the first address, and an address without coordinates
     * gets zero latitude and longitude, so RadarActivity still receives an id. The result returns
     * under request 888.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(this)) {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
            return;
        }
        if (AppHelper.isListEmpty(ApplicationModules.getAddressList(this))) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }
        if (pagerAdapter != null) {
            try {
                int index = pagerAdapter.getAddressIndex(viewPager.getCurrentItem());
                Address address = addressList.get(index);
                // The ad page has no location, fall back to the first address
                if (address.isAdView() && addressList.size() >= 2) {
                    address = addressList.get(0);
                }
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    address.setGeometry(new Geometry(location));
                }
                String addressId = ApplicationModules.getAddressId(address);
                Intent intent = new Intent(getAppContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                intent.putExtra("HIDE_RATE", locationFailed);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

}

/*
 * Runs the navigation drawer of the main screen: it builds the drawer's rows and five setting
 * toggles, turns toggle changes into stored preferences and start or stop calls for notifications,
 * the lock screen, news and the dark background, and keeps the toggles in step with outside
 * changes. State arrives from three sources: onResume re-reads storage, a broadcast receiver
 * re-reads the lock and daily values, and onLockStateChanged and EventBus messages push new values
 * in. The hosting activity must call setUp after creation so the drawer layout and toggle exist
 * before closeDrawer, selectItem or onOptionsItemSelected are used. Row clicks either pick a
 * position through NavigationDrawerCallbacks or open dialogs for units and language.
 */
package com.evtevia.weather.forecasr.live.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.AdConfig;
import com.evtevia.weather.forecasr.live.BaseApplication;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.feedback.FeedbackHelper;
import com.evtevia.weather.forecasr.live.network.HttpClient;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.AutoStartGuide;
import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.evtevia.weather.forecasr.live.utils.CurrentLocationHelper;
import com.evtevia.weather.forecasr.live.utils.ExternalLinks;
import com.evtevia.weather.forecasr.live.utils.NotificationChecker;
import com.evtevia.weather.forecasr.live.models.Event;
import com.evtevia.weather.forecasr.live.news.DailyNewsSettings;
import com.evtevia.weather.forecasr.live.service.CheckScreenStateService;
import com.evtevia.weather.forecasr.live.weather.listener.LockStateListener;
import com.evtevia.weather.forecasr.live.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockStateListener {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so every instance shares the layout and view handed to the latest setUp call;
     * closeDrawer and selectItem skip closing while it is still null.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private View rootView;
    private LinearLayout rateLayout;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private View fullVersionView;
    /**
     * Created in onCreate and asked whether the system lets the app post notifications; the daily
     * and ongoing handlers do nothing but show a toast while it answers no.
     */
    private NotificationChecker notificationChecker;
    /**
     * Defaults to 1, the Home position used by selectItem. It is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int selectedPosition = 1;
    /**
     * Starts true and is cleared DELAY milliseconds after setupViews; only the
     * ongoing-notification handler reads it, so changes to that toggle in the first second, such
     * as those made by onResume, do not start or stop the notification.
     */
    private boolean ignoreToggleChanges = true;
    /**
     * One-shot guard for the lock-screen handler: when set, the next lock toggle change is
     * swallowed and the flag is cleared, so programmatic setChecked calls do not reopen dialogs or
     * re-save the value.
     */
    private boolean suppressToggleChanges = false;
    /**
     * Receives lock-screen changes made here; onLockScreenToggled and onLockScreenOffConfirmed
     * call it without a null check, so it must be set before the lock toggle is used.
     */
    private LockStateListener settingsListener;
    private String lastLockSource;
    /**
     * Kept so onDestroy unregisters the receiver on the same object that registered it in
     * onCreate.
     */
    private MainActivity mainActivity2;

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wrapping the lock toggle update in the suppress flag keeps the change from opening
            // the turn-off dialog; the daily toggle below is set without it, so a differing value
            // runs onDailyNotificationToggled, which saves and starts or stops the notification
            // again.
            suppressToggleChanges = true;
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", n())));
            suppressToggleChanges = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", n())));
        }
    };
    private boolean navigationDrawerLearned;
    private Unbinder unbinder;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    /**
     * Milliseconds before enableToggleChanges lets the ongoing toggle react.
     */
    private static final int DELAY = 1000;

    public void setLockStateListener(LockStateListener lockStateListener) {
        settingsListener = lockStateListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the lock handler looks at suppressToggleChanges; the daily, news and dark
        // background handlers run whenever the stored value differs from the toggle's current
        // state, and the ongoing one is still gated by ignoreToggleChanges shortly after creation.
        suppressToggleChanges = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_DAILY_NOTIFICATION", n())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", n()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n()));
        weatherNewsToggle.setChecked(DailyNewsSettings.isNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        suppressToggleChanges = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationChecker(getContext());
        // Read once here; onDrawerOpened writes it back the first time the drawer opens.
        navigationDrawerLearned = PreferenceManager.getDefaultSharedPreferences(n()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // A missing key gives 0, which is the location position, not the default 1.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        mainActivity2 = (MainActivity) n();
        // Registered on the activity rather than the fragment's context so the same object can
        // unregister it in onDestroy.
        mainActivity2.registerReceiver(unlockReceiver, new IntentFilter("com.evtevia.weather.forecasr.live.live.forecast.weather.unlock"));
        setHasOptionsMenu(true);
        // Registration is needed for onMessageEvent to receive WEATHER_NEWS_STATUS_CHANGED; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate on the same context.
        mainActivity2.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event messageEvent) {
        // Setting the toggle to the current stored value re-enters onWeatherNewsToggled, but with
        // checked equal to isNewsEnabled both branches there find nothing to do, so no dialog
        // opens.
        if (messageEvent == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (weatherNewsToggle != null) {
                weatherNewsToggle.setChecked(DailyNewsSettings.isNewsEnabled(getContext()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // ButterKnife must bind before setupViews, which touches rlAutoStartManager.
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        setupViews();
        // Makes this fragment the activity's lock-state listener, so lock changes made elsewhere
        // reach onLockStateChanged.
        mainActivity2.setLockStateListener(this);
        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void setupViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // If the package lookup fails the version label keeps whatever text the layout gave it.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = getResources().getString(R.string.app_version) + " " + packageInfo.versionName;
            tvVersion.setText(version);
        } catch (Exception e) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReport = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidget = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguageSettings = rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = rootView.findViewById(R.id.llRate);
        // Starts hidden; showAutoStartManager reveals it and updateAutoStartManagerVisibility
        // hides it again.
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        // Hide the radar entry below Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReport.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidget.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguageSettings.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        // With system notifications off the daily toggle cannot be clicked; the ongoing value set
        // here is overwritten a few lines below by the stored one.
        boolean isEnabledNotification = notificationChecker.isNotificationEnabled();
        if (isEnabledNotification) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        boolean dailyNotifOn = PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", n());
        dailyNotificationToggle.setChecked(dailyNotifOn);
        boolean onGoingNotifOn = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", n()));
        ongoingNotificationToggle.setChecked(onGoingNotifOn);
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n()));

        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // values here does not run any handler.
        lockScreenToggle.setOnCheckedChangeListener(this::onLockScreenToggled);
        dailyNotificationToggle.setOnCheckedChangeListener(this::onDailyNotificationToggled);
        ongoingNotificationToggle.setOnCheckedChangeListener(this::onOngoingNotificationToggled);
        weatherNewsToggle.setOnCheckedChangeListener(this::onWeatherNewsToggled);
        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);
        hideFullVersionIfPurchased();

        // Posted on the thread that runs setupViews; after DELAY (1000 ms) the ongoing toggle
        // starts acting on changes.
        new Handler().postDelayed(this::enableToggleChanges, DELAY);
    }

    private void onLockScreenToggled(CompoundButton compoundButton, boolean checked) {
        // Consumes the guard: one skipped change clears it, so later user taps are handled
        // normally.
        if (suppressToggleChanges) {
            suppressToggleChanges = false;
            return;
        }
        if (!checked) {
            // The toggle stays unchecked while the dialog is open; confirming keeps it off,
            // cancelling checks it again under suppression.
            showLockScreenOffDialog();
        } else {
            if (AppHelper.canDrawOverlays(n())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, n());
                settingsListener.onLockStateChanged(true, "LOCK_SETTINGS");
                showLockScreenOnMessage();
            } else {
                // Without overlay permission nothing is saved and the toggle stays checked; the
                // flag makes the next lock toggle change, whatever its cause, be skipped.
                suppressToggleChanges = true;
                AppHelper.requestDrawOverlayPermission(n());
            }
        }
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    private void onDailyNotificationToggled(CompoundButton compoundButton, boolean checked) {
        // When notifications are blocked only a toast appears; the toggle keeps the user's new
        // state but nothing is stored or started.
        if (notificationChecker.isNotificationEnabled()) {
            if (checked) {
                CurrentLocationHelper.startDailyNotification(getContext());
                // Stored as the string "true" or "false". The receiver and onResume() read it back with
                // parseBoolean.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", n());
            } else {
                CurrentLocationHelper.stopDailyNotification(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", n());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton compoundButton, boolean checked) {
        if (ignoreToggleChanges) {
            return;
        }
        if (notificationChecker.isNotificationEnabled()) {
            if (checked) {
                // The feedback hook fires only on a real off-to-on transition as reported by
                // AppHelper, not when the toggle is re-checked while already on.
                if (!AppHelper.isOngoingNotificationEnabled(getContext())) {
                    FeedbackHelper.onOngoingNotificationEnabled();
                }
                CurrentLocationHelper.startOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, n());
            } else {
                CurrentLocationHelper.stopOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, n());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onWeatherNewsToggled(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // Checking when news is already enabled, as onMessageEvent and
            // showWeatherNewsTurnOffDialog do, changes nothing.
            if (!DailyNewsSettings.isNewsEnabled(getContext())) {
                DailyNewsSettings.setNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }
        } else if (DailyNewsSettings.isNewsEnabled(getContext())) {
            // When the activity's openAppSettings flag is set, news is turned off at once without
            // asking and the flag is cleared so the next uncheck asks again.
            if (((MainActivity) getContext()).openAppSettings) {
                DailyNewsSettings.setNewsEnabled(getContext(), false);
                weatherNewsToggle.setChecked(false);
                ((MainActivity) getContext()).openAppSettings = false;
            } else {
                // The dialog re-checks the toggle first; that nested call finds news still enabled
                // and does nothing, and only the Turn off button disables it.
                showWeatherNewsTurnOffDialog();
            }
        }
    }

    private void onDarkBackgroundToggled(CompoundButton compoundButton, boolean checked) {
        // Both branches post the same event, which carries no value; the new state lives only in
        // KEY_DARK_BACKGROUND_ENABLE.
        if (checked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        AppHelper.refreshWidgets(getContext());
    }

    private void enableToggleChanges() {
        ignoreToggleChanges = false;
    }

    public void showAutoStartManager() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    public void updateAutoStartManagerVisibility() {
        // Returns early, leaving visibility unchanged, while any of the four background features
        // is on; the row is hidden only when all four are off, and this method never shows it.
        if (AppHelper.isOngoingNotificationEnabled(getContext()) || AppHelper.isLockScreenEnabled(getContext())
                || AppHelper.isDailyNotificationEnabled(getContext()) || DailyNewsSettings.isNewsEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    public void setRateLayoutHidden(boolean value) {
        // Null until onCreateView has run, so calls that come earlier are ignored.
        if (rateLayout != null) {
            if (value) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showWeatherNewsTurnOffDialog() {
        // Puts the toggle back to checked so it matches the still-enabled setting while the user
        // decides; Keep therefore needs no handler.
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative(this::onWeatherNewsTurnOffConfirmed)
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    private void onWeatherNewsTurnOffConfirmed(MaterialDialog dialog, DialogAction which) {
        DailyNewsSettings.setNewsEnabled(getContext(), false);
        // Storage is updated before the toggle so the listener, seeing news already disabled,
        // takes neither branch.
        weatherNewsToggle.setChecked(false);
    }

    public void hideFullVersionIfPurchased() {
        // Only hides; nothing in this class shows the row again once AdConfig.isProVersion is set.
        if (AdConfig.isProVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void showLockScreenOnMessage() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        BaseApplication.startLockScreenService(context);
    }

    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), this::onLockScreenOffConfirmed);
        builder.setNegativeButton(getContext().getString(R.string.txt_keep), this::onLockScreenOffCancelled);
        // Not cancelable, so one of the two buttons must be pressed and the toggle is always
        // either confirmed off or restored.
        builder.setCancelable(false);
        builder.show();
    }

    private void onLockScreenOffConfirmed(DialogInterface dialogInterface, int number) {
        n().stopService(new Intent(n(), CheckScreenStateService.class));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, n());
        settingsListener.onLockStateChanged(false, "LOCK_SETTINGS");
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    private void onLockScreenOffCancelled(DialogInterface dialogInterface, int number) {
        // The user unchecked the toggle to open this dialog, so re-checking it really changes
        // state and the armed flag is consumed by that one call.
        suppressToggleChanges = true;
        lockScreenToggle.setChecked(true);
    }

    private void showUnitSettingsDialog() {
        FragmentTransaction ft = requireFragmentManager().beginTransaction();
        // Removes any earlier fragment tagged dialog so only one unit dialog exists; the
        // transaction is committed by show in showUnitSettingsFragment.
        Fragment prev = requireFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The dialog appears 500 ms after the tap, on the thread that handled it.
        new Handler().postDelayed(() -> showUnitSettingsFragment(ft), 500L);
    }

    private static void showUnitSettingsFragment(FragmentTransaction ft) {
        UnitSettingsDialogFragment.newInstance().show(ft, "dialog");
    }

    private void showLanguageDialog(String countryCode) {
        // Entries are language codes, optionally with a region after a dash; for example pt-BR
        // becomes new Locale("pt", "BR") and a plain de becomes new Locale("de").
        String[] supportLanguage = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> languageValues = new ArrayList<>();
        // Preselection target: stays the Auto label unless the saved language matches an entry, in
        // which case it becomes that locale's own display name.
        String defaultTemp = getContext().getString(R.string.lbl_auto);
        String localeCountry = AppHelper.getLanguageByCountry(getContext(), countryCode);
        boolean hasDefaultLang = false;
        for (String ss : supportLanguage) {
            final Locale loc;
            String[] lang = ss.split("-");
            if (lang.length > 1) {
                loc = new Locale(lang[0], lang[1]);
            } else {
                loc = new Locale(ss);
            }
            // add language for picker
            if (ss.equalsIgnoreCase(ContextLocalizer.getLanguage(getContext()))) {
                defaultTemp = loc.getDisplayName(loc);
            }

            // English is left out of the sorted list because it is inserted at a fixed slot below.
            if (!ss.equalsIgnoreCase("en")) {
                if (ss.equalsIgnoreCase(localeCountry)) {
                    hasDefaultLang = true;
                }
                languageValues.add(AppHelper.capitalize(loc.getDisplayName(loc)));
            }
        }
        // Final order after the inserts: Auto, English, the country's language when it is
        // supported and not English, then the rest alphabetically.
        Collections.sort(languageValues);
        // add default language following by country
        if (!localeCountry.equalsIgnoreCase("en") && hasDefaultLang) {
            Locale locale = new Locale(localeCountry);
            languageValues.add(0, AppHelper.capitalize(locale.getDisplayName(locale)));
        }
        Locale locale = new Locale("en");
        languageValues.add(0, AppHelper.capitalize(locale.getDisplayName(locale)));
        // add default option
        languageValues.add(0, AppHelper.capitalize(getContext().getString(R.string.lbl_auto)));
        int selectedTemp = 0;

        // Compared case-insensitively because defaultTemp is the raw display name while list
        // entries went through AppHelper.capitalize; the first match wins.
        for (int i = 0; i < languageValues.size(); i++) {
            if (languageValues.get(i).equalsIgnoreCase(defaultTemp)) {
                selectedTemp = i;
                break;
            }
        }
        ContextLocalizer.getLanguage(getContext());
        // A copy is needed because selectedTemp is reassigned in the loop, so the lambda below
        // cannot capture it.
        int selectedIndex = selectedTemp;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageValues)
                .itemsCallbackSingleChoice(selectedTemp, (dialog, view, which, text) -> true)
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> onLanguageSelected(selectedIndex, languageValues, supportLanguage, dialog, which))
                .show();
    }

    private void onLanguageSelected(int selectedTemp, List<String> languageValues, String[] supportLanguage,
                                    MaterialDialog dialog, DialogAction which) {
        // Picking the row that was preselected does nothing; index 0 is always Auto because it was
        // inserted last at the front.
        if (dialog.getSelectedIndex() == selectedTemp) {
            return;
        } else if (dialog.getSelectedIndex() == 0) {
            ContextLocalizer.setLanguage(getContext(), "auto");
            showRestartRequiredDialog();
        } else {
            // Maps the chosen display name back to its code by rebuilding each supported locale;
            // the case-insensitive compare undoes the capitalization. If no entry matches, nothing
            // is saved and no restart happens.
            String temptLanguage = languageValues.get(dialog.getSelectedIndex());
            for (String ss : supportLanguage) {
                final Locale loc;
                String[] lang = ss.split("-");
                if (lang.length > 1)
                    loc = new Locale(lang[0], lang[1]);
                else
                    loc = new Locale(ss);
                if (temptLanguage.equalsIgnoreCase(loc.getDisplayName(loc))) {
                    ContextLocalizer.setLanguage(getContext(), ss);
                    showRestartRequiredDialog();
                    break;
                }
            }
        }
    }

    private void showRestartRequiredDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false).canceledOnTouchOutside(false)
                .show();
        // The restart runs 3000 ms after the notice appears; the dialog cannot be dismissed by the
        // user in between.
        new Handler().postDelayed(() -> restartApp(dialog), 3000L);
    }

    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        // Restarted only if the toggle is on, alongside a widget refresh, before the activity is
        // relaunched.
        if (ongoingNotificationToggle.isChecked())
            CurrentLocationHelper.startOngoingNotification(getContext());

        AppHelper.refreshWidgets(getContext());
        Intent i = new Intent(getContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK together with CLEAR_TASK removes the existing task so MainActivity starts again
        // from scratch.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(i);
    }

    @SuppressLint("CheckResult")
    void showLanguagePicker() {
        // concat subscribes to the IP source only after the SIM source completes, and first takes
        // the first non-empty code, so the network lookup runs only when the SIM and carrier give
        // nothing; with no code at all US is used. Work runs on the io scheduler and the dialog
        // opens on the main thread.
        Observable.concat(createSimCountryCodeSingle(), createIpCountryCodeSingle())
                .filter(s -> !TextUtils.isEmpty(s))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountryCodeResolved, this::onCountryCodeError);
    }

    private void onCountryCodeResolved(String s) throws Exception {
        showLanguageDialog(s);
    }

    private void onCountryCodeError(Throwable throwable) throws Exception {
        // Any error in the chain still opens the picker, using US as the country.
        showLanguageDialog("US");
    }

    public Observable<String> createIpCountryCodeSingle() {
        return Observable.create((ObservableOnSubscribe<String>) this::resolveIpCountryCode);
    }

    private void resolveIpCountryCode(ObservableEmitter<String> emitter) throws Exception {
        try {
            // A stored code is emitted at once and the network is skipped; a failure while reading
            // emits an empty string, which the filter drops.
            String value = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!value.isEmpty()) {
                emitter.onNext(value);
                emitter.onComplete();
                return;
            }
        } catch (Exception e) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }
        try {
            HttpClient httpClient = new HttpClient();
            // The response is treated as the country code itself; any failure here is swallowed
            // and the source completes without a value.
            String ueInfo = httpClient.get("http://gsp1.apple.com/pep/gcc");
            if (ueInfo != null && !ueInfo.isEmpty()) {
                // don't save the local empty value!!!
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", ueInfo);
            }
            emitter.onNext(ueInfo.toLowerCase());
        } catch (Exception e) {
        }
        emitter.onComplete();
    }

    private Observable<String> createSimCountryCodeSingle() {
        return Observable.create((ObservableOnSubscribe<String>) this::resolveSimCountryCode);
    }

    private void resolveSimCountryCode(ObservableEmitter<String> emitter) throws Exception {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Returns at most one value: the SIM country when it has two letters, otherwise the
            // network country on non-CDMA phones, otherwise nothing, so concat moves on to the IP
            // source.
            String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            // An empty string is emitted on failure; showLanguagePicker filters it out.
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_auto_start_description:
                showAutoStartDescriptionDialog();
                break;
            case R.id.llHome:
                // selectItem already closes the drawer here, so the extra closeDrawer call finds
                // it closed.
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed before switching to position 0, so it cannot be swiped
                // open while that screen shows.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llShare:
                closeDrawer();
                ExternalLinks.shareApp(n());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                ExternalLinks.reportProblem(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                ExternalLinks.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ExternalLinks.openMoreApps(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ExternalLinks.openProVersion(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                showLanguagePicker();
                break;
        }
    }

    private void showAutoStartDescriptionDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar of the activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Both values go into static fields shared by all instances, and the drawer listener added
        // below is never removed in this class.
        drawerView = n().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(n(), drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can outlive the fragment's attachment, so the callbacks stop before
                // touching the host once the fragment is no longer added.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.n().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // Persisted only on the first opening; the in-memory flag keeps later openings
                // from writing again.
                if (!navigationDrawerLearned) {
                    navigationDrawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.n())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.n().supportInvalidateOptionsMenu();
            }
        };

        NavigationDrawerFragment.drawerLayout.addDrawerListener(drawerToggle);
        // Posted so it runs after the layout has been laid out; the hamburger indicator is turned
        // off and the toggle syncs with the drawer's current open state.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity that does not implement the interface fails at once with a
            // clear message instead of later at selectItem.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button first; drawerToggle is static and exists only
        // after setUp.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void selectItem(int position, boolean closeIt) {
        // Stored even when no callbacks are attached, so onSaveInstanceState keeps the latest
        // choice.
        selectedPosition = position;
        if (drawerLayout != null && closeIt) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean lockEnabled, String where) {
        // Prevents the programmatic check from reopening the dialog or saving again; resetting
        // right after covers the case where the state did not change and the listener never ran.
        suppressToggleChanges = true;
        lockScreenToggle.setChecked(lockEnabled);
        suppressToggleChanges = false;
        lastLockSource = where;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound views, which is why showAutoStartManager checks
        // rlAutoStartManager for null.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        // requireNonNull throws if the fragment has no context when the row is tapped.
        AutoStartGuide.showAutoStartDialog(getContext(), Objects.requireNonNull(
                (MainActivity) getContext()).autoStartListener);
    }

    /**
     * The hosting activity must implement this; onAttach enforces it, and selectItem passes 0 for
     * location and 1 for home.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}

/*
 * Builds the navigation drawer's menu, made of rows that either report a destination to a listener
 * or start an outside action, plus toggles for the lock screen, daily and ongoing notifications,
 * daily weather news and dark background. onCreateView inflates the layout, binds the views, wires
 * the rows and toggles in setupViews and registers a broadcast receiver that re-reads the lock and
 * daily notification states. onResume then shows the stored preference values. Two flags,
 * suppressLockToggle and showingStoredState, let code set toggles without their listeners acting
 * as if the user had tapped them. The language row first finds a country code off the main thread
 * (SIM, then network, then a cached or fetched IP lookup), uses it to order the language dialog,
 * and restarts the main activity after a change.
 */
package com.evtevia.weather.forecasr.live.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.BaseApplication;
import com.evtevia.weather.forecasr.live.AdConfig;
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
import com.evtevia.weather.forecasr.live.utils.navigation.NavigationItem;
import com.evtevia.weather.forecasr.live.models.Event;
import com.evtevia.weather.forecasr.live.models.Settings;
import com.evtevia.weather.forecasr.live.news.DailyNewsSettings;
import com.evtevia.weather.forecasr.live.service.CheckScreenStateService;
import com.evtevia.weather.forecasr.live.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the menu rows; what a chosen NavigationItem does is left to
 * the listener set through setNavigationListener.
 */
public class NavigationMenuRadar extends BaseWeatherFragment implements View.OnClickListener {

    /**
     * Kept so showNewsPermissionDialog can skip building a second dialog while one is still on
     * screen.
     */
    private MaterialDialog permissionDialog;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    /**
     * Created in onCreate, before onCreateView, because setupViews and the notification toggles'
     * listeners ask it whether notifications are enabled.
     */
    private NotificationChecker notificationChecker;
    /**
     * Root of the inflated layout; setupViews finds its rows and toggles in it, so it must be
     * assigned before setupViews runs.
     */
    private View inflatedView;
    /**
     * May stay null; notifyNavigation then drops the selection.
     */
    private NavigationListener navigationListener;
    /**
     * One-shot flag, set just before code changes lockScreenToggle and cleared by the listener's
     * next call, which then skips the dialog, the preference write and the permission request. If
     * setChecked does not change the state, no callback comes, so callers either set the flag only
     * when a change will happen (onResume) or clear it themselves (unlockReceiver).
     */
    private boolean suppressLockToggle = false;
    /**
     * True while onResume() shows the stored states, so the daily, ongoing and dark-background listeners
     * do not act on them again.
     */
    private boolean showingStoredState = false;
    /**
     * Row offering the full version; hideFullVersionIfPro hides it.
     */
    private View fullVersionRow;
    /**
     * Released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    /**
     * Stores hideRate in the fragment's arguments, so onCreate reads it back and it survives the
     * system re-creating the fragment.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle args = new Bundle();
        args.putBoolean("hideRate", hideRate);
        NavigationMenuRadar f = new NavigationMenuRadar();
        f.setArguments(args);
        return f;
    }

    /**
     * When true, setupViews hides the rate row; stays false when no arguments were set.
     */
    private boolean hideRate = false;

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hideRate = getArguments().getBoolean("hideRate");
        }
        notificationChecker = new NotificationChecker(n());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflatedView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // ButterKnife fills the @BindView fields here, so rlAutoStartManager is usable inside
        // setupViews.
        unbinder = ButterKnife.bind(this, inflatedView);
        setupViews();
        try {
            // Paired with the unregister in onDestroy; a failed registration is ignored and the
            // menu then simply misses the refresh on that broadcast.
            n().registerReceiver(unlockReceiver, new IntentFilter("com.evtevia.weather.forecasr.live.live.forecast.weather.unlock"));
        } catch (Exception e) {
        }
        return inflatedView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // While true, the daily, ongoing and dark-background listeners return early, so these
        // setChecked calls only show stored values. The news toggle is set from DailyNewsSettings
        // itself, and its listener acts only when the toggle and that setting differ, so that line
        // triggers nothing.
        showingStoredState = true;
        // The daily flag is stored as the string "true" or "false", so it is parsed; a missing or
        // other value parses as false.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", n())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", n()));
        // Showing the stored lock state must not act on it: silence the listener when it changes.
        suppressLockToggle = lockScreenToggle.isChecked() != PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n());
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n()));
        weatherNewsToggle.setChecked(DailyNewsSettings.isNewsEnabled(n()));
        // Read with false as default, so a fresh install shows dark background off.
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",false));
        showingStoredState = false;

    }

    public void setupViews() {
        // If the version name cannot be read, the text view keeps its laid-out text.
        TextView tvVersion = inflatedView.findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = n().getPackageManager().getPackageInfo(n().getPackageName(), 0);
            String versionName = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + versionName);
        } catch (Exception ignore) {
        }
        LinearLayout llNavigation = inflatedView.findViewById(R.id.llNavigation);
        LinearLayout llHome = inflatedView.findViewById(R.id.llHome);
        LinearLayout llShare = inflatedView.findViewById(R.id.llShare);
        LinearLayout rateBtn = inflatedView.findViewById(R.id.llRate);
        LinearLayout moreAppBtn = inflatedView.findViewById(R.id.llMoreApp);
        LinearLayout llManageLocation = inflatedView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = inflatedView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = inflatedView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = inflatedView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = inflatedView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgetsSettings = inflatedView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguages = inflatedView.findViewById(R.id.ll_languages_settings);
        View ivAutoStartDescription = (View) inflatedView.findViewById(R.id.iv_auto_start_description);

        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate) {
            rateBtn.setVisibility(View.GONE);
        }
        fullVersionRow = inflatedView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) inflatedView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) inflatedView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) inflatedView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = (ToggleButton) inflatedView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) inflatedView.findViewById(R.id.tg_dark_background);

        llManageLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        rateBtn.setOnClickListener(this);
        moreAppBtn.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgetsSettings.setOnClickListener(this);
        llLanguages.setOnClickListener(this);
        ivAutoStartDescription.setOnClickListener(this);

        // Gone this row
        llWeatherRadar.setVisibility(View.GONE);

        // dark background
        inflatedView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // Read through a Gson TypeToken for Settings; a missing value becomes a default Settings,
        // so the else branch below never dereferences null.
        Settings settings = PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), n());
        if (settings == null) {
            settings = new Settings();
        }
        // Chooses the source of the initial toggle states: the separate preference keys when this
        // string parses as true, otherwise the Settings object.
        boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", n()));

        // No listener is attached yet, so these setChecked calls, and those below, change only
        // what is shown. The ongoing state set here is overwritten by either branch below; only
        // the daily toggle's clickability lasts.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        if (rememberSettings) {
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", n())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", n()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", n()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Turning on saves and starts the service only with overlay permission; otherwise it
        // requests the permission and leaves the preference unchanged until onActivityResult sees
        // the answer.
        lockScreenToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (suppressLockToggle) {
                suppressLockToggle = false;
                return;
            }
            if (!isChecked) {
                // The toggle is already unchecked while this dialog is open; choosing Keep checks
                // it again.
                confirmTurnOffLockScreen();
            } else if (AppHelper.canDrawOverlays(n())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, n());
                enableLockScreen();
            } else {
                AppHelper.requestDrawOverlayPermission(n());
            }
        });
        // Acts only while notifications are enabled; otherwise it shows a toast and leaves the
        // schedule and the preference untouched.
        dailyNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (showingStoredState) {
                return;
            }
            if (notificationChecker.isNotificationEnabled()) {
                if (isChecked) {
                    CurrentLocationHelper.startDailyNotification(n());
                    // Stored as a string to match the Boolean.parseBoolean reads in onResume,
                    // setupViews and unlockReceiver.
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", n());
                } else {
                    CurrentLocationHelper.stopDailyNotification(n());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", n());
                }
            } else {
                Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        ongoingNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (showingStoredState) {
                return;
            }
            if (notificationChecker.isNotificationEnabled()) {
                if (isChecked) {
                    // The feedback hook runs only when AppHelper reports the ongoing notification
                    // as not yet enabled, and before it is started.
                    if (!AppHelper.isOngoingNotificationEnabled(getContext())) {
                        FeedbackHelper.onOngoingNotificationEnabled();
                    }
                    CurrentLocationHelper.startOngoingNotification(n());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, n());
                } else {
                    CurrentLocationHelper.stopOngoingNotification(n());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, n());
                }
            } else {
                Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        // Each branch compares with DailyNewsSettings first, so a programmatic set that matches
        // the stored state, as in onResume or confirmTurnOffNews, does nothing.
        weatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!DailyNewsSettings.isNewsEnabled(n())) {
                    DailyNewsSettings.setNewsEnabled(n(), true);
                    // News is enabled before any permission is granted; showNewsPermissionDialog
                    // checks both conditions again and appears only when news is on and overlays
                    // are not allowed.
                    if (!AppHelper.canDrawOverlays(n())) {
                        showNewsPermissionDialog();
                    }
                }
            } else {
                if (DailyNewsSettings.isNewsEnabled(n())) {
                    confirmTurnOffNews();
                }
            }
        });
        // Both branches post the same event, which carries no on/off value; only the preference
        // written just before holds the new state. Widgets are refreshed after each user change.
        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showingStoredState) {
                return;
            }
            if (isChecked) {
                SharedPreference.setBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",true);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }else{
                SharedPreference.setBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",false);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            AppHelper.refreshWidgets(getContext());
        });
        // Runs last, once fullVersionRow has been assigned above.
        hideFullVersionIfPro();
    }

    /**
     * Builds a new dialog only when none exists or the last one is no longer showing, so taps
     * never stack dialogs; Grant hands the request to RuntimePermissions.
     */
    public void showNewsPermissionDialog() {
        if (DailyNewsSettings.isNewsEnabled(n()) && !AppHelper.canDrawOverlays(n())) {
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                permissionDialog = new MaterialDialog.Builder(n()).title(R.string.lbl_today_weather_news).content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel).positiveText(R.string.lbl_grant).onPositive((dialog, which) -> {
                            RuntimePermissions.requestOverlayPermission(n());
                        }).build();
                permissionDialog.show();
            }
        }
    }

    /**
     * Trace: the user unchecks, the listener sees news still enabled and calls this, and
     * setChecked(true) fires the listener again with news enabled, which does nothing, so the
     * toggle shows on while the dialog is open. Turn off, the negative button, disables news
     * first, so the next setChecked(false) finds news disabled and does not reopen the dialog;
     * Keep does nothing.
     */
    public void confirmTurnOffNews() {
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(n()).title(R.string.lbl_daily_weather_news).content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative((dialog, which) -> {
            DailyNewsSettings.setNewsEnabled(n(), false);
            weatherNewsToggle.setChecked(false);
        }).positiveText(R.string.txt_keep).build().show();
    }

    /**
     * Reads AdConfig.isProVersion on each call; it only ever hides the row and never shows it
     * again.
     */
    public void hideFullVersionIfPro() {
        if (AdConfig.isProVersion) {
            fullVersionRow.setVisibility(View.GONE);
        }
    }

    /**
     * Both callers save KEY_LOCK_SCREEN as true before calling this.
     */
    private void enableLockScreen() {
        Toast.makeText(n(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        BaseApplication.startLockScreenService(context);
    }

    /**
     * Not cancelable, so the user must choose. Turn off stops CheckScreenStateService and clears
     * the preference; Keep re-checks the toggle with suppressLockToggle set, so the listener
     * returns without saving or starting anything.
     */
    private void confirmTurnOffLockScreen() {
        new MaterialDialog.Builder(n()).cancelable(false).content(R.string.txt_off_lock_screen).positiveText(R.string.txt_turn_off)
                .onPositive((dialog, which) -> {
                    n().stopService(new Intent(n(), CheckScreenStateService.class));
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, n());
                }).negativeText(R.string.txt_keep).onNegative((dialog, which) -> {
            suppressLockToggle = true;
            lockScreenToggle.setChecked(true);
        }).build().show();
    }

    /**
     * A null item is passed on as is; onClick uses null for rows that start an action instead of
     * naming a screen.
     */
    private void notifyNavigation(NavigationItem navigationItem) {
        if (navigationListener != null) {
            navigationListener.onNavigationItemSelected(navigationItem);

        }
    }

    /**
     * Removes any fragment tagged "dialog" and puts the transaction on the back stack, then shows
     * the dialog 500 ms later through a Handler on the calling thread's looper; the transaction is
     * committed only when show runs.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction ft = n().getSupportFragmentManager().beginTransaction();
        Fragment prev = n().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("dialog");
        new Handler().postDelayed(() -> {
            showUnitSettings(ft);
        }, 500);
    }

    /**
     * Being static, it lets the delayed lambda capture only ft; DialogFragment.show adds the
     * dialog to ft and commits it.
     */
    private static void showUnitSettings(FragmentTransaction ft) {
        UnitSettingsDialogFragment unitSettingsDialogFragment = UnitSettingsDialogFragment.newInstance();
        unitSettingsDialogFragment.show(ft, "dialog");
    }

    @Override
    public void onClick(View view) {
        // Each row except the auto-start help icon first notifies the listener, with a
        // NavigationItem for screen rows and with null for rows that open a dialog, link, activity
        // or share.
        switch (view.getId()) {
            case R.id.llMoreApp:
                notifyNavigation(null);
                ExternalLinks.openMoreApps(n());
                break;
            case R.id.llRate:
                notifyNavigation(null);
                ExternalLinks.rateApp(n());
                break;
            case R.id.llShare:
                notifyNavigation(null);
                ExternalLinks.shareApp(n());
                break;
            case R.id.llWeatherRadar:
                notifyNavigation(NavigationItem.WEATHER_FORECAST);
                break;
            case R.id.llHome:
                notifyNavigation(NavigationItem.HOME);
                break;
            case R.id.ll_get_full_version:
                notifyNavigation(null);
                ExternalLinks.openProVersion(n());
                break;
            case R.id.llLocation:
                notifyNavigation(NavigationItem.MANAGER_LOCATION);
                break;
            case R.id.ll_unit_settings:
                notifyNavigation(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_report_problem:
                notifyNavigation(null);
                ExternalLinks.reportProblem(getContext());
                break;
            case R.id.ll_weather_widgets:
                notifyNavigation(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_languages_settings:
                notifyNavigation(null);
                openLanguageSettings();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    /**
     * Only explains auto-start; the guide itself opens from onViewClicked.
     */
    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    /**
     * Set through setNavigationListener; receives null for actions that do not change the screen.
     */
    public interface NavigationListener {
        void onNavigationItemSelected(NavigationItem navigationItem);
    }

    /**
     * The list is ordered as: the Auto label, English, then, when the country's language key is
     * not "en" and matches a supported code, that language, then every other supported language
     * except "en", sorted by name. Example with codes en, fr and de and key fr: Auto, English, the
     * French name, then the German and French names sorted, so French appears twice.
     */
    private void showLanguageDialog(String countryCode) {
        String[] languagesSupport = getContext().getResources().getStringArray(R.array.key_language_support);
        final List<String> languages = new ArrayList<>();
        // Stays the Auto label unless the stored language equals a supported code; it is compared
        // ignoring case, so the capitalized list entry still matches.
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        boolean hasLanguage = false;
        String languageKey = AppHelper.getLanguageByCountry(getContext(), countryCode);
        for (String language : languagesSupport) {
            String[] parts = language.split("-");
            Locale locale;
            if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(language);
            }
            if (language.equalsIgnoreCase(ContextLocalizer.getLanguage(getContext()))) {
                currentLanguage = locale.getDisplayName(locale);
            }
            // English is left out here because it is inserted at a fixed position below.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(languageKey)) {
                    hasLanguage = true;
                }
                languages.add(AppHelper.capitalize(locale.getDisplayName(locale)));
            }
        }
        Collections.sort(languages);
        // hasLanguage keeps out a key that has no supported code.
        if (!languageKey.equalsIgnoreCase("en") && hasLanguage) {
            languages.add(0, AppHelper.capitalize(new Locale(languageKey).getDisplayName(new Locale(languageKey))));
        }
        languages.add(0, AppHelper.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languages.add(0, AppHelper.capitalize(getContext().getString(R.string.lbl_auto)));

        // The first case-insensitive match wins, so a duplicated name selects its earlier copy;
        // with no match, Auto at index 0 stays selected.
        int selected = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).equalsIgnoreCase(currentLanguage)) {
                selected = i;
                break;
            }
        }
        final int current = selected;
        ContextLocalizer.getLanguage(getContext());
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_select_language)
                .items(languages)
                .itemsCallbackSingleChoice(selected, (dialog, itemView, position, text) -> true)
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // Nothing happens when the confirmed index equals the one preselected.
                    if (dialog.getSelectedIndex() != current) {
                        // Index 0 is always the Auto entry, since it is inserted at the front
                        // last.
                        if (dialog.getSelectedIndex() == 0) {
                            ContextLocalizer.setLanguage(getContext(), "auto");
                            scheduleRestart();
                        } else {
                            // Maps the name back to a code by comparing it, ignoring case, with
                            // each supported code's own display name; a name with no matching code
                            // changes nothing and schedules no restart.
                            String currentText = languages.get(dialog.getSelectedIndex());
                            for (String language1 : languagesSupport) {
                                String[] parts = language1.split("-");
                                Locale locale;
                                if (parts.length > 1) {
                                    locale = new Locale(parts[0], parts[1]);
                                } else {
                                    locale = new Locale(language1);
                                }
                                if (currentText.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    ContextLocalizer.setLanguage(getContext(), language1);
                                    scheduleRestart();
                                    break;
                                }
                            }
                        }

                    }
                })
                .show();
    }

    /**
     * Shows a non-cancelable message, and 3000 ms later restarts the ongoing notification if its
     * toggle is on, refreshes widgets and starts MainActivity in a new, cleared task.
     */
    private void scheduleRestart() {

        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> {
            dialog.dismiss();
            if (ongoingNotificationToggle.isChecked()) {
                CurrentLocationHelper.startOngoingNotification(getContext());
            }
            AppHelper.refreshWidgets(getContext());
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }, 3000);

    }

    /**
     * Concatenation subscribes to the IP source only if the SIM source completes without a
     * non-empty code. first() takes the first non-empty value and disposes the rest, or yields
     * "US" when both end empty; any error also falls back to "US". The fallback is upper case,
     * while detected codes are lower-cased. The work runs on the io scheduler and the dialog is
     * shown on the main thread.
     */
    @SuppressLint("CheckResult")
    void openLanguageSettings() {
        Observable.concat(detectCountryBySim(), detectCountryByIp())
                .filter(s -> !TextUtils.isEmpty(s))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountryCodeReceived, this::onCountryCodeError);
    }

    private void onCountryCodeReceived(String code) throws Exception {
        showLanguageDialog(code);
    }

    private void onCountryCodeError(Throwable err) throws Exception {
        showLanguageDialog("US");
    }

    /**
     * The lookup runs anew on each subscription, on whatever scheduler subscribes.
     */
    public Observable<String> detectCountryByIp() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchCountryByIp);
    }

    /**
     * Every path reaches onComplete after the labeled block. A cached code is emitted as stored,
     * while a fetched one is lower-cased. A read failure emits "", which the filter in
     * openLanguageSettings drops, and a failed fetch emits nothing.
     */
    private void fetchCountryByIp(ObservableEmitter<String> emitter) throws Exception {
        // A cached code is used first, otherwise it is looked up by IP
        lookup:
        {
            String code;
            try {
                code = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!code.isEmpty()) {
                    emitter.onNext(code);
                    break lookup;
                }
            } catch (Exception ignored) {
                emitter.onNext("");
                break lookup;
            }
            try {
                code = new HttpClient().get("http://gsp1.apple.com/pep/gcc");
                if (code != null && !code.isEmpty()) {
                    // Only a non-empty response is cached, so an empty one is fetched again next
                    // time.
                    SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", code);
                }
                emitter.onNext(code.toLowerCase());
            } catch (Exception ignored) {
            }
        }
        emitter.onComplete();
    }

    private Observable<String> detectCountryBySim() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchCountryBySim);
    }

    /**
     * Tries the SIM country, then, except on CDMA phones, the network country. A code counts only
     * at exactly two characters and is lower-cased with Locale.US, so the result does not depend
     * on the device locale. A CDMA phone without a SIM code emits nothing, and an exception emits
     * "", which the filter drops.
     */
    private void fetchCountryBySim(ObservableEmitter<String> emitter) throws Exception {
        try {
            TelephonyManager teleMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = teleMgr.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                emitter.onNext(countryCode.toLowerCase(Locale.US));
            } else {
                if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    // device is CDMA -- no SIM.
                } else {
                    // otherwise, we use the network country code
                    countryCode = teleMgr.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (Exception ignored) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Re-reads the lock and daily notification preferences when the broadcast arrives. The lock
     * change is silenced by suppressLockToggle, but the daily setChecked is not, so a changed
     * daily state runs that listener, which starts or stops the schedule and saves the same value
     * back.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressLockToggle = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            // An unchanged toggle fires no callback, so the flag is cleared here too.
            suppressLockToggle = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    /**
     * Handles only the overlay permission request started by the lock toggle. On grant it does
     * what the listener would have done; on denial the toggle, checked by the tap, is unchecked
     * with suppressLockToggle set, so confirmTurnOffLockScreen is not shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppHelper.REQUEST_DRAW_OVERLAY) {
            if (AppHelper.canDrawOverlays(n())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, n());
                enableLockScreen();
            } else {
                UtilsLib.showToast(n(), n().getString(R.string.lbl_alert_overlay_permission_denied));
                suppressLockToggle = true;
                lockScreenToggle.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Errors are ignored, so this also passes when the registration in onCreateView
            // failed.
            n().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * Bound by ButterKnife to the auto-start row, which setupViews hides.
     */
    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        AutoStartGuide.showAutoStartDialog(getContext(),null);
    }
}

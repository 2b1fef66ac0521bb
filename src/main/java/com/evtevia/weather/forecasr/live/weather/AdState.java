/*
 * Every member is static and lives as long as the process; screens write the ad views and flags
 * here and read them elsewhere, and nothing here clears them. Each Registry holds a list of
 * listeners and the listener method to call, so a settings screen calls notifyChanged once and
 * every registered screen hears it. TimeTicker and WeatherUpdater are registries whose calls are
 * Runnable.run and the date-time listener methods. The lists hold strong references, so a screen
 * that does not unregister stays referenced and keeps being told.
 */
package com.evtevia.weather.forecasr.live.weather;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evtevia.weather.forecasr.live.weather.listener.datetime.DateTimeFormatListener;
import com.evtevia.weather.forecasr.live.weather.listener.precipitation.PrecipitationUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.pressure.PressureUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.temperature.TemperatureUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.windspeed.WindSpeedUnitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Process-wide state shared between screens: the loaded ad views, a few counters and flags, the
 * minute ticker, and the registries that tell open screens about saved unit and format changes.
 */
public final class AdState {
    /** The bottom banner of the home and detail screens. */
    public static AdView mainBanner;
    /** The medium rectangle shown on the ad page of the home pager. */
    public static AdView mediumBannerPage;
    /** The medium rectangle shown inside the exit dialog. */
    public static AdView exitBanner;
    public static InterstitialAd giftInterstitial;
    /** Ad rows for the daily and hourly lists; this build loads no list ads, so they stay null. */
    public static View dailyAd;
    public static View hourlyAd;
    public static String exitKey;
    public static boolean lockPending;
    /** How many list screens have been created since the process started. */
    public static int listScreenCount;
    /** Fed by the home screen's ACTION_TIME_TICK receiver once a minute. */
    public static final TimeTicker timeTicker = new TimeTicker();

    /** The registries that tell open screens a unit was saved: each calls its listeners' method. */
    public static final Registry<TemperatureUnitListener> TemperatureListener =
            new Registry<>(TemperatureUnitListener::onTemperatureUnitChanged);
    public static final Registry<WindSpeedUnitListener> WindSpeedListener =
            new Registry<>(WindSpeedUnitListener::onWindSpeedUnitChanged);
    public static final Registry<PressureUnitListener> PressureListener =
            new Registry<>(PressureUnitListener::onPressureUnitChanged);
    public static final Registry<PrecipitationUnitListener> PrecipitationListener =
            new Registry<>(PrecipitationUnitListener::onPrecipitationUnitChanged);
    /** Tells open screens that the time format or the date pattern was saved. */
    public static final WeatherUpdater WeatherUpdater = new WeatherUpdater();

    private AdState() {
    }

    /**
     * Keeps its listeners in registration order; a listener is held once however often it
     * registers. Notifying walks a copy, so listeners may unregister while being told.
     */
    public static class Registry<T> {
        /**
         * An ArrayList keeps registration order; the contains check in register keeps out
         * duplicates, at the cost of a linear scan on each register.
         */
        private final List<T> listeners = new ArrayList<>();
        /**
         * The listener method that notifyChanged invokes on each listener.
         */
        private final Consumer<T> change;

        Registry(Consumer<T> change) {
            this.change = change;
        }

        public synchronized void register(T listener) {
            // A null listener is ignored; duplicates are found with equals, so a listener already
            // held is not added a second time.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void unregister(T listener) {
            // Removing a listener that was never registered does nothing.
            listeners.remove(listener);
        }

        public void notifyChanged() {
            tell(change);
        }

        /**
         * tell lets a subclass call a listener method other than change over the same list, as
         * notifyDateFormatChanged does.
         */
        void tell(Consumer<T> call) {
            List<T> snapshot;
            // Only the copy is taken under the lock and the listeners are called outside it. A
            // listener may therefore register or unregister during the call without changing this
            // pass, and one removed mid-pass is still told this time.
            synchronized (this) {
                snapshot = new ArrayList<>(listeners);
            }
            for (T listener : snapshot) {
                call.accept(listener);
            }
        }
    }

    /** Runs its registered tasks on every minute tick. */
    public static final class TimeTicker extends Registry<Runnable> {
        TimeTicker() {
            // Each registered Runnable is run on the thread that calls onTimeTick.
            super(Runnable::run);
        }

        public void onTimeTick() {
            notifyChanged();
        }
    }

    public static final class WeatherUpdater extends Registry<DateTimeFormatListener> {
        WeatherUpdater() {
            // notifyChanged on this registry calls onTimeFormatChanged; the date-pattern change
            // goes through tell instead.
            super(DateTimeFormatListener::onTimeFormatChanged);
        }

        public void notifyTimeFormatChanged() {
            notifyChanged();
        }

        public void notifyDateFormatChanged() {
            tell(DateTimeFormatListener::onDateFormatChanged);
        }
    }
}

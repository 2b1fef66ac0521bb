package com.evtevia.weather.forecasr.live.weather;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.h;
import com.evtevia.weather.forecasr.live.weather.listener.datetime.DateTimeFormatListener;
import com.evtevia.weather.forecasr.live.weather.listener.precipitation.PrecipitationUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.pressure.PressureUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.temperature.TemperatureUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.windspeed.WindSpeedUnitListener;

import java.util.ArrayList;
import java.util.List;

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
    public static h giftInterstitial;
    /** Ad rows for the daily and hourly lists; this build loads no list ads, so they stay null. */
    public static View dailyAd;
    public static View hourlyAd;
    public static String exitKey;
    public static boolean lockPending;
    /** How many list screens have been created since the process started. */
    public static int listScreenCount;
    /** Fed by the home screen's ACTION_TIME_TICK receiver once a minute. */
    public static final TimeTicker timeTicker = new TimeTicker();

    private AdState() {
    }

    /**
     * Keeps its listeners in registration order; a listener is held once however often it
     * registers. Notifying walks a copy, so listeners may unregister while being told.
     */
    private static final class Registry<T> {
        private final List<T> listeners = new ArrayList<>();

        synchronized void add(T listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        synchronized void remove(T listener) {
            listeners.remove(listener);
        }

        synchronized List<T> snapshot() {
            return new ArrayList<>(listeners);
        }
    }

    /** Runs its registered tasks on every minute tick. */
    public static final class TimeTicker {
        private final Registry<Runnable> registry = new Registry<>();

        public void register(Runnable listener) {
            registry.add(listener);
        }

        public void unregister(Runnable listener) {
            registry.remove(listener);
        }

        public void onTimeTick() {
            for (Runnable listener : registry.snapshot()) {
                listener.run();
            }
        }
    }

    public static final class TemperatureListener {
        private static final Registry<TemperatureUnitListener> REGISTRY = new Registry<>();

        private TemperatureListener() {
        }

        public static void register(TemperatureUnitListener listener) {
            REGISTRY.add(listener);
        }

        public static void unregister(TemperatureUnitListener listener) {
            REGISTRY.remove(listener);
        }

        public static void notifyChanged() {
            for (TemperatureUnitListener listener : REGISTRY.snapshot()) {
                listener.onTemperatureUnitChanged();
            }
        }
    }

    public static final class WindSpeedListener {
        private static final Registry<WindSpeedUnitListener> REGISTRY = new Registry<>();

        private WindSpeedListener() {
        }

        public static void register(WindSpeedUnitListener listener) {
            REGISTRY.add(listener);
        }

        public static void unregister(WindSpeedUnitListener listener) {
            REGISTRY.remove(listener);
        }

        public static void notifyChanged() {
            for (WindSpeedUnitListener listener : REGISTRY.snapshot()) {
                listener.onWindSpeedUnitChanged();
            }
        }
    }

    public static final class PressureListener {
        private static final Registry<PressureUnitListener> REGISTRY = new Registry<>();

        private PressureListener() {
        }

        public static void register(PressureUnitListener listener) {
            REGISTRY.add(listener);
        }

        public static void unregister(PressureUnitListener listener) {
            REGISTRY.remove(listener);
        }

        public static void notifyChanged() {
            for (PressureUnitListener listener : REGISTRY.snapshot()) {
                listener.onPressureUnitChanged();
            }
        }
    }

    public static final class PrecipitationListener {
        private static final Registry<PrecipitationUnitListener> REGISTRY = new Registry<>();

        private PrecipitationListener() {
        }

        public static void register(PrecipitationUnitListener listener) {
            REGISTRY.add(listener);
        }

        public static void unregister(PrecipitationUnitListener listener) {
            REGISTRY.remove(listener);
        }

        public static void notifyChanged() {
            for (PrecipitationUnitListener listener : REGISTRY.snapshot()) {
                listener.onPrecipitationUnitChanged();
            }
        }
    }

    /** Tells open screens that the date pattern or the time format was saved. */
    public static final class WeatherUpdater {
        private static final Registry<DateTimeFormatListener> REGISTRY = new Registry<>();

        private WeatherUpdater() {
        }

        public static void register(DateTimeFormatListener listener) {
            REGISTRY.add(listener);
        }

        public static void unregister(DateTimeFormatListener listener) {
            REGISTRY.remove(listener);
        }

        public static void notifyTimeFormatChanged() {
            for (DateTimeFormatListener listener : REGISTRY.snapshot()) {
                listener.onTimeFormatChanged();
            }
        }

        public static void notifyDateFormatChanged() {
            for (DateTimeFormatListener listener : REGISTRY.snapshot()) {
                listener.onDateFormatChanged();
            }
        }
    }
}

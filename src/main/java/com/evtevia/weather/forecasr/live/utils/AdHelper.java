package com.evtevia.weather.forecasr.live.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

/**
 * Builds the app's ads. Every ad starts loading as soon as it is built; the caller's listener
 * hears whether it filled.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static InterstitialAd createInterstitial(Context context, String adsId, AdListener listener) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adsId);
        interstitial.setAdListener(listener);
        interstitial.loadAd(buildAdRequest(context));
        return interstitial;
    }

    /** The gift interstitial; its caller sets the listener after this returns. */
    public static InterstitialAd createGiftInterstitial(Context context) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_gift));
        interstitial.loadAd(buildAdRequest(context));
        return interstitial;
    }

    /** A standard banner for the bottom of the screens. */
    public static AdView createMainBanner(Context context, String adsId, AdListener listener) {
        return createAdView(context, adsId, AdSize.BANNER, listener);
    }

    /** A medium rectangle, for the ad page and the exit dialog. */
    public static AdView createBanner(Context context, String adsId, AdListener listener) {
        return createAdView(context, adsId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    /**
     * Moves the ad into the container, taking it out of any other parent first. A missing ad, or
     * one that is not visible (it failed to load), hides the container instead.
     */
    public static void addAdView(ViewGroup container, View ad) {
        if (container == null) {
            return;
        }
        if (ad == null || ad.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.GONE);
            return;
        }
        if (ad.getParent() != container) {
            if (ad.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            container.addView(ad);
        }
        container.setVisibility(View.VISIBLE);
    }

    private static AdView createAdView(Context context, String adsId, AdSize size, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adsId);
        adView.setAdSize(size);
        adView.setAdListener(listener);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }
}

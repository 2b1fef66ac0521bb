/*
 * Each public method builds an intent and hands it to start, which adds FLAG_ACTIVITY_NEW_TASK,
 * launches the intent and reports whether any activity took it. The store links try the market
 * scheme first and fall back to the web store page when start returns false, so devices without a
 * store app still reach a browser. Callers get no result, and a missing handler is only logged.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.utility.DebugLog;

/**
 * Links that leave the app: sharing, the store pages and the problem-report e-mail. Each one is
 * handed to the host as an intent; when no app can take it, nothing happens.
 */
public final class ExternalLinks {
    /**
     * A package name is appended directly to either prefix.
     */
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    private ExternalLinks() {
    }

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The share text carries the app name and the web store page of this package, so it opens
        // for recipients without a store app.
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
                context.getString(R.string.app_name), WEB_DETAILS + context.getPackageName()));
        // The chooser makes the user pick a target each time; the flag that start adds goes on the
        // chooser intent, not on the inner send intent.
        start(context, Intent.createChooser(send, context.getString(R.string.share_app_chooser)));
    }

    /** Opens an e-mail to the support address with the app version and device in the subject. */
    public static void reportProblem(Context context) {
        // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps.
        Intent mail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.report_problem_email)));
        // If the package lookup fails, the version part of the subject is empty text.
        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_problem_subject,
                context.getString(R.string.app_name), versionName(context)));
        // The body gets the manufacturer and model joined by a space, and the Android release.
        mail.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.report_problem_body,
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE));
        start(context, mail);
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + context.getString(R.string.store_publisher_name)));
        // When no app handles the market search, the web developer page is opened instead; the
        // publisher name is URI-encoded there because it may contain spaces.
        if (!start(context, market)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="
                    + Uri.encode(context.getString(R.string.store_publisher_name)))));
        }
    }

    /** The pro version is published under this app's package name with ".pro" appended. */
    public static void openProVersion(Context context) {
        openStorePage(context, context.getPackageName() + ".pro");
    }

    private static void openStorePage(Context context, String packageName) {
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + packageName)))) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_DETAILS + packageName)));
        }
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity requires this flag, and the
        // target then opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
            return false;
        }
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty text keeps the subject format working when the version cannot be read.
            return "";
        }
    }
}

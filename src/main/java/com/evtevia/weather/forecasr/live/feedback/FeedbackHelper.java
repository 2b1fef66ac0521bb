/*
 * Only writes an error-level log line through DebugLog, stamped with the current time in
 * milliseconds; nothing is stored or sent.
 */
package com.evtevia.weather.forecasr.live.feedback;

import com.utility.DebugLog;

/**
 * Records user actions worth following up.
 */
public final class FeedbackHelper {
    private FeedbackHelper() {
    }

    /** Called when the user turns the ongoing notification on while it was off. */
    public static void onOngoingNotificationEnabled() {
        DebugLog.loge("Feedback: ongoing notification enabled at " + System.currentTimeMillis());
    }
}

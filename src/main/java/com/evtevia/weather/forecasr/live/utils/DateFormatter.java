/*
 * Every public method ends in format, which builds a new SimpleDateFormat set to UTC, so the
 * offset added to millis beforehand decides the clock and calendar fields. The time and date
 * methods take their locale from ContextLocalizer, or the default locale when there is no context.
 * They take the date part from AppHelper.getDateFormatPattern. formatDateLabel runs the other way:
 * parseDayKey reads a day key as UTC midnight, and format renders that instant again with no
 * further shift.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times as clock and calendar of the place they belong to. The caller passes that place's
 * UTC offset in milliseconds; the time is shifted by it and then formatted in UTC, so the device's
 * own time zone never enters.
 */
public final class DateFormatter {
    /** The form of the "today" date that callers pass to {@link #formatDateLabel}. */
    public static final String DAY_KEY_PATTERN = "yyyy-MM-dd";

    /**
     * The same zone is used for parsing and formatting, so a day key read as UTC midnight and
     * formatted with no shift shows the same calendar day.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private DateFormatter() {
    }

    /** Any pattern, for a time in milliseconds at the place with that offset. */
    public static String formatTime(Context context, long millis, int offsetMillis, String pattern) {
        // Example: an offset of 3600000 moves a time of 23:30 UTC to 00:30 of the next day in the
        // output.
        return format(millis + offsetMillis, pattern, locale(context));
    }

    /** The date in the chosen date pattern followed by the time in the given time pattern. */
    public static String formatDateTime(Context context, long millis, int offsetMillis, String timePattern) {
        return formatTime(context, millis, offsetMillis, AppHelper.getDateFormatPattern(context) + " " + timePattern);
    }

    /** The date in the chosen date pattern. */
    public static String formatDate(Context context, long millis, int offsetMillis) {
        return formatTime(context, millis, offsetMillis, AppHelper.getDateFormatPattern(context));
    }

    /**
     * The current time at the place with that offset, in the given pattern. The
     * {@link #DAY_KEY_PATTERN} form always uses ASCII digits, so it compares with other day keys.
     */
    public static String formatCurrentTime(int offsetMillis, String pattern) {
        // The other patterns use Locale.getDefault because no Context is available here, and that
        // can differ from the locale ContextLocalizer picks for the other methods.
        Locale locale = DAY_KEY_PATTERN.equals(pattern) ? Locale.US : Locale.getDefault();
        return format(System.currentTimeMillis() + offsetMillis, pattern, locale);
    }

    /**
     * Turns a {@link #DAY_KEY_PATTERN} date into the label shown above the current conditions:
     * the weekday and the date in the chosen pattern. Text in another form is returned as it is.
     */
    public static String formatDateLabel(Context context, String dayKey) {
        Date day = parseDayKey(dayKey);
        // A null key, a malformed key or an out-of-range key falls back to showing the raw text,
        // which may itself be null.
        if (day == null) {
            return dayKey;
        }
        // The parsed date is already UTC midnight of that day, so it is formatted without an
        // offset.
        return format(day.getTime(), "EEEE, " + AppHelper.getDateFormatPattern(context), locale(context));
    }

    static Date parseDayKey(String dayKey) {
        if (dayKey == null) {
            return null;
        }
        SimpleDateFormat parser = new SimpleDateFormat(DAY_KEY_PATTERN, Locale.US);
        parser.setTimeZone(UTC);
        // With lenient parsing off, a value such as day 32 is rejected instead of rolling over
        // into the next month.
        parser.setLenient(false);
        try {
            // Leading and trailing spaces are trimmed. parse(String) reads only from the start, so
            // extra text after a valid date is still accepted.
            return parser.parse(dayKey.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(long shiftedMillis, String pattern, Locale locale) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.setTimeZone(UTC);
        return formatter.format(new Date(shiftedMillis));
    }

    private static Locale locale(Context context) {
        return context == null ? Locale.getDefault() : ContextLocalizer.getLocale(context.getResources());
    }
}

/*
 * Formats dates for requests and turns the server's UTC timestamps into local text. Each formatter
 * is made per call in Locale.US, so digits stay ASCII whatever the device language.
 */
package com.belrolin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions between the server's UTC times and the device's zone.
 */
public final class DateTimeUtil {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateTimeUtil() {
    }

    /**
     * @return the default zone's current offset, for example "+05:30" or "-04:00"
     */
    public static String getOffset() {
        // Takes the offset at this moment, daylight saving included, in whole minutes: -270 gives
        // "-04:30", since 270 / 60 = 4 and 270 % 60 = 30.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * Formats a picked date; the month counts from 0, as DatePickerDialog gives it.
     */
    public static String getRequestDate(int year, int month, int day, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight of that day; month 4 is May.
        calendar.clear();
        calendar.set(year, month, day);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * Converts a UTC time to the local zone in the given pattern. Never null: an unreadable value
     * comes back as it is, and null as "".
     */
    public static String getLocalDateFromUTC(String utc, String pattern) {
        if (utc == null) {
            return "";
        }
        SimpleDateFormat parser = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        // The pattern reads Z as literal text, so the zone must be set here; otherwise the time
        // would be read as local.
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(parser.parse(utc));
        } catch (ParseException e) {
            return utc;
        }
    }
}

package com.ralrolor.projectframe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the device time zone.
 */
public class DateUtils {

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * millis given as text, e.g. "1546300800000"; invalid text formats as 0.
     */
    public static String formatTime(String millis, String pattern) {
        return formatTime(NumberUtils.parseLong(millis), pattern);
    }

    /**
     * Milliseconds of date read with pattern, or 0 when it does not parse.
     */
    public static long toMillis(String date, String pattern) {
        if (date == null) {
            return 0L;
        }
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return parsed == null ? 0L : parsed.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}

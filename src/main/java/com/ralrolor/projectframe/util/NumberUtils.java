package com.ralrolor.projectframe.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number parsing and formatting for texts coming from the server (blank or invalid reads as 0).
 */
public class NumberUtils {

    public static int toInt(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static float toFloat(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static long parseLong(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    /**
     * Two decimals, rounded half up: 2.345 gives "2.35", 2 gives "2.00" (trailing zeros kept).
     */
    public static String format(float value) {
        return decimal("0.00").format(value);
    }

    /**
     * One decimal, rounded half up: 12.46 gives "12.5".
     */
    public static String formatOneDecimal(float value) {
        return decimal("0.0").format(value);
    }

    private static DecimalFormat decimal(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * Input filter check for typed text: with noEmoji set, text holding emoji or other characters
     * outside the Basic Multilingual Plane is not valid. Empty text is valid.
     */
    public static boolean isValid(CharSequence text, boolean noEmoji) {
        if (text == null || !noEmoji) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                return false;
            }
        }
        return true;
    }

    /**
     * Styles a count-down text: indexes holds [start, end) pairs of the digit runs in text, which
     * are drawn larger (and bold when bold is set); the unit characters between them stay plain.
     * Pairs outside the text are skipped.
     */
    public static CharSequence toTimeSpan(String text, int[] indexes, boolean bold) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (indexes == null) {
            return span;
        }
        for (int i = 0; i + 1 < indexes.length; i += 2) {
            int start = indexes[i];
            int end = indexes[i + 1];
            if (start < 0 || end > span.length() || start >= end) {
                continue;
            }
            span.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    // Other names the callers use for the members above.
    public static int parseInt(String text) { return toInt(text); }
    public static int parseNumber(String text) { return toInt(text); }
    public static int parseValue(String text) { return toInt(text); }
    public static float parseFloat(String text) { return toFloat(text); }
    public static String formatDecimal(float value) { return format(value); }
    public static String formatValue(float value) { return format(value); }
    public static String formatFloat(float value) { return format(value); }
    public static String formatTwoDecimals(float value) { return format(value); }
    public static String formatNumber(float value) { return format(value); }
    public static String formatDistance(float value) { return format(value); }
    public static boolean isEmpty(CharSequence text) { return android.text.TextUtils.isEmpty(text); }
}

/*
 * Builds a bottom-sheet date and time chooser whose wheel columns stay inside a start-to-end
 * range. The constructor parses both bounds into Calendars. show clamps the requested time into
 * that range, creates the dialog on first use and rebuilds every wheel through refreshWheels(0).
 * Each wheel turn writes its value into the shared selected Calendar through setField and rebuilds
 * only the columns after it. show applies the setters' options, so set them before calling it;
 * confirm formats selected with as many fields as there are visible wheels.
 */
package com.alnolin.commonbase.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alnolin.commonbase.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with wheels for year, month and day, and optionally hour, minute and second.
 * Only times between start and end (both "yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]") can be
 * chosen. Confirm hands the choice to the callback as "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DatePicker {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry 0 belongs to Sunday, whose DAY_OF_WEEK
     * is 1.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Calendar fields of the wheels, from the largest unit down.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * Suffix appended to each wheel's labels, in the same order as FIELDS.
     */
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final Context context;
    private final String title;
    private final OnDateSelectedListener listener;
    private final Calendar startTime;
    private final Calendar endTime;
    /**
     * The time being built: every wheel reads and writes it, and confirm formats it. show
     * overwrites it from parse, which zeroes the milliseconds.
     */
    private final Calendar selected = Calendar.getInstance();
    private boolean wheelLoop = true;
    private boolean cancelable = true;
    private boolean outsideCancelable = true;
    private boolean showTime;
    private boolean showSecond;
    private boolean showWeek;
    private Dialog dialog;
    /**
     * Filled by createDialog, with index i matching FIELDS[i]; null until the first show.
     */
    private final DatePickerView[] wheels = new DatePickerView[FIELDS.length];
    /**
     * Values each wheel offers now, in wheel order.
     */
    private final List<List<Integer>> wheelValues = new ArrayList<>();

    public DatePicker(Context context, String title, OnDateSelectedListener listener, String start, String end) {
        this.context = context;
        this.title = title;
        this.listener = listener;
        startTime = parse(start);
        endTime = parse(end);
        // An end before start is raised to start, keeping start <= end, which the per-column
        // ranges in refreshWheels rely on.
        if (endTime.before(startTime)) {
            endTime.setTimeInMillis(startTime.getTimeInMillis());
        }
        // One value list per FIELDS entry, so wheelValues.get(i) is valid before the first
        // refresh.
        for (int i = 0; i < FIELDS.length; i++) {
            wheelValues.add(new ArrayList<>());
        }
    }

    /**
     * Picks the pattern by length: more than 16 characters (19 with seconds) parses seconds, 11 to
     * 16 characters parses hours and minutes, and anything shorter is date only, which gives
     * midnight.
     */
    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        if (TextUtils.isEmpty(time)) {
            return calendar;
        }
        String pattern = time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Whether the wheels go round from their last entry back to the first.
     */
    public void setWheelLoop(boolean wheelLoop) {
        this.wheelLoop = wheelLoop;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setShowSecond(boolean showSecond) {
        this.showSecond = showSecond;
    }

    /**
     * Adds the day of the week to the day wheel.
     */
    public void setShowWeek(boolean showWeek) {
        this.showWeek = showWeek;
    }

    /**
     * Opens the dialog on current (same formats as start/end), kept within start and end.
     */
    public void show(String current) {
        // The requested time is clamped into the range before any wheel is built, so the first
        // refresh starts from a value inside it.
        selected.setTimeInMillis(parse(current).getTimeInMillis());
        if (selected.before(startTime)) {
            selected.setTimeInMillis(startTime.getTimeInMillis());
        } else if (selected.after(endTime)) {
            selected.setTimeInMillis(endTime.getTimeInMillis());
        }
        // The dialog and its wheels are built once and reused; later calls only reapply the
        // options below.
        if (dialog == null) {
            createDialog();
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        // Wheels past the shown count are hidden but still refreshed, so the hidden time fields
        // are also kept within range.
        int shown = shownWheels();
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setVisibility(i < shown ? View.VISIBLE : View.GONE);
            wheels[i].setLoop(wheelLoop);
        }
        // Rebuilds every column from the year down, because selected may have changed completely.
        refreshWheels(0);
        dialog.show();
    }

    private int shownWheels() {
        // The visible wheels are always a prefix of FIELDS: 3 for the date, 5 with hour and
        // minute, 6 with seconds.
        return showTime ? (showSecond ? 6 : 5) : 3;
    }

    private void createDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) dialog.findViewById(R.id.picker_title)).setText(title);
        // This order must match FIELDS, because wheel i is treated as FIELDS[i] everywhere else.
        int[] ids = {R.id.yearPv, R.id.monthPv, R.id.dayPv, R.id.hourPv, R.id.minutePv, R.id.secondPv};
        for (int i = 0; i < ids.length; i++) {
            final int column = i;
            wheels[i] = (DatePickerView) dialog.findViewById(ids[i]);
            // column is captured per wheel so the callback knows which field to update.
            wheels[i].setOnSelectListener(text -> onWheelSelected(column));
        }
        dialog.findViewById(R.id.cancelTv).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.confirmTv).setOnClickListener(v -> {
            // selected already holds every wheel's value, because each turn writes through
            // setField, so it can be formatted directly.
            dialog.dismiss();
            if (listener != null) {
                listener.onDateSelected(format());
            }
        });
    }

    /**
     * Writes the turned wheel's value, then rebuilds only the later columns, since their ranges
     * depend on it.
     */
    private void onWheelSelected(int column) {
        List<Integer> values = wheelValues.get(column);
        int index = wheels[column].getSelectedIndex();
        // Guards against an index outside the current value list, as can happen when a wheel has
        // no data.
        if (index < values.size()) {
            setField(column, values.get(index));
        }
        refreshWheels(column + 1);
    }

    /**
     * Sets one field, keeping the day within the month (31 January to February gives the 28th or
     * 29th).
     */
    private void setField(int column, int value) {
        // Moving to day 1 first stops the Calendar from rolling over. Without it, day 31 set into
        // a 30-day month would become the 1st of the following month.
        if (FIELDS[column] == Calendar.YEAR || FIELDS[column] == Calendar.MONTH) {
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(FIELDS[column], value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selected.set(FIELDS[column], value);
        }
    }

    /**
     * Rebuilds the wheels from column on: each offers only the values allowed by the columns above
     * it, and a value that fell out of range is moved to the nearest allowed one.
     */
    private void refreshWheels(int column) {
        for (int i = column; i < FIELDS.length; i++) {
            // atStart and atEnd stay true only while every earlier column equals the bound. Only
            // then does the bound's own field limit this column. For example, if start's day is
            // 15, the day wheel begins at 15 only while the chosen year and month are start's; in
            // any other month it begins at 1.
            boolean atStart = true;
            boolean atEnd = true;
            for (int j = 0; j < i; j++) {
                atStart &= selected.get(FIELDS[j]) == startTime.get(FIELDS[j]);
                atEnd &= selected.get(FIELDS[j]) == endTime.get(FIELDS[j]);
            }
            // Otherwise the Calendar's limits for selected are used, so a 30-day month gives days
            // 1 to 30 and months run 0 to 11.
            int min = atStart ? startTime.get(FIELDS[i]) : selected.getActualMinimum(FIELDS[i]);
            int max = atEnd ? endTime.get(FIELDS[i]) : selected.getActualMaximum(FIELDS[i]);
            // The year column always runs from the start year to the end year.
            if (FIELDS[i] == Calendar.YEAR) {
                min = startTime.get(Calendar.YEAR);
                max = endTime.get(Calendar.YEAR);
            }
            List<Integer> values = wheelValues.get(i);
            values.clear();
            List<String> labels = new ArrayList<>();
            for (int value = min; value <= max; value++) {
                values.add(value);
                labels.add(label(i, value));
            }
            // The old value is clamped and written back, so later columns are computed from an
            // in-range value. For example, day 31 against an end day of 20 becomes 20.
            int current = Math.max(min, Math.min(max, selected.get(FIELDS[i])));
            setField(i, current);
            wheels[i].setData(labels);
            // Values run consecutively from min, so the wheel index is the value minus min.
            wheels[i].setSelected(current - min);
        }
    }

    private String label(int column, int value) {
        if (FIELDS[column] == Calendar.YEAR) {
            return value + UNITS[column];
        }
        // Calendar months are 0-based and are shown 1-based; values below 10 get a leading zero,
        // so month value 0 is labelled 01 plus the unit.
        int shown = FIELDS[column] == Calendar.MONTH ? value + 1 : value;
        String text = (shown < 10 ? "0" + shown : String.valueOf(shown)) + UNITS[column];
        if (FIELDS[column] == Calendar.DAY_OF_MONTH && showWeek) {
            // A copy of selected with only its day changed gives that day's weekday without moving
            // the selection. Its year and month are already settled, because columns are refreshed
            // in order.
            Calendar day = (Calendar) selected.clone();
            day.set(Calendar.DAY_OF_MONTH, value);
            text += " " + WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return text;
    }

    private String format() {
        // The pattern follows the visible wheels, so hidden time fields are left out of the
        // result.
        String pattern = showTime ? (showSecond ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm") : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(selected.getTime());
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String time);
    }
}

// Stand-in for TimePickerDialog by jzxiang (com.jzxiang.pickerview.TimePickerDialog): a time picker dialog.
// HOURS_MINS shows an hour wheel (0-23) and a minute wheel (0-59) preset from the current milliseconds;
// "确定" reports the day of the current milliseconds at the chosen hour and minute (seconds cleared).
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Type type = Type.HOURS_MINS;
    private String title = "";
    private long currentMillseconds = System.currentTimeMillis();
    private int themeColor = 0xFFE60012;
    private int wheelItemTextSize = 12;
    private OnDateSetListener callBack;

    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentMillseconds);
        hourWheel = wheel(23, c.get(Calendar.HOUR_OF_DAY));
        minuteWheel = wheel(59, c.get(Calendar.MINUTE));

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(hourWheel);
        wheels.addView(minuteWheel);

        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(themeColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(titleView)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sureClicked();
                    }
                })
                .create();
    }

    private long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentMillseconds);
        if (hourWheel != null) {
            c.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
            c.set(Calendar.MINUTE, minuteWheel.getValue());
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void sureClicked() {
        long millis = getCurrentMillSeconds();
        if (callBack != null) {
            callBack.onDateSet(this, millis);
        }
    }

    private NumberPicker wheel(int max, int value) {
        NumberPicker p = new NumberPicker(getActivity());
        p.setMinValue(0);
        p.setMaxValue(max);
        p.setValue(value);
        p.setWrapSelectorWheel(true);
        p.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return v < 10 ? "0" + v : String.valueOf(v);
            }
        });
        p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, wheelItemTextSize,
                getResources().getDisplayMetrics()));
        return p;
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            dialog.wheelItemTextSize = size;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}

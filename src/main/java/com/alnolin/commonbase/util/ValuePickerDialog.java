/*
 * Builds a full-width dialog anchored to the bottom around one non-looping DatePickerView wheel.
 * The constructor only stores its arguments; views are looked up and wired in onCreate, which runs
 * when the dialog is first shown. The listener gets onValueChanged on each wheel turn and
 * onValueConfirmed with the wheel's selection on confirm. It gets onDismiss whenever the dialog
 * closes, including after confirm or cancel.
 */
package com.alnolin.commonbase.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.widget.DatePickerView;

import java.util.ArrayList;

/**
 * Bottom dialog with one wheel of values, a unit after it and an optional hint below. Turning the
 * wheel reports each value at once; confirm reports the chosen one and closes.
 */
public class ValuePickerDialog extends Dialog {
    private final String currentValue;
    private final ArrayList<String> values;
    private final String title;
    private final String unit;
    private final String hint;
    private final OnValueSelectListener listener;
    private DatePickerView wheel;

    public ValuePickerDialog(Context context, String currentValue, ArrayList<String> values, String title, String unit, String hint, OnValueSelectListener listener) {
        super(context);
        this.currentValue = currentValue;
        // A null list becomes an empty one so indexOf, setData and isEmpty below never see null.
        this.values = values == null ? new ArrayList<>() : values;
        this.title = title;
        this.unit = unit;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_value_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.picker_title)).setText(title);
        TextView unitView = (TextView) findViewById(R.id.unitTv);
        unitView.setText(unit);
        // A null or empty unit hides its view; the hint below follows the same rule.
        unitView.setVisibility(TextUtils.isEmpty(unit) ? View.GONE : View.VISIBLE);
        TextView hintView = (TextView) findViewById(R.id.hintTv);
        hintView.setText(hint);
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);

        wheel = (DatePickerView) findViewById(R.id.valuePv);
        wheel.setLoop(false);
        wheel.setData(values);
        // Opens on the current value; one that is not in the list opens on the first entry.
        wheel.setSelected(Math.max(0, values.indexOf(currentValue)));
        // Fires on every turn of the wheel, before anything is confirmed, so a listener may see
        // several values per opening.
        wheel.setOnSelectListener(value -> {
            if (listener != null) {
                listener.onValueChanged(value);
            }
        });
        findViewById(R.id.cancelTv).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirmTv).setOnClickListener(v -> {
            // With an empty list confirm only closes the dialog and reports no value.
            if (listener != null && !values.isEmpty()) {
                listener.onValueConfirmed(wheel.getSelectedValue());
            }
            // Dismissing triggers the listener below, so a confirm yields onValueConfirmed and
            // then onDismiss.
            dismiss();
        });
        // Cancel, the back key and touches outside all end here too, so onDismiss is the one call
        // every close produces.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    public interface OnValueSelectListener {
        void onValueChanged(String value);

        void onValueConfirmed(String value);

        void onDismiss();
    }
}

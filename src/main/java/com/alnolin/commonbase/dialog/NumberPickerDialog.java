/*
 * Wraps ValuePickerDialog with an empty unit and hint, so both views are hidden. An anonymous
 * listener drops wheel turns and dismissal and passes only the confirmed value on to
 * OnNumberSelectListener.
 */
package com.alnolin.commonbase.dialog;

import android.content.Context;

import com.alnolin.commonbase.util.ValuePickerDialog;

import java.util.ArrayList;

/**
 * Value wheel without unit or hint that only reports the confirmed value.
 */
public class NumberPickerDialog extends ValuePickerDialog {

    public NumberPickerDialog(Context context, String currentValue, ArrayList<String> values, String title, OnNumberSelectListener listener) {
        super(context, currentValue, values, title, "", "", new OnValueSelectListener() {
            @Override
            public void onValueChanged(String value) {
            }

            @Override
            public void onValueConfirmed(String value) {
                // Reached only when confirm is tapped with a non-empty list, as ValuePickerDialog
                // checks.
                listener.onNumberSelected(value);
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    public interface OnNumberSelectListener {
        void onNumberSelected(String value);
    }
}

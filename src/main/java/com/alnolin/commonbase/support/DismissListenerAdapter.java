/*
 * Turns a dialog's dismiss event into a DialogHelper.DialogListener call with the DISSMISS action,
 * so one listener can handle buttons and dismissal.
 */
package com.alnolin.commonbase.support;

import android.content.DialogInterface;

public final class DismissListenerAdapter implements DialogInterface.OnDismissListener {
    private final DialogHelper.DialogListener callback;

    public DismissListenerAdapter(DialogHelper.DialogListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The callback must be non-null by the time the dialog is dismissed.
        callback.onButtonClick(DialogHelper.ButtonAction.DISSMISS);
    }
}

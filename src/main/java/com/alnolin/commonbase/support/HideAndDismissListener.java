/*
 * Attached to a hide animation: when the animation ends it hides a view and then dismisses a
 * dialog, and it ignores the start and repeat events.
 */
package com.alnolin.commonbase.support;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;

class HideAndDismissListener implements Animation.AnimationListener {

    final View view;
    final Dialog dialog;

    /**
     * The DialogHelper argument is not stored or used.
     */
    HideAndDismissListener(DialogHelper dialogHelper, View hideView, Dialog dismissDialog) {
        this.view = hideView;
        this.dialog = dismissDialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is set to GONE before the dialog is dismissed.
        view.setVisibility(View.GONE);
        dialog.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}

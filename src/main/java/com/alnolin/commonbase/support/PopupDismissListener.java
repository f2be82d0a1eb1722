/*
 * Restores the activity window's alpha to 1 when a PopupMenu popup closes, then forwards to the
 * caller's dismiss listener if one was given.
 */
package com.alnolin.commonbase.support;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final Context context;
    final PopupWindow.OnDismissListener userListener;

    PopupDismissListener(Context context, PopupWindow.OnDismissListener listener) {
        this.context = context;
        this.userListener = listener;
    }

    @Override
    public void onDismiss() {
        // Non-Activity contexts and finishing activities skip the restore, but the caller's
        // listener still runs.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        }

        if (userListener != null) {
            userListener.onDismiss();
        }
    }
}

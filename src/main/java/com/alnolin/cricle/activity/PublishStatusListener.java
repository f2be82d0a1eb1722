/*
 * Handles the buttons of a dialog shown for PublishStatusActivity: the right button only dismisses
 * the dialog, and the left one closes the activity.
 */
package com.alnolin.cricle.activity;

import com.alnolin.commonbase.support.DialogHelper;

class PublishStatusListener implements DialogHelper.DialogListener {
    final PublishStatusActivity activity;

    PublishStatusListener(PublishStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogHelper.ButtonAction action) {
        if (action == DialogHelper.ButtonAction.RIGHT) {
            DialogHelper.getInstance().dismissDialog();
        } else if (action == DialogHelper.ButtonAction.LEFT) {
            activity.finish();
        }
    }
}

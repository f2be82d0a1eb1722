package com.alnolin.train.activity;

import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;

/**
 * Told when the attender list of a challenge has been loaded (first load, pull or reload after a
 * join): closes the screen's loading dialog.
 */
class ChallengeListLoadListener implements RequestCallback {
    final MyChallengeDetailActivity activity;

    ChallengeListLoadListener(MyChallengeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult result) {
        activity.closeLoding();
    }
}

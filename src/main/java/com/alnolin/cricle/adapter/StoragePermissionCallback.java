package com.alnolin.cricle.adapter;

import android.Manifest;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.DialogHelper;

/**
 * Only RIGHT acts: it passes the adapter's activity, 100 and the read and write storage
 * permissions to CommonUtils.requestPermissionsIfNeeded. Any other button does nothing.
 */
class StoragePermissionCallback implements DialogHelper.DialogListener {
    final PublishSelectImageAdapter adapter;
        StoragePermissionCallback(PublishSelectImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onButtonClick(DialogHelper.ButtonAction action) {
            if (action == DialogHelper.ButtonAction.RIGHT) {
                CommonUtils.requestPermissionsIfNeeded(adapter.activity, 100,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (action == DialogHelper.ButtonAction.LEFT) {

            }
        }

}

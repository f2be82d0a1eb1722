package com.alnolin.cricle.adapter;

import android.Manifest;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.DialogHelper;

/**
 * Only RIGHT acts: it passes the adapter's activity, 100 and the camera, read and write storage
 * permissions to CommonUtils.requestPermissionsIfNeeded. It uses the same 100 as StoragePermissionCallback.
 */
class CameraPermissionCallback implements DialogHelper.DialogListener {
    final PublishSelectImageAdapter adapter;
        CameraPermissionCallback(PublishSelectImageAdapter pubAdapter) {
            adapter = pubAdapter;
        }

        @Override
        public void onButtonClick(DialogHelper.ButtonAction action) {
            if (action == DialogHelper.ButtonAction.RIGHT) {
                CommonUtils.requestPermissionsIfNeeded(adapter.activity,
                        100,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (action == DialogHelper.ButtonAction.LEFT) {

            }
        }

}

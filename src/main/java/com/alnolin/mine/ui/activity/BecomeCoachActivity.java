/*
 * Runs a coach application, or with intent_boolean set, edits an existing coach profile. It
 * uploads a head image and two ID photos to OSS and submits the text fields together with the
 * uploaded object keys. The shared imageType field records which image slot was tapped. It sets
 * the crop shape, picks which key field receives the upload result, and picks which ImageView
 * shows the cropped bitmap. The flow runs: onClick sets imageType and opens the source dialog;
 * onActivityResult crops the picked or captured image; uploadImage sends cropPath; messageHandler
 * then shows the bitmap. Submitting moves to CoachCheckActivity on success.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import android.graphics.BitmapFactory;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.support.OssUploader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.Random;

public class BecomeCoachActivity extends BaseActivity {

    protected CommonNavBar navBar;

    /**
     * When true, the name layout is hidden, the fields are prefilled from the LoginManager prefs,
     * and every submit check is skipped.
     */
    private boolean isEditMode;

    private String headIconUrl;
    private String frontIdUrl;
    private String reverseIdUrl;
    /**
     * Slot selector: 0 is the head image, 1 is the front ID photo and 2 is the reverse ID photo.
     */
    private int imageType = 0;

    @Override
    protected int setContentById() {
        return R.layout.activity_become_coach;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(com.alnolin.commonbase.R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
    }

    @Override
    protected void initData() {
        isEditMode = getIntent().getBooleanExtra("intent_boolean", false);
        viewUtils.setVisible(R.id.nameLayout, !isEditMode);
        navBar.setTitle(isEditMode ? "编辑资料" : "教练申请");

        if (isEditMode) {
            ImageLoader.loadHeadImage(this, LoginManager.getInstance().getPref("icon_url"), (ImageView) viewUtils.getView(R.id.headIcon));
            viewUtils.setText(R.id.groupTv, LoginManager.getInstance().getPref("institute"));
            viewUtils.setText(R.id.specialityTv, LoginManager.getInstance().getPref("speciality"));
            viewUtils.setText(R.id.introduceTv, LoginManager.getInstance().getPref("introduction"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick or crop leaves the current
        // images and keys unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 65281: {
                    // The 65281 branch reads the picked URI from the returned intent. With no URI
                    // it shows a toast and stops before cropping.
                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    // Head images are cropped square to 300x300. Both ID photos are cropped 16:9
                    // to 640x360. Every crop reports back under 65283.
                    if (imageType == 0) {
                        cropImageUri(data.getData(), 1, 1, 300, 300, 65283);
                    } else {
                        cropImageUri(data.getData(), 16, 9, 640, 360, 65283);
                    }
                    break;
                }
                case 65282: {
                    if (imageType == 0) {
                        // The 65282 branch crops photoUri, which is inherited from BaseActivity,
                        // rather than reading a URI from the returned intent.
                        cropImageUri(photoUri, 1, 1, 300, 300, 65283);
                    } else {
                        cropImageUri(photoUri, 16, 9, 640, 360, 65283);
                    }
                    break;
                }

                case 65283: {

                    // The crop result triggers the upload of the file at cropPath.
                    uploadImage();
                    break;
                }
            }
        }
    }

    /**
     * This Handler is bound to the Looper of the thread that constructed the activity. Sending
     * message 0 therefore moves the ImageView update onto that thread, whichever thread the upload
     * callback runs on.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (imageType == 0) {
                    Bitmap mBitmap = BitmapFactory.decodeFile(cropPath);
                    viewUtils.setImageBitmap(R.id.headIcon, mBitmap);
                } else if (imageType == 1) {
                    Bitmap mBitmap = BitmapFactory.decodeFile(cropPath);
                    viewUtils.setImageBitmap(R.id.frontIv, mBitmap);
                } else if (imageType == 2) {
                    Bitmap mBitmap = BitmapFactory.decodeFile(cropPath);
                    viewUtils.setImageBitmap(R.id.reverceIv, mBitmap);
                }

                // The file is deleted only after it has been decoded into the view, because
                // decodeFile reads from cropPath.
                delFile();
            }
        }
    };

    private void uploadImage() {
        showLoding();
        // The object key is "pic/" plus a random number from 1000 to 9999, plus the current
        // milliseconds, plus ".jpeg". For example, 4821 and 123456 give "pic/4821123456.jpeg".
        int picIndex = new Random().nextInt(9000) + 1000;
        long time = System.currentTimeMillis();
        final String objectKey = "pic/" + picIndex + time + ".jpeg";
        Log.i("Debug-I", "url:" + objectKey);

        //上传文件
        OssService.getInstance().upload(cropPath, objectKey, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(PutObjectResult request) {
                Log.d("Debug-D", "PutObjectResult：" + "onSucc");
                closeLoding();
                // imageType is read when this callback runs, not when the upload started.
                if (imageType == 0) {

                    // Only the object key is stored, and that key is what addTrainerApply
                    // receives.
                    headIconUrl = objectKey;
                } else if (imageType == 1) {

                    frontIdUrl = objectKey;
                } else if (imageType == 2) {

                    reverseIdUrl = objectKey;
                }
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int progress, long currentSize, long totalSize) {
            }

            @Override
            public void onFailure(String msg) {
                // A failed upload leaves the key fields unchanged, so any earlier successful
                // upload for that slot still counts.
                Log.d("Debug-D", "onFailure：" + msg);
                closeLoding();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headIcon) {
            imageType = 0;
            showImageSourceDialog();
        } else if (v.getId() == R.id.frontIv) {
            imageType = 1;
            showImageSourceDialog();
        } else if (v.getId() == R.id.reverceIv) {
            imageType = 2;
            showImageSourceDialog();
        } else if (v.getId() == R.id.submitTv) {

            // The checks run in a fixed order, and the first missing item shows its toast and
            // stops the submit. In edit mode none of them run.
            if (!isEditMode) {
                if (TextUtils.isEmpty(headIconUrl)) {
                    ToastUtils.show(ProjectContext.appContext, "请上传头像");
                    return;
                }

                if (TextUtils.isEmpty(viewUtils.getText(R.id.nameTv))) {
                    ToastUtils.show(ProjectContext.appContext, "请输入真实姓名");
                    return;
                }

                if (TextUtils.isEmpty(viewUtils.getText(R.id.idNumTv))) {
                    ToastUtils.show(ProjectContext.appContext, "请输入证件号码");
                    return;
                }

                if (TextUtils.isEmpty(viewUtils.getText(R.id.groupTv))) {
                    ToastUtils.show(ProjectContext.appContext, "请输入所属机构");
                    return;
                }

                if (TextUtils.isEmpty(frontIdUrl)) {
                    ToastUtils.show(ProjectContext.appContext, "请上传身份证正面");
                    return;
                }

                if (TextUtils.isEmpty(reverseIdUrl)) {
                    ToastUtils.show(ProjectContext.appContext, "请上传身份证反面");
                    return;
                }

                if (TextUtils.isEmpty(viewUtils.getText(R.id.specialityTv))) {
                    ToastUtils.show(ProjectContext.appContext, "请输入专长领域");
                    return;
                }

                if (TextUtils.isEmpty(viewUtils.getText(R.id.introduceTv))) {
                    ToastUtils.show(ProjectContext.appContext, "请输入个人介绍");
                    return;
                }
            }

            // In edit mode, a key field is only non-null if that image was re-uploaded during this
            // session.
            ApiClient.getInstance().addTrainerApply("becomeCoach",
                    viewUtils.getText(R.id.nameTv).toString(),
                    headIconUrl,
                    viewUtils.getText(R.id.idNumTv).toString(),
                    frontIdUrl,
                    reverseIdUrl,
                    viewUtils.getText(R.id.groupTv).toString(),
                    viewUtils.getText(R.id.specialityTv).toString(),
                    viewUtils.getText(R.id.introduceTv).toString(),
                    result -> ApiClient.getInstance().checkResult(result, resultCode -> {

                                if (resultCode == ResultCode.SUCCESS) {

                                    // Edit mode forwards the whole result as the intent_bean
                                    // extra. Apply mode opens CoachCheckActivity through
                                    // startActivityAndFinish.
                                    if (isEditMode) {
                                        Intent intent = new Intent(BecomeCoachActivity.this, CoachCheckActivity.class);
                                        intent.putExtra("intent_bean", result);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        viewUtils.startActivityAndFinish(BecomeCoachActivity.this, CoachCheckActivity.class, true);
                                    }

                                } else {
                                    ToastUtils.showResult(resultCode);
                                }
                            }
                    ));
        }
    }

    private void showImageSourceDialog() {
        // Only the first two entries of ImageSelect are offered. Index 0 opens the gallery through
        // systemPhoto, and index 1 opens the camera through cameraPhoto, whose error callback
        // shows the error message.
        String[] data = new String[]{getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
        DialogHelper.getInstance().showListDialog(this, data, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer data) {
                if (data == 0) {

                    systemPhoto();
                } else if (data == 1) {

                    cameraPhoto(error -> toast(error.getMessage()));
                }
            }
        });
    }
}

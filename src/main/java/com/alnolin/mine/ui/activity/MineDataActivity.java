/*
 * Shows the signed-in user's profile (avatar, nickname, sex, height, weight, birth date, address),
 * reading each value from the login prefs. Taps in onClick open a list dialog, number picker, date
 * picker or EditActivity, and each choice ends in updateUserInfo. updateUserInfo sends the key and
 * value, and on success writes them to ProjectContext.prefs and redraws the matching view.
 * Changing the avatar chains request codes: a gallery (65281) or camera (65282) result is cropped
 * with request 65283, whose result runs uploadHeadIcon, and a finished upload calls updateUserInfo
 * with the object key. Callers show the loading indicator before updateUserInfo, and its response
 * handler closes it.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import app.text.TextBuilder;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.dialog.NumberPickerDialog;
import com.alnolin.commonbase.support.AmountOptions;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.support.OssUploader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.DatePicker;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 个人信息
 */
public class MineDataActivity extends BaseActivity {
    /**
     * Built once in initData with a fixed date range and reused for every tap on the birth row.
     */
    private DatePicker birthPicker;
    /**
     * Today's date as yyyy-MM-dd, set once in initData; it is both the latest date the picker
     * allows and the date it opens on.
     */
    private String currentDate;
    private CommonNavBar navBar;
    /**
     * Passed as the request tag on every updateUserInfo call made from this screen.
     */
    public static final String editActivityName = EditActivity.class.getName();

    @Override
    protected void initData() {
        ImageLoader.loadHeadImage(this, LoginManager.getInstance().getPref("icon_url"), viewUtils.getView(R.id.headIcon));
        TextBuilder.bindPrefText("username", viewUtils, R.id.name);
        // Maps the sex pref to text: "0" is unknown, "1" is male, and any other value, including
        // "2", is female.
        viewUtils.setText(R.id.sex, TextBuilder.isPrefEqual("sex", "0") ? getResources().getString(R.string.sex_unknown) : (TextBuilder.isPrefEqual("sex", "1") ? getResources().getString(R.string.sex_male) : getResources().getString(R.string.sex_female)));
        viewUtils.setText(R.id.height, LoginManager.getInstance().getPref("height") + "cm");
        viewUtils.setText(R.id.weight, LoginManager.getInstance().getPref("weight") + "kg");
        TextBuilder.bindPrefText("birth", viewUtils, R.id.birth);
        viewUtils.setText(R.id.address, LoginManager.getInstance().getPref("address"));

        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // Choosing a date shows loading and sends it as "birth"; updateUserInfo's handler closes
        // the loading when the response arrives.
        birthPicker = new DatePicker(this, getString(R.string.MineDataActivity_text1), date -> {
            Log.d("Debug-D", "选择时间：" + date);
            showLoding();
            updateUserInfo("birth", date);
        }, "1949-10-01", currentDate);
        // The wheels don't wrap, back and outside taps can't dismiss the picker, and there is no
        // seconds column.
        birthPicker.setWheelLoop(false);
        birthPicker.setCancelable(false);
        birthPicker.setOutsideCancelable(false);
        birthPicker.setShowSecond(false);
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.SettingActivity_text2));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_mine_data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result of any request is ignored, so none of the steps below run.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A camera result is cropped to a 1:1, 300x300 image from photoUri and asks for code
            // 65283, so the crop comes back to this method.
            case 65282://拍摄照片
                cropImageUri(photoUri, 1, 1, 300, 300, 65283);
                break;
            case 65281://选择图片
                // A gallery result without a content URI cannot be cropped, so only a failure
                // toast is shown.
                if (null != data.getData()) {
                    cropImageUri(data.getData(), 1, 1, 300, 300, 65283);
                } else {
                    toast(getString(R.string.Picture_select_failure));
                }
                break;
            case 65283: // 裁剪图片
                // The cropped file at cropPath is uploaded; the new avatar is shown only after the
                // server update succeeds.
                uploadHeadIcon();
                break;
            case 100:
                // Code 100 is the nickname editor started in onClick; the name is re-read from the
                // username pref instead of from the returned data.
                TextBuilder.bindPrefText("username", viewUtils, R.id.name);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.headLayout) {
            // Only the first two ImageSelect entries are offered: position 0 opens the system
            // picker and position 1 the camera, which toasts any exception message.
            String[] imageSelect = {getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
            DialogHelper.getInstance().showListDialog(this, imageSelect, (ValueCallback<Integer>) position -> {
                if (position == 0) {
                    systemPhoto();
                } else if (position == 1) {
                    cameraPhoto(exception -> toast(exception.getMessage()));
                }
            });
        } else if (id == R.id.name) {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("TITLE", getString(R.string.nick));
            intent.putExtra("TEXT_HINT", getString(R.string.input_result_nick));
            intent.putExtra("TEXT_FULL", LoginManager.getInstance().getPref("username"));
            // Code 100 must match the case in onActivityResult that refreshes the name.
            startActivityForResult(intent, 100);
        } else if (id == R.id.sex) {
            // Only male and female can be picked: index 0 sends "1" and index 1 sends "2", so "0"
            // (unknown) is never sent from here.
            String[] sexMenu = {getResources().getString(R.string.sex_male), getResources().getString(R.string.sex_female)};
            DialogHelper.getInstance().showListDialog(this, sexMenu, (ValueCallback<Integer>) position -> {
                if (position == 0) {
                    showLoding();
                    updateUserInfo("sex", "1");
                } else if (position == 1) {
                    showLoding();
                    updateUserInfo("sex", "2");
                }
            });
        } else if (id == R.id.height) {
            // The picker starts at the stored height. Height uses the primary option list and
            // weight the secondary one, and the chosen tag is sent as the new value.
            new NumberPickerDialog(this, LoginManager.getInstance().getPref("height"), AmountOptions.getInstance().getPrimaryOptions(), getString(R.string.MineDataActivity_text2), tag -> {
                showLoding();
                updateUserInfo("height", tag);
            }).show();
        } else if (id == R.id.weight) {
            new NumberPickerDialog(this, LoginManager.getInstance().getPref("weight"), AmountOptions.getInstance().getSecondaryOptions(), getString(R.string.MineDataActivity_text3), tag -> {
                showLoding();
                updateUserInfo("weight", tag);
            }).show();
        } else if (id == R.id.birth) {
            // The picker opens on today, not on the stored birth date.
            birthPicker.show(currentDate);
        }
    }

    private void uploadHeadIcon() {
        showLoding();
        // The key is a random number from 1000 to 9999 followed directly by the current millis, so
        // random 4821 gives "pic/4821<millis>.jpeg".
        String objectKey = "pic/" + (new Random().nextInt(9000) + 1000) + System.currentTimeMillis() + ".jpeg";
        OssService.getInstance().upload(cropPath, objectKey, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(int progress, long curSize, long totalSize) {
                // The loading indicator closes at the first progress report and is not shown again
                // for the server update.
                closeLoding();
            }

            @Override
            public void onSuccess(PutObjectResult result) {
                // The server receives the object key, not a URL; the handler in updateUserInfo
                // stores the icon_url the server sends back.
                updateUserInfo("icon_url", objectKey);
                delFile();
            }

            @Override
            public void onFailure(String error) {
                Log.d("Debug-D", "onFailure：" + error);
                closeLoding();
            }
        });
    }

    /**
     * Any caller must show loading first, because the response handler always closes it. Prefs are
     * written only on SUCCESS and only for sex, birth, height, weight and icon_url. A nickname
     * sent with another key would be sent but not stored here.
     */
    public void updateUserInfo(final String key, final String value) {
        ApiClient.getInstance().updateUserInfo(editActivityName, LoginManager.getInstance().getToken(), key, value, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            closeLoding();
            if (resultCode == ResultCode.SUCCESS) {
                if ("sex".equals(key)) {
                    // Stores the value exactly as sent ("1" or "2"), then redraws with the same
                    // mapping initData uses.
                    ProjectContext.prefs.put("sex", value);
                    viewUtils.setText(R.id.sex, TextBuilder.isPrefEqual("sex", "0") ? getResources().getString(R.string.sex_unknown) : (TextBuilder.isPrefEqual("sex", "1") ? getResources().getString(R.string.sex_male) : getResources().getString(R.string.sex_female)));
                } else if ("birth".equals(key)) {
                    ProjectContext.prefs.put("birth", value);
                    TextBuilder.bindPrefText("birth", viewUtils, R.id.birth);
                } else if ("height".equals(key)) {
                    ProjectContext.prefs.put("height", value);
                    viewUtils.setText(R.id.height, LoginManager.getInstance().getPref("height") + "cm");
                } else if ("weight".equals(key)) {
                    ProjectContext.prefs.put("weight", value);
                    viewUtils.setText(R.id.weight, LoginManager.getInstance().getPref("weight") + "kg");
                } else if ("icon_url".equals(key)) {
                    // Takes icon_url from the response map rather than the uploaded object key,
                    // then reloads the avatar from that pref.
                    ProjectContext.prefs.put("icon_url", MapUtils.getString(result.getResultMap(), "icon_url"));
                    ImageLoader.loadHeadImage(this, LoginManager.getInstance().getPref("icon_url"), viewUtils.getView(R.id.headIcon));
                }
            } else {
                // On failure, prefs and views keep their old values and only an error toast is
                // shown.
                ToastUtils.showError(resultCode);
            }
        }));
    }
}

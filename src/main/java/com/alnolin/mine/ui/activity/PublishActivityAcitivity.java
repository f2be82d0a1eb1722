/*
 * Collects the fields of a new activity, checks them and submits them through
 * ApiClient.createActivity, closing with RESULT_OK on success. initData builds three DatePicker
 * dialogs whose callbacks cross-check the sign-up start, sign-up end and activity start times, all
 * held as "yyyy-MM-dd HH:mm" strings, and it also fills the fixed type and cost menus. onClick
 * opens those pickers and menus and runs the submit validation. The cover is picked and then
 * cropped through onActivityResult, uploaded by uploadCover, and previewed by the handler once the
 * upload has set coverUrl. A picker that rejects a time clears its field to "", so submit then
 * reports that field as missing.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.bean.MenuItem2;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.support.OssUploader;
import com.alnolin.commonbase.support.PopupMenu;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.DatePicker;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

// 发布活动
public class PublishActivityAcitivity extends BaseActivity {

    private CommonNavBar navBar;

    private LinearLayout typeLayout, costLayout;

    /**
     * currentTime is the moment initData ran and endTime is 365 days later; endTime is the upper
     * bound of every picker.
     */
    private String currentTime, endTime;
    private DatePicker activityStartPicker, signUpStartPicker, signUpEndPicker;
    /**
     * Set only at submit: 0 when costType is "1", otherwise parsed from costTv; it is sent
     * multiplied by 100 and rounded.
     */
    private float cost;
    /**
     * Each time stays null or "" until a picker accepts a value. coverUrl holds the uploaded
     * object key, not a full address. typeId and costType hold the id of the chosen menu item.
     */
    private String typeId, signUpStartTime, signUpEndTime, activityStartTime, coverUrl, costType;
    /**
     * Starts true, so submit passes the agreement check unless the user toggles it off with
     * agreeIv.
     */
    private boolean agreed = true;
    /**
     * Both lists are filled once in initData and handed to PopupMenu in onClick.
     */
    private List<MenuItem2> typeList = new ArrayList<>();
    private List<MenuItem2> costList = new ArrayList<>();
    @Override
    protected int setContentById() {
        return R.layout.activity_activity_publish;
    }

    @Override
    protected void initData() {
        // Minute resolution matches the pattern that every DateUtils.toMillis call below parses,
        // so all comparisons are made to the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        currentTime = sdf.format(new Date());
        Calendar calendar = Calendar.getInstance();
        // Adding 365 days rolls over into the next year as needed, which gives the pickers their
        // upper bound.
        calendar.add(Calendar.DAY_OF_YEAR, 365);
        endTime = sdf.format(calendar.getTime());
        Log.i("Debug-I", "endData" + endTime);
        // The activity start must be strictly after the sign-up start and no earlier than the
        // sign-up end; equal to the end is allowed. For example, with sign-up closing at 18:00, a
        // choice of 18:00 is kept but 17:59 is rejected. A rejection resets the label, clears the
        // field and returns before storing anything.
        activityStartPicker = new DatePicker(this, "选择时间", time -> {
            if (!TextUtils.isEmpty(signUpStartTime)) {
                if (DateUtils.toMillis(time, "yyyy-MM-dd HH:mm") <= DateUtils.toMillis(signUpStartTime, "yyyy-MM-dd HH:mm")) {
                    ToastUtils.show(ProjectContext.context, "活动开始时间不能小于报名开始时间");
                    viewUtils.setText(R.id.timeTv, "选择时间");
                    activityStartTime = "";
                    return;
                }
            }
            if (!TextUtils.isEmpty(signUpEndTime)) {
                if (DateUtils.toMillis(signUpEndTime, "yyyy-MM-dd HH:mm") > DateUtils.toMillis(time, "yyyy-MM-dd HH:mm")) {
                    ToastUtils.show(ProjectContext.context, "活动时间不能小于报名截止时间");
                    viewUtils.setText(R.id.timeTv, "选择时间");
                    activityStartTime = "";
                    return;
                }
            }

            activityStartTime = time;
            viewUtils.setText(R.id.timeTv, time);
        }, TextUtils.isEmpty(signUpEndTime) ? currentTime : signUpEndTime, endTime);
        // Wheels show date and hour:minute only, with no seconds, weekday or looping, matching the
        // stored pattern.
        activityStartPicker.setShowTime(true);
        activityStartPicker.setShowSecond(false);
        activityStartPicker.setWheelLoop(false);
        activityStartPicker.setShowWeek(false);

        // The sign-up start must be strictly before the activity start and strictly before the
        // sign-up end, whichever of them are set. For example, with the sign-up end at 12:00,
        // choosing 12:00 is rejected.
        signUpStartPicker = new DatePicker(this, "选择时间", time -> {
            if (!TextUtils.isEmpty(activityStartTime)) {
                if (DateUtils.toMillis(activityStartTime, "yyyy-MM-dd HH:mm") <= DateUtils.toMillis(time, "yyyy-MM-dd HH:mm")) {
                    ToastUtils.show(ProjectContext.context, "报名时间不能大于活动开始时间");
                    viewUtils.setText(R.id.signUpTv, "选择时间");
                    signUpStartTime = "";
                    return;
                }
            }
            if (!TextUtils.isEmpty(signUpEndTime)) {
                if (DateUtils.toMillis(signUpEndTime, "yyyy-MM-dd HH:mm") <= DateUtils.toMillis(time, "yyyy-MM-dd HH:mm")) {
                    ToastUtils.show(ProjectContext.context, "报名截止时间不能小于报名开始时间");
                    viewUtils.setText(R.id.signUpTv, "选择时间");
                    signUpStartTime = "";
                    return;
                }
            }
            signUpStartTime = time;
            viewUtils.setText(R.id.signUpTv, time);
        }, currentTime, endTime);
        signUpStartPicker.setShowTime(true);
        signUpStartPicker.setShowSecond(false);
        signUpStartPicker.setWheelLoop(false);
        signUpStartPicker.setShowWeek(false);

        // The sign-up end must be strictly before the activity start and strictly after the
        // sign-up start. For example, an activity at 09:00 rejects an end of 09:00.
        signUpEndPicker = new DatePicker(this, "选择时间", time -> {
            if (!TextUtils.isEmpty(activityStartTime)) {
                if (DateUtils.toMillis(activityStartTime, "yyyy-MM-dd HH:mm") <= DateUtils.toMillis(time, "yyyy-MM-dd HH:mm")) {
                    ToastUtils.show(ProjectContext.context, "报名截止时间不能大于活动开始时间");
                    viewUtils.setText(R.id.signUpEndTv, "选择时间");
                    signUpEndTime = "";
                    return;
                }
            }
            if (!TextUtils.isEmpty(signUpStartTime)) {
                if (DateUtils.toMillis(time, "yyyy-MM-dd HH:mm") <= DateUtils.toMillis(signUpStartTime, "yyyy-MM-dd HH:mm")) {
                    ToastUtils.show(ProjectContext.context, "报名截止时间不能小于报名开始时间");
                    viewUtils.setText(R.id.signUpEndTv, "选择时间");
                    signUpEndTime = "";
                    return;
                }
            }
            signUpEndTime = time;
            viewUtils.setText(R.id.signUpEndTv, time);
        }, TextUtils.isEmpty(signUpStartTime) ? currentTime : signUpStartTime, endTime);
        signUpEndPicker.setShowTime(true);
        signUpEndPicker.setShowSecond(false);
        signUpEndPicker.setWheelLoop(false);
        signUpEndPicker.setShowWeek(false);

        // Ids 1 and 2 are what typeId and costType receive; the cost menu and submit compare
        // costType with "1" and "2".
        MenuItem2 item1 = new MenuItem2();
        item1.setName("线下活动");
        item1.setId(1);
        typeList.add(item1);
        MenuItem2 item2 = new MenuItem2();
        item2.setName("线下课程");
        item2.setId(2);
        typeList.add(item2);
        MenuItem2 free = new MenuItem2();
        free.setName("免费");
        free.setId(1);
        costList.add(free);
        MenuItem2 pay = new MenuItem2();
        pay.setName("付费");
        pay.setId(2);
        costList.add(pay);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("发布活动");

        typeLayout = (LinearLayout) viewUtils.getView(R.id.typeLL);
        /**费用*/
        costLayout = (LinearLayout) viewUtils.getView(R.id.costLL);
    }

    /**
     * Uploads the cropped image at cropPath under a new object key. nextInt(9000) + 1000 gives a
     * four-digit number from 1000 to 9999, which is followed by the current milliseconds and
     * ".jpeg" under "pic/".
     */
    private void uploadCover() {
        showLoding();
        String fileName = "pic/"
                + (new Random().nextInt((9999 - 1000) + 1) + 1000)
                + System.currentTimeMillis()
                + ".jpeg";
        OssService.getInstance().upload(cropPath, fileName, new OssUploader.UploadCallback() {

            @Override
            public void onProgress(int uploadId, long current, long total) {
                closeLoding();
            }

            @Override
            public void onSuccess(PutObjectResult copySource) {

                // This is the only place coverUrl is set, so submit refuses to proceed until an
                // upload has succeeded.
                coverUrl = fileName;
                // Hands the preview work to the handler so the views are touched on the thread
                // that owns them, not on the upload callback's thread.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String error) {
                Log.d("Debug-D", "onFailure：" + error);
                closeLoding();
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * that thread's Looper. It acts only on what 0, which is sent after a successful upload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Decodes the cropped file at cropPath to show it as the cover preview.
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cropPath);
                viewUtils.setImageBitmap(R.id.coverIv, bitmap);
                delFile();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and crops are ignored.
        if (resultCode == RESULT_OK) {
            // Both picking routes call cropImageUri with a 16:9 aspect, 640x360 output and request
            // code 65283, and the result for that code triggers the upload.
            switch (requestCode) {
                case 65281:
                    // A result with no Uri stops here with a toast instead of cropping.
                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    cropImageUri(data.getData(), 16, 9, 640, 360, 65283);
                    break;
                case 65282:
                    // This route crops the photoUri field; data is not read.
                    cropImageUri(photoUri, 16, 9, 640, 360, 65283);
                    break;
                case 65283:
                    uploadCover();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.timeLL) {
            // Each picker opens preselected: the activity picker on the sign-up end or now, and
            // the sign-up end picker on the sign-up start or now.
            activityStartPicker.show(TextUtils.isEmpty(signUpEndTime) ? currentTime : signUpEndTime);
        } else if (view.getId() == R.id.signUpLL) {
            signUpStartPicker.show(
                    currentTime);
        } else if (view.getId() == R.id.signUpEndLL) {
            signUpEndPicker.show(TextUtils.isEmpty(signUpStartTime) ? currentTime : signUpStartTime);
        } else if (view.getId() == R.id.typeLL) {
            viewUtils.setImageResource(R.id.typeIv, R.drawable.icon_type_up);
            // The arrow turns up while the menu is open; both the select callback and the dismiss
            // callback turn it back down.
            PopupMenu.show(this, typeLayout.getLeft(), typeLayout, typeList, typeLayout, (index, tag) -> {
                viewUtils.setImageResource(R.id.typeIv, R.drawable.icon_type_down);
                viewUtils.setText(R.id.typeTv, tag.getName());
                typeId =  tag.getId();
                Log.i("Debug-I", "typeId" + typeId + " Name  " + tag.getName());
            }, () -> viewUtils.setImageResource(R.id.typeIv, R.drawable.icon_type_down));
        }
        else if (view.getId() == R.id.costLL) {
            viewUtils.setImageResource(R.id.costIv, R.drawable.icon_type_up);
            PopupMenu.show(this, costLayout.getLeft(), costLayout, costList, costLayout, (index, tag) -> {
                viewUtils.setImageResource(R.id.costIv, R.drawable.icon_type_down);
                viewUtils.setText(R.id.costTv1, tag.getName());
                // Id "1" hides the amount field and any other id shows it; submit reads costTv
                // only when costType isn't "1".
                costType = tag.getId();
                if ("1".equals(costType)) {
                    viewUtils.setVisible(R.id.costTv, false);
                } else {
                    viewUtils.setVisible(R.id.costTv, true);
                }
            }, () -> viewUtils.setImageResource(R.id.costIv, R.drawable.icon_type_down));

        } else if (view.getId() == R.id.coverIv) {
            // Only the first two ImageSelect entries are offered: index 0 runs systemPhoto and
            // index 1 runs cameraPhoto, with its error shown as a toast.
            String[] items = new String[]{getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
            DialogHelper.getInstance().showListDialog(this, items, index -> {
                if (index == 0) {
                    systemPhoto();
                } else if (index == 1) {
                    cameraPhoto(error -> toast(error.getMessage()));
                }
            });

        } else if (view.getId() == R.id.submitTv) {
            // Checks run in this fixed order, and the first failure shows its toast and stops; the
            // agreement check comes before the cost and cover checks.
            if (TextUtils.isEmpty(viewUtils.getText(R.id.titleTv).toString())) {
                ToastUtils.show(ProjectContext.context, "请输入活动名称");
            } else if (TextUtils.isEmpty(typeId)) {
                ToastUtils.show(ProjectContext.context, "请选择活动类型");
            } else if (TextUtils.isEmpty(signUpStartTime)) {
                ToastUtils.show(ProjectContext.context, "请选择活动报名时间");
            } else if (TextUtils.isEmpty(signUpEndTime)) {
                ToastUtils.show(ProjectContext.context, "请选择报名截止时间");
            } else if (TextUtils.isEmpty(activityStartTime)) {
                ToastUtils.show(ProjectContext.context, "请选择活动时间");
            } else if (!agreed) {
                ToastUtils.show(ProjectContext.context, "请阅读并同意用户协议");
            } else {
                    // cost is zero for free activities (type "1"). Only paid ones (type "2") must
                    // exceed zero.
                    cost = "1".equals(costType) ? 0 : NumberUtils.toFloat(viewUtils.getText(R.id.costTv).toString());
                    // If no cost item was chosen, costType is null: costTv is parsed and this
                    // check is skipped, so any amount, including 0, passes.
                    if ("2".equals(costType)) {
                        if (cost <= 0) {
                            ToastUtils.show(ProjectContext.context, "请输入活动费用");
                            return;
                        }
                    }
                // coverUrl is non-empty only after uploadCover's onSuccess has run.
                if (TextUtils.isEmpty(coverUrl)) {
                    ToastUtils.show(ProjectContext.context, "请上传活动封面");
                } else if (TextUtils.isEmpty(viewUtils.getText(R.id.phoneTv).toString())) {
                    ToastUtils.show(ProjectContext.context, "请输入联系方式");
                } else if (TextUtils.isEmpty(viewUtils.getText(R.id.distanceTv).toString())) {
                    ToastUtils.show(ProjectContext.context, "请输入活动地点");
                } else if (TextUtils.isEmpty(viewUtils.getText(R.id.introTv).toString())) {
                    ToastUtils.show(ProjectContext.context, "请输入活动简介");
                } else if (TextUtils.isEmpty(viewUtils.getText(R.id.detailTv).toString())) {
                    ToastUtils.show(ProjectContext.context, "请输入活动详情");
                } else {
                        // Cost is sent in cents, rounded to the nearest cent, so 12.5 becomes
                        // "1250".
                        ApiClient.getInstance().createActivity("createActivity", viewUtils.getText(R.id.titleTv).toString(), typeId, signUpStartTime, signUpEndTime,
                                activityStartTime, viewUtils.getText(R.id.distanceTv).toString(), Math.round(cost * 100) + "", coverUrl, viewUtils.getText(R.id.introTv).toString(), viewUtils.getText(R.id.detailTv).toString(), viewUtils.getText(R.id.phoneTv).toString(), apiResult -> ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                                    // On success the caller receives RESULT_OK and the screen
                                    // closes; any other code is shown by ToastUtils.showResult and
                                    // the form stays filled for another attempt.
                                    if (resultCode == ResultCode.SUCCESS) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        ToastUtils.showResult(resultCode);
                                    }
                                }));

                }
            }
        } else if (view.getId() == R.id.agreeIv) {
            agreed = !agreed;
            // The checkbox icon is swapped to match the new agreed value.
            viewUtils.setImageResource(R.id.agreeIv, agreed ? R.drawable.icon_deal_y : R.drawable.icon_deal_no);
        } else if (view.getId() == R.id.dealTv) {
            // Opens the user agreement page in BrowserActivity, passing its address under
            // "intent_string" and its title under "intent_int".
            startActivity(new Intent(this, BrowserActivity.class).putExtra("intent_string", "http://wx.sample-club.example/useragreement.html").putExtra("intent_int", "用户协议"));
        }
    }
}

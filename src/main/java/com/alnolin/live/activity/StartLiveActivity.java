/*
 * Lets a user set up a live broadcast, either to start at once or to publish as a scheduled
 * preview, or continue an existing broadcast passed in as a map. initView reads the intent and
 * picks the title and button text. initData then either fills the form from that map or fetches
 * the category list and builds a time picker. A cover goes from album or camera through a crop
 * step to an upload, and a successful upload is handed to a handler that shows the image.
 * Submitting checks agreement, title and, for previews, a time, then either sends a create request
 * or opens the publisher screen and finishes.
 */
package com.alnolin.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.bean.MenuItem2;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.support.OssUploader;
import com.alnolin.commonbase.support.PopupMenu;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.DatePicker;
import com.alnolin.live.R;
import com.alnolin.tlive.push.camera.TCLivePublisherActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class StartLiveActivity extends BaseActivity {

    private CommonNavBar navBar;
    /**
     * Starts empty and is replaced only when the category request succeeds, so the popup has no
     * entries until then; with an intent map the request is never made.
     */
    private List<MenuItem2> typeList = new ArrayList<>();
    private LinearLayout typeLayout;
    /**
     * Comes from the map or from a popup choice, and is sent both in the create request and as the
     * "user_location" extra; it stays null if neither sets it.
     */
    private String typeId;
    /**
     * Holds the storage key of the last successful upload, not a local path; it stays null until
     * an upload succeeds, even when the map supplies a cover_pic.
     */
    private String coverPath;
    private boolean landscape;//横竖屏
    private String startTime, endTime;//开始时间，结束时间
    private DatePicker timePicker;
    /**
     * Stays null until the picker reports a choice, and a preview cannot be submitted without it.
     */
    private String selectedTime;//选择的时间
    /**
     * Starts true; the agreeIv click toggles it, and submit is refused while it is false.
     */
    private boolean agreed = true;
    /**
     * When non-null the screen works on an existing broadcast: the category is fixed, the fields
     * are prefilled and liveType stays 0.
     */
    private HashMap<String, Object> bean;
    /**
     * Read from the intent with a default of 1 only when bean is null; with a bean it stays 0,
     * which sends submit down the start-now branch.
     */
    private int liveType;   //1.马上开始、 2. 发布预告
    private String intentString;


    @Override
    protected void initView() {
        // Both extras are read first because the branch below and all of initData depend on
        // whether the map is present.
        bean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        intentString = getIntent().getStringExtra("intent_string");

        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        typeLayout = (LinearLayout) viewUtils.getView(R.id.typeLL);
        if (bean != null) {
            navBar.setTitle("马上开始");
            viewUtils.setText(R.id.submitTv, "开始");
        } else {
            liveType = getIntent().getIntExtra("intent_int", 1);
            navBar.setTitle(liveType == 2 ? "发布预告" : "马上开始");
            viewUtils.setVisible(R.id.timeLayout, liveType == 2);
            viewUtils.setText(R.id.submitTv, liveType == 2 ? "发布" : "开始");
        }
    }

    @Override
    protected void initData() {
        if (bean != null) {
            // Making the category row unclickable keeps the category taken from the map fixed.
            typeLayout.setClickable(false);
            viewUtils.setText(R.id.typeTv, MapUtils.getString(bean, "dstype_name"));
            viewUtils.setText(R.id.titleTv, MapUtils.getString(bean, "title"));
            typeId = MapUtils.getString(bean, "dstype_id");
            // Only the string "1" means landscape; any other value, including a missing one, gives
            // portrait.
            landscape = "1".equals(MapUtils.getString(bean, "orientation"));
            ImageLoader.loadDefaultImage(this, MapUtils.getString(bean, "cover_pic"), (ImageView) viewUtils.getView(R.id.coverIv));
            viewUtils.setImageResource(R.id.landscapeIv, landscape ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
        } else {
            // The result arrives asynchronously; if it fails, the screen closes, since no category
            // could be chosen.
            ApiClient.getInstance().request("dstypeList", "https://api.fitness.example/app/broadcast/dstypeList", new HashMap<>(), result -> {
                ApiClient.getInstance().checkResult(result, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        typeList = MapUtils.getList(result.getResultMap(), "dstypelist", MenuItem2.class);
                    } else {
                        ToastUtils.showError(resultCode);
                        finish();
                    }
                });
            });
            // The picker bounds run from now to 30 days later, both formatted as "yyyy-MM-dd
            // HH:mm" in the same pattern the chosen time is later sent in.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            startTime = format.format(new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 30);
            endTime = format.format(calendar.getTime());
            Log.i("Debug-I", "endData" + endTime);
            // The callback stores the chosen string for submit and shows it in timeTv.
            timePicker = new DatePicker(this, "选择时间", time -> {
                selectedTime = time;
                viewUtils.setText(R.id.timeTv, time);
            }, startTime, endTime);
            timePicker.setShowTime(true);
            timePicker.setWheelLoop(false);
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_start_live;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Album and camera both go to a crop with request code
        // 65283, and only that crop result starts the upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 65281:// 相册
                    if (null != data.getData()) {
                        cropImageUri(data.getData(), 16, 9, 640, 360,
                                65283);
                    } else {
                        toast(getString(R.string.Picture_select_failure));
                    }
                    break;
                case 65282:// 拍照
                    cropImageUri(photoUri, 16, 9, 640, 360,
                            65283);
                    break;
                case 65283:// 裁图返回
                    uploadCover();
                    break;
            }
        }
    }

    /**
     * Builds the key "pic/" + a random number + the current millis + ".jpeg"; nextInt(9000)+1000
     * gives 1000–9999, so the prefix is always four digits. For example, random 1234 and millis
     * 5000 give "pic/12345000.jpeg".
     */
    private void uploadCover() {
        showLoding();
        int randInt = new Random().nextInt(9000) + 1000;
        String ossIcon = "pic/" + (randInt + "" + System.currentTimeMillis()) + ".jpeg";
        OssService.getInstance().upload(cropPath, ossIcon, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(int i, long l, long l1) {
                closeLoding();

            }

            @Override
            public void onSuccess(PutObjectResult putObjectRequest) {
                // The key is stored only on success, so a failed upload leaves any previous
                // coverPath in place.
                coverPath = ossIcon;
                // The message passes the view update to the handler, which was created with this
                // activity on its main thread.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(String s) {
                Log.d("Debug-D", "onFailure：" + s);
                closeLoding();
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The cropped file is decoded before delFile is called, so the bitmap is read
                // while cropPath is still in use.
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cropPath);
                viewUtils.setImageBitmap(R.id.coverIv, bitmap);
                delFile();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.timeLL) {
            // timePicker is built only when no map was given; the picker opens at startTime.
            timePicker.show(startTime);
        } else if (v.getId() == R.id.typeLL) {
            viewUtils.setImageResource(R.id.typeIv, R.drawable.icon_type_up);
            // The popup is anchored to the category row. The arrow points up while the popup is
            // open and is turned back down by both the select and the dismiss callbacks.
            PopupMenu.show(this, typeLayout.getLeft(), typeLayout, typeList, typeLayout, (index2, button) -> {
                viewUtils.setImageResource(R.id.typeIv, R.drawable.icon_type_down);
                viewUtils.setText(R.id.typeTv, button.getName());
                typeId = button.getId();
                Log.i("Debug-I", "typeId" + typeId + " Name  " + button.getName());
            }, () -> {
                viewUtils.setImageResource(R.id.typeIv, R.drawable.icon_type_down);
            });

        } else if (v.getId() == R.id.coverIv) {
            // Only the first two ImageSelect entries are offered: index 0 opens the album and
            // index 1 the camera.
            String[] pictures = {getResources().getStringArray(R.array.ImageSelect)[0],
                    getResources().getStringArray(R.array.ImageSelect)[1]};
            DialogHelper.getInstance().showListDialog(this, pictures, (com.ralrolor.projectframe.callback.ValueCallback<Integer>) integer -> {
                if (integer == 0) {
                    systemPhoto();

                } else if (integer == 1) {
                    cameraPhoto(error -> toast(error.getMessage()));
                }
            });
        } else if (v.getId() == R.id.submitTv) {
            // Checks run in order: agreement first, then a non-empty title, then a chosen time for
            // previews only.
            if (!agreed) {
                ToastUtils.show(ProjectContext.appContext, "请阅读并同意用户协议");

            } else if (TextUtils.isEmpty(viewUtils.getText(R.id.titleTv).toString())) {
                ToastUtils.show(ProjectContext.appContext, "请输入直播标题");
            } else {
                if (liveType == 2 && TextUtils.isEmpty(selectedTime)) {
                    ToastUtils.show(ProjectContext.appContext, "请选择时间");
                    return;
                }
                if (liveType == 2) {
                    // The create call sends type 2, the chosen time, the title, the cover key, an
                    // empty string, "1"/"0" for orientation, intentString and typeId. The screen
                    // closes only on success, so after an error toast the user can retry.
                    ApiClient.getInstance().submitBroadcast("createBroadcast",2,selectedTime, viewUtils.getText(R.id.titleTv).toString(),coverPath,"",landscape?"1":"0", intentString, typeId, result -> {
                        ApiClient.getInstance().checkResult(result, resultCode -> {
                            if (resultCode == ResultCode.SUCCESS) {
                                ToastUtils.show(ProjectContext.appContext, "创建直播预告成功...");
                                finish();
                            } else {
                                ToastUtils.showError(resultCode);
                            }
                        });
                    });
                } else {    //马上开始
                    // Passes login preferences and the form values to the publisher; file_id is
                    // added only for an existing broadcast. finish() keeps this form off the back
                    // stack.
                    Intent intent = new Intent(this, TCLivePublisherActivity.class);
                    intent.putExtra("user_id", LoginManager.getInstance().getPref("user_id"));//用户
                    intent.putExtra("room_title", viewUtils.getText(R.id.titleTv).toString());//房间标选
                    intent.putExtra("user_nick", LoginManager.getInstance().getPref("username")); //用户名称
                    intent.putExtra("user_headpic", LoginManager.getInstance().getPref("icon_url"));
                    intent.putExtra("play_type", landscape);//横竖屏
                    if(bean!=null){
                        intent.putExtra("file_id", MapUtils.getString(bean,"stream_id"));//直播流id

                    }
                        intent.putExtra("cover_pic", coverPath);//封面
                        intent.putExtra("intent_string",intentString);
                        intent.putExtra("user_location", typeId);//直播类型
                        startActivity(intent);
                        finish();
                }
            }
        } else if (v.getId() == R.id.landscapeIv) {
            // Only flips the flag and its icon; the value is read at submit time.
            landscape = !landscape;
            viewUtils.setImageResource(R.id.landscapeIv, landscape ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
        } else if (v.getId() == R.id.agreeIv) {
            agreed = !agreed;
            viewUtils.setImageResource(R.id.agreeIv, agreed ? R.drawable.icon_deal_y : R.drawable.icon_deal_no);
        } else if (v.getId() == R.id.dealTv) {
            // The agreement page gets its title through the "intent_int" extra, passed here as a
            // string.
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.fitness.example/useragreement.html")
                    .putExtra("intent_int", "用户协议"));
        }
    }

}

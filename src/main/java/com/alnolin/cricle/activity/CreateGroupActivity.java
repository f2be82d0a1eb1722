/*
 * Lets the user fill in a group application. initData loads the group types that feed the type
 * popup. The picture flow runs from a pick or camera result through a crop to an object-storage
 * upload, whose key becomes picUrl. onClick toggles the verify and agreement flags. Submitting
 * checks agreement, name and type in that order, then sends the application; on success it hands
 * the server's result map and the chosen type name to GroupStateActivity and closes.
 */
package com.alnolin.cricle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.text.TextBuilder;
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
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CreateGroupActivity extends BaseActivity {

    private View typeLayout;
    /**
     * Filled once by initData from the server and shown by the type popup; it stays empty if that
     * request fails.
     */
    private List<MenuItem2> groupTypes = new ArrayList<>();
    private CommonNavBar navBar;
    /**
     * Both flags start true, so a fresh form counts as verify-on and agreed; onClick flips them
     * and swaps their icons.
     */
    private boolean needVerify = true;
    private boolean agreed = true;
    /**
     * typeId is what the submit check requires for the type; typeName is only forwarded to the
     * status screen.
     */
    private String typeId;
    private String typeName;
    /**
     * Storage object key of the uploaded cover; it stays null unless an upload succeeded, and it
     * is sent as is on submit.
     */
    private String picUrl;

    @Override
    protected int setContentById() {
        return R.layout.activity_create_group;
    }

    private void uploadPic() {
        showLoding();
        // nextInt(9000) gives 0 to 8999, so the prefix is a four-digit 1000 to 9999; a draw of 234
        // gives pic/1234, then the current milliseconds, then .jpeg.
        final String objectKey = "pic/" + (new Random().nextInt(9000) + 1000) + System.currentTimeMillis() + ".jpeg";
        Log.i("Debug-I", "url:" + objectKey);
        OssService.getInstance().upload(cropPath, objectKey, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(PutObjectResult putObjectResult) {
                Log.d("Debug-D", "PutObjectResult：onSucc");
                closeLoding();
                // The object key, not a full URL, is what submit later sends as the picture.
                picUrl = objectKey;
                // The preview update goes through uploadHandler so it runs on the looper of the
                // thread that created the activity, not inside the upload callback.
                uploadHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int percent, long current, long total) {

            }

            @Override
            public void onFailure(String message) {
                Log.d("Debug-D", "onFailure：" + message);
                // On failure only the loading state is cleared; picUrl keeps whatever it held
                // before.
                closeLoding();
            }
        });
    }

    Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // The preview decodes the cropped file before delFile runs, so these two calls
                // must stay in this order.
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cropPath);
                viewUtils.setImageBitmap(R.id.reverceIv, bitmap);
                delFile();
            }
        }
    };

    @Override
    protected void initData() {
        showLoding();
        ApiClient.getInstance().request("chatroomType", "https://api.groupapp.example/app/group/chatroomType", new HashMap<>(), result -> {
            ApiClient.getInstance().handleResult(result, code -> {
                closeLoding();
                if (code == ResultCode.SUCCESS) {
                    // Each entry is a map: ctype_id is parsed to a number for the item id and
                    // type_name becomes its label.
                    List chatroomTypes = MapUtils.getList(result.getResultMap(), "chatroomTypes");
                    for (int i = 0; i < chatroomTypes.size(); i++) {
                        MenuItem2 item2 = new MenuItem2();
                        item2.setId(NumberUtils.parseInt(MapUtils.getString((Map) chatroomTypes.get(i), "ctype_id")));
                        item2.setName(MapUtils.getString((Map) chatroomTypes.get(i), "type_name"));
                        groupTypes.add(item2);
                    }
                } else {
                    // A failed type load closes the screen, because submit needs a typeId that can
                    // only come from these types.
                    ToastUtils.show(code);
                    finish();
                }
            });
        });
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.Common_NavBar);
        navBar.setTitle("建群申请");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        typeLayout = viewUtils.findView(R.id.typeLL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results go on; a cancelled pick, photo or crop ends here.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // The image at photoUri and a picked image from data both go to a 1:1, 300 by 300
                // crop, whose request code 65283 returns to the last case.
                case 65282:
                    cropImageUri(photoUri, 1, 1, 300, 300, 65283);
                    break;
                case 65281:
                    // A pick result with no uri shows a toast and stops before any crop.
                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    cropImageUri(data.getData(), 1, 1, 300, 300, 65283);
                    break;

                case 65283:
                    //上传图片
                    uploadPic();
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reverceIv) {
            // Offers the first two entries of the ImageSelect array: index 0 calls systemPhoto,
            // index 1 calls cameraPhoto and toasts any error it reports.
            String[] methodJtem = {getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
            DialogHelper.getInstance().showListDialog(this, methodJtem, index -> {
                if (index == 0) {
                    systemPhoto();
                } else if (index == 1) {
                    cameraPhoto(throwable -> toast(throwable.getMessage()));
                }
            });
        } else if (v.getId() == R.id.typeTv) {
            // The arrow icon points up while the popup is open and goes back down both on a
            // selection and on dismiss.
            viewUtils.setImageRes(R.id.typeIv, R.drawable.icon_type_up);
            PopupMenu.show(this, typeLayout.getLeft(), typeLayout, groupTypes, typeLayout, (index, typeItem) -> {
                viewUtils.setImageRes(R.id.typeIv, R.drawable.icon_type_down);
                viewUtils.setText(R.id.typeTv, typeItem.getName());
                typeName = typeItem.getName();
                typeId = typeItem.getId();
                Log.i("Debug-I", TextBuilder.start("typeId").append(typeId).append(" Name  ").append(typeItem.getName()).toString());
            }, () -> viewUtils.setImageRes(R.id.typeIv, R.drawable.icon_type_down));
        } else if (v.getId() == R.id.submitTv) {
            // Checks run in this order and stop at the first failure, each with its own toast; the
            // picture and the introduction are not required.
            if (!agreed) {
                ToastUtils.show(ProjectContext.appContext, "请阅读并同意用户协议");
            } else if (TextBuilder.isEmptyText(viewUtils, R.id.nameTv)) {
                ToastUtils.show(ProjectContext.appContext, "请输入群组名称");
            } else if (TextUtils.isEmpty(typeId)) {
                ToastUtils.show(ProjectContext.appContext, "请选择群组类型");
            } else {
                ApiClient.getInstance().applyChatroom("applyChatroom", viewUtils.getText(R.id.nameTv).toString(), picUrl, typeId,
                        viewUtils.getText(R.id.introduceTv).toString(), !needVerify ? 1 : 0, result -> {
                            ApiClient.getInstance().handleResult(result, code -> {
                                if (code == ResultCode.SUCCESS) {
                                    // GroupStateActivity reads the result map under intent_bean
                                    // and the type name under intent_string.
                                    startActivity(new Intent(this, GroupStateActivity.class)
                                            .putExtra("intent_bean", result.getResultMap())
                                            .putExtra("intent_string", typeName));
                                    finish();
                                } else {
                                    ToastUtils.show(code);
                                }
                            });
                        });
            }
        } else if (v.getId() == R.id.verifyTv) {
            needVerify = !needVerify;
            viewUtils.setImageRes(R.id.verifyTv, needVerify ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
        } else if (v.getId() == R.id.agreeIv) {
            agreed = !agreed;
            viewUtils.setImageRes(R.id.agreeIv, agreed ? R.drawable.icon_deal_y : R.drawable.icon_deal_no);
        } else if (v.getId() == R.id.dealTv) {
            // Opens the agreement page in BrowserActivity, passing its title as a string under
            // intent_int.
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.groupapp.example/useragreement.html")
                    .putExtra("intent_int", "用户协议"));
        }
    }
}

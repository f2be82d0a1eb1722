/*
 * Shows and edits the settings of one chat group. On load it fetches the group detail from the app
 * API and the current user's own group record from the IM SDK, fills the page, and keeps the
 * fetched values in fields that later clicks read. Renaming, editing the introduction and changing
 * the cover open only when isAdmin is set by that detail response, the join-verification row is
 * shown only to admins, and the exit button only to non-admins. Edits made in the separate edit
 * screen come back through onActivityResult, while a cover change goes from picking an image to
 * cropping it and then to uploadCover. Each ApiClient callback checks isFinishing before touching
 * views.
 */
package com.jw.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.support.OssUploader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.Random;

/**
 * 功能描述：群设置页面
 */

public class GroupProfileActivity extends BaseActivity {
    private CommonNavBar navBar;
    /**
     * IM group identifier taken from the "identify" extra; it keys the API and IM SDK calls on
     * this page.
     */
    private String groupId;
    private String roomName;
    private String nameCard;
    private String introduction;
    private String coverPic;
    private String userId;
    /**
     * isAdmin is true when isadmin is "1"; freeEntry is true when the server's free_entry is "0",
     * and the verify toggle writes it back with the same inverse mapping.
     */
    private boolean isAdmin, freeEntry;
    private boolean receiveNotice;
    /**
     * Server-side chatroom id, separate from groupId; it goes into the share link and is passed to
     * the QR code page.
     */
    private String chatroomId;

    @Override
    protected int setContentById() {
        return R.layout.activity_group_profile;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setWhiteBarWithIcons(R.drawable.select_common_return_black, R.drawable.icon_state_share,"群信息");
        // The right button shares a link built from chatroomId and the stored user_id; roomName,
        // coverPic and chatroomId are filled by the detail response in initData, so they are still
        // null if tapped before it arrives.
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }else if (button == CommonNavBar.NavBarButton.RIGHT_FIRST){
                ShareManager.getInstance().showSharePopup(this,false,"示例健身",roomName,coverPic, "https://share.example/#/circle/chatroom/"+chatroomId+"?fuid="+ LoginManager.getInstance().getPref("user_id"));
                Log.i("Debug-I","ShareControl  "+"/#/circle/chatroom/"+chatroomId+"?fuid="+ LoginManager.getInstance().getPref("user_id"));
            }
        });
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("identify");
        // The detail response's result map supplies every value shown on the page; a failure code
        // shows the result toast and closes the page.
        ApiClient.getInstance().chatroomDetail("chatroomDetail", groupId, "", response -> ApiClient.getInstance().handleResult(response, code -> {
            // Skips view updates when the response arrives after the page has started closing.
            if (isFinishing()) {
                return;
            }
            if (code == ResultCode.SUCCESS) {
                userId = MapUtils.getString(response.getResultMap(), "user_id");
                roomName = MapUtils.getString(response.getResultMap(), "room_name");
                introduction = MapUtils.getString(response.getResultMap(), "introduction");
                viewUtils.setText(R.id.name, roomName);
                viewUtils.setText(R.id.type, MapUtils.getString(response.getResultMap(), "type_name"));
                viewUtils.setText(R.id.num, MapUtils.getString(response.getResultMap(), "people_count"));
                coverPic = MapUtils.getString(response.getResultMap(), "cover_pic");
                isAdmin = MapUtils.getString(response.getResultMap(), "isadmin").equals("1");
                freeEntry = MapUtils.getString(response.getResultMap(), "free_entry").equals("0");
                receiveNotice = MapUtils.getString(response.getResultMap(), "receive_notice").equals("1");
                chatroomId = MapUtils.getString(response.getResultMap(), "chatroom_id");
                viewUtils.setImage(R.id.verifyTv, freeEntry ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                // Verification row for admins, exit button for everyone else.
                viewUtils.setVisible(R.id.verifyLayout, isAdmin);
                viewUtils.setVisible(R.id.delTv, !isAdmin);
                ImageLoader.loadHeadImage(this, MapUtils.getString(response.getResultMap(), "cover_pic"), (ImageView) viewUtils.getView(R.id.headIcon));
                viewUtils.setVisible(R.id.headIv, isAdmin);
                viewUtils.setVisible(R.id.nameIv, isAdmin);
                viewUtils.setImage(R.id.notifyTv, receiveNotice ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
            } else {
                ToastUtils.showResult(code);
                finish();
            }
        }));
        // Runs in parallel with the detail request; only the user's name card is read from the
        // returned self info, and an error leaves userNameTv as it was.
        TIMGroupManagerExt.getInstance().getSelfInfo(groupId, new TIMValueCallBack() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(Object result) {
                TIMGroupSelfInfo info = (TIMGroupSelfInfo) result;
                nameCard = info.getNameCard();
                viewUtils.setText(R.id.userNameTv, nameCard);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the edit screen opened in onClick: 100 carries the new group name, 200 the
        // new introduction and 300 the new name card, each in the intent_string extra and applied
        // only on RESULT_OK with data.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    roomName = data.getStringExtra("intent_string");
                    Log.i("Debug-I","data  "+roomName);
                    viewUtils.setText(R.id.name, roomName);
                }
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Log.i("Debug-I","data  "+data.getStringExtra("intent_string"));
                    // The introduction is not displayed on this page, so only the field changes;
                    // it is what the next edit or the intro page receives.
                    introduction = data.getStringExtra("intent_string");
                }
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Log.i("Debug-I","data  "+data.getStringExtra("intent_string"));
                    nameCard = data.getStringExtra("intent_string");
                    viewUtils.setText(R.id.userNameTv, nameCard);
                }
            }
        } else {
            // All other request codes belong to the cover-picture flow and are ignored unless
            // RESULT_OK.
            if (resultCode != RESULT_OK) {
                return;
            }
            switch (requestCode) {
                // A result carrying an image URI is sent on to cropping; without a URI the pick is
                // reported as failed.
                case 65281:
                    if (data == null || data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }
                    cropImageUri(data.getData(), 1, 1, 300, 300, 65283);
                    break;
                case 65282:
                    // This path crops photoUri rather than a URI from the result.
                    cropImageUri(photoUri, 1, 1, 300, 300, 65283);
                    break;
                // 65283 is the code passed as the last cropImageUri argument above, so this is the
                // crop finishing and the image at cropPath is uploaded.
                case 65283:
                    uploadCover();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {

        // EditActivity is looked up by class name, so this class has no compile-time reference to
        // it; if it is not on the classpath the tap only prints the stack trace.
        if (view.getId() == R.id.name) {
            if (isAdmin) {
                try {
                    Intent intent = new Intent(this, Class.forName("com.alnolin.mine.ui.activity.EditActivity"));
                    intent.putExtra("TITLE", "修改群名称");
                    intent.putExtra("TEXT_HINT", "请输入群名称");
                    intent.putExtra("TEXT_FULL", roomName);
                    intent.putExtra("intent_int", 1);
                    intent.putExtra("intent_string", groupId);
                    startActivityForResult(intent, 100);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.introduction) {
            if (isAdmin) {
                try {
                    Intent intent = new Intent(this, Class.forName("com.alnolin.mine.ui.activity.EditActivity"));
                    intent.putExtra("TITLE", "修改群简介");
                    intent.putExtra("TEXT_HINT", "请输入群简介");
                    intent.putExtra("TEXT_FULL", introduction);
                    intent.putExtra("intent_int", 5);
                    intent.putExtra("intent_string", groupId);
                    startActivityForResult(intent, 200);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-admins get a read-only view of the introduction.
                Intent intent = new Intent(this, GroupIntroActivity.class);
                intent.putExtra("intent_string", introduction);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.num) {
            // The member list receives the group id, freeEntry, the detail's user_id and isAdmin,
            // under the same keys as the add-member page below.
            Intent intent = new Intent(this, GroupMemberActivity.class);
            intent.putExtra("intent_string", groupId);
            intent.putExtra("intent_int", freeEntry);
            intent.putExtra("intent_bean", userId);
            intent.putExtra("intent_boolean", isAdmin);
            startActivity(intent);
        } else if (view.getId() == R.id.qr) {
            Intent intent = new Intent(this, GroupQRCodeActivity.class);
            // GroupQRCodeActivity reads all three as strings: chatroomId, then roomName under
            // "intent_int" and coverPic under "intent_bean".
            intent.putExtra("intent_string", chatroomId);
            intent.putExtra("intent_int", roomName);
            intent.putExtra("intent_bean", coverPic);
            startActivity(intent);
        } else if (view.getId() == R.id.delTv) {
            // Only the dialog's right button removes the current user (stored user_id) from the
            // chatroom; on success RESULT_OK is set for the opening screen before the page closes.
            DialogHelper.getInstance().showMessageDialog(this, "确定要退出该群组吗？", "取消", "确定", action -> { if (action == DialogHelper.ButtonAction.RIGHT) ApiClient.getInstance().deleteChatroomMember("deleteChatroomMember", groupId, LoginManager.getInstance().getPref("user_id"), response -> {
                if (isFinishing()) {
                    return;
                }
                ApiClient.getInstance().handleResult(response, result -> {
                    if (result == ResultCode.SUCCESS) {
                        ToastUtils.showToast(ProjectContext.context, "您已退出群组"); setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.showResult(result);
                    }
                });
            }); });
        } else if (view.getId() == R.id.verifyTv) {
            // Optimistic toggle: freeEntry flips before the request, is sent inverted (true sends
            // "0"), and flips back if the server rejects it. Example: free_entry "0" gives
            // freeEntry true; a tap makes it false and sends "1".
            freeEntry = !freeEntry;
            showLoding();
            ApiClient.getInstance().modifyChatroomInfo("modifyChatroomInfo", groupId, "free_entry", freeEntry ? "0" : "1", response -> ApiClient.getInstance().handleResult(response, code -> {
                if (isFinishing()) {
                    return;
                }
                closeLoding();
                if (code == ResultCode.SUCCESS) {
                    viewUtils.setImage(R.id.verifyTv, freeEntry ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                } else {
                    // Restores the value the server still holds; the icon was not changed before
                    // the request, so it needs no reset.
                    freeEntry = !freeEntry;
                    String msg = CommonUtils.isChineseLocale() ? code.getMessage() : code.getMessageEn();
                    ToastUtils.showToast(ProjectContext.context,msg);
                }
            }));
        } else if (view.getId() == R.id.userNameTv) {
            // Name card editing is open to every member, unlike the admin-only edits above.
            try {
                Intent intent = new Intent(this, Class.forName("com.alnolin.mine.ui.activity.EditActivity"));
                intent.putExtra("TITLE", "修改群名片");
                intent.putExtra("TEXT_HINT", "请输入群名片");
                intent.putExtra("TEXT_FULL", nameCard);
                intent.putExtra("intent_int", 1);
                intent.putExtra("intent_string", groupId);
                startActivityForResult(intent, 300);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.headLayout) {
            if (isAdmin) {
                // Offers the first two entries of the ImageSelect array; position 0 calls
                // systemPhoto and position 1 calls cameraPhoto, whose error is shown as a toast.
                final String[] items = new String[]{getResources().getStringArray(R.array.ImageSelect)[0], getResources().getStringArray(R.array.ImageSelect)[1]};
                DialogHelper.getInstance().showListDialog(this, items, (ValueCallback<Integer>) position -> {
                    if (position == 0) {
                        systemPhoto();
                    } else if (position == 1) {
                        cameraPhoto(error -> toast(error.getMessage()));
                    }
                });
            }
        }else if (view.getId() == R.id.notifyTv){
            showLoding();
            // Unlike the verify toggle, receiveNotice flips only after success; the request sends
            // the opposite of the current value (true sends "0").
            ApiClient.getInstance().modifyMemberInfo("editMemberInfo", groupId, "receive_notice",receiveNotice ? "0" : "1" , response -> ApiClient.getInstance().handleResult(response, code -> {
                if (isFinishing()) {
                    return;
                }
                closeLoding();
                if (code == ResultCode.SUCCESS) {
                    receiveNotice = !receiveNotice;
                    viewUtils.setImage(R.id.notifyTv, receiveNotice ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                } else {
                    String msg = CommonUtils.isChineseLocale() ? code.getMessage() : code.getMessageEn();
                    ToastUtils.showToast(ProjectContext.context,msg);
                }
            }));
        }else if (view.getId() == R.id.addTv){
            Intent intent = new Intent(this, GroupAddMemberActivity.class);
            intent.putExtra("intent_string", groupId);
            intent.putExtra("intent_int", freeEntry);
            intent.putExtra("intent_bean", userId);
            intent.putExtra("intent_boolean", isAdmin);
            startActivity(intent);
        }
    }


    // Uploads the cropped image and saves it as the group cover
    private void uploadCover() {
        // The loader stays up through both the upload and the cover_pic update; it closes when the
        // API update returns or the upload fails.
        showLoding();
        Random random = new Random();
        // The object key joins a random number from 1000 to 9999 (nextInt(9000) gives 0 to 8999,
        // plus 1000) with the current millisecond time, e.g. 4321 and the current time give
        // "pic/4321" followed by the millisecond digits and ".jpeg".
        String url = "pic/" + (random.nextInt(9000) + 1000) + System.currentTimeMillis() + ".jpeg";
        Log.i("Debug-I","url:"+url);
        OssService.getInstance().upload(cropPath, url, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(PutObjectResult result) {
                Log.d("Debug-D", "PutObjectResult：onSucc");
                // Saves the same relative key used for the upload as the chatroom's cover_pic.
                ApiClient.getInstance().modifyChatroomInfo("cover_pic", groupId, "cover_pic", url, response -> ApiClient.getInstance().handleResult(response, code -> {
                    if (isFinishing()) {
                        return;
                    }
                    closeLoding();
                    if (code == ResultCode.SUCCESS) {
                        // The header shows the local cropped file decoded from cropPath rather
                        // than reloading the cover from the server.
                        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cropPath);
                        viewUtils.setImageBitmap(R.id.headIcon, bitmap);
                    } else {
                        ToastUtils.showResult(code);
                    }
                }));
            }

            @Override
            public void onFailure(String error) {
                // Upload failure only logs and hides the loader; the cover is left as it was.
                Log.d("Debug-D", "onFailure：" + error);
                closeLoding();

            }

            @Override
            public void onProgress(int progress, long current, long max) {
            }
        });
    }
}

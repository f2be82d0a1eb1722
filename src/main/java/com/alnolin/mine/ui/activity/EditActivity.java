/*
 * Edits one piece of text passed in by the launching screen and saves it to the server when the
 * nav bar's right text is tapped. initView reads the title, hint, current text, room id and
 * minimum line count from the launching Intent. The title alone decides which update request Save
 * sends: the user's nickname, a chat room's name or introduction, or the user's member name in
 * that room. Each response goes through handleResult. On success the screen finishes with
 * RESULT_OK; on failure it stays open and shows the server message.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * @description 编辑文本（昵称、群名称、群简介、群名片）
 */
public class EditActivity extends BaseActivity {

    public static final String TAG = EditActivity.class.getName();
    private CommonNavBar navBar;
    private EditText editText;
    private String roomId;
    /**
     * These defaults are replaced in initView by the Intent extras, which are null when absent.
     */
    private String title = "";
    private String hint = "";
    private String fullText = "";
    /**
     * Minimum visible rows of the edit box; the intent_int extra overrides it and falls back to 1.
     */
    private int minLines = 1;

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected int setContentById() {
        return R.layout.activity_edit;
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
    }

    @Override
    protected void initView() {
        // Extras are read before the views are set up because minLines, title and fullText are
        // applied to those views below.
        title = getIntent().getStringExtra("TITLE");
        hint = getIntent().getStringExtra("TEXT_HINT");
        fullText = getIntent().getStringExtra("TEXT_FULL");
        roomId = getIntent().getStringExtra("intent_string");
        minLines = getIntent().getIntExtra("intent_int", 1);

        navBar = viewUtils.getView(R.id.NavBar);
        editText = viewUtils.getView(R.id.editTv);
        editText.setMinLines(minLines);
        navBar.setWhiteBarWithLeftIcon(R.drawable.select_common_return_black, getString(R.string.save), "");
        navBar.setRightTextColor(R.color.blue);

        navBar.setOnNavBarClick(navBarButton -> {
            if (navBarButton == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();

            } else if (navBarButton == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                // Reads the box content at tap time, so the field now holds the edited text rather
                // than the text passed in.
                fullText = viewUtils.getText(R.id.editTv).toString();
                // Empty input is rejected with a toast and no request is sent; the screen stays
                // open.
                if (TextUtils.isEmpty(fullText)) {
                    String errorMsg = getString(R.string.EditActivity_text1);
                    ToastUtils.showToast(ProjectContext.appContext, errorMsg);
                    return;
                }

                // Snapshot of the text for the callbacks, so the value sent, stored and returned
                // is the same even if fullText changes before the response arrives.
                String finalFullText = fullText;
                // The nickname case is matched against a string resource, and the three room cases
                // against fixed literal titles; a title that matches none of them makes Save do
                // nothing.
                if (getString(R.string.nick).equals(title)) {
                    ApiClient.getInstance().updateUserInfo(TAG, LoginManager.getInstance().getToken(), "username", finalFullText, result ->
                            ApiClient.getInstance().handleResult(result, resultCode -> {
                                if (resultCode == ResultCode.SUCCESS) {
                                    // The new name is cached under username in preferences, and
                                    // the caller gets RESULT_OK with no data, unlike the room
                                    // cases, which return the text.
                                    ProjectContext.preferences.putString("username", finalFullText);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // Message language follows the device locale: a Chinese locale
                                    // uses getMessage, and any other locale uses getMessageEn.
                                    String error = CommonUtils.isChineseLocale() ? resultCode.getMessage() : resultCode.getMessageEn();
                                    ToastUtils.showToast(ProjectContext.appContext, error);
                                }
                            }));

                } else if ("修改群名称".equals(title)) {
                    ApiClient.getInstance().modifyChatroomInfo(TAG, roomId, "room_name", finalFullText, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {

                            Intent intent = new Intent();
                            // The caller reads the saved text back from the intent_string extra of
                            // the result.
                            intent.putExtra("intent_string", finalFullText);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            String error = CommonUtils.isChineseLocale() ? resultCode.getMessage() : resultCode.getMessageEn();
                            ToastUtils.showToast(ProjectContext.appContext, error);
                        }
                    }));

                } else if ("修改群简介".equals(title)) {
                    ApiClient.getInstance().modifyChatroomInfo(TAG, roomId, "introduction", finalFullText, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {

                            Intent intent = new Intent();
                            intent.putExtra("intent_string", finalFullText);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            String error = CommonUtils.isChineseLocale() ? resultCode.getMessage() : resultCode.getMessageEn();
                            ToastUtils.showToast(ProjectContext.appContext, error);
                        }
                    }));

                } else if ("修改群名片".equals(title)) {
                    ApiClient.getInstance().editMemberName(TAG, roomId, finalFullText, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {

                            Intent intent = new Intent();
                            intent.putExtra("intent_string", finalFullText);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            String error = CommonUtils.isChineseLocale() ? resultCode.getMessage() : resultCode.getMessageEn();
                            ToastUtils.showToast(ProjectContext.appContext, error);
                        }
                    }));
                }
            }
        });

        navBar.setTitle(title);

        // A null or empty current text shows the hint instead; otherwise the text is filled in and
        // the cursor is placed after its last character.
        if (TextUtils.isEmpty(fullText)) {
            viewUtils.setHint(R.id.editTv, (CharSequence) hint);
        } else {
            viewUtils.setText(R.id.editTv, fullText);
            editText.setSelection(fullText.length());
        }
    }
}

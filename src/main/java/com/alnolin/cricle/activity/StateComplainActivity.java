/*
 * Lets the user file a complaint against an article whose id arrives as the intent_string extra.
 * Picking a preset radio option stores that option's label text as the complaint. Picking rb8
 * clears the text and reveals the applyTv field for free input. Submitting checks whichever source
 * is active, sends the article id and text through ApiClient, and closes the screen on success.
 */
package com.alnolin.cricle.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

public class StateComplainActivity extends BaseActivity {
    private RadioGroup radioGroup;

    private String complainContent;
    private boolean isCustomInput;
    private String articleId;

    @Override
    protected int setContentById() {
        return R.layout.activity_state_complain;
    }

    @Override
    protected void initData() {
        articleId = getIntent().getStringExtra("intent_string");
    }

    @Override
    protected void initView() {
        CommonNavBar commonNavBar = viewUtils.getView(R.id.Common_NavBar);
        commonNavBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        commonNavBar.setTitle("投诉");

        radioGroup = viewUtils.getView(R.id.radioGroup);
        // isCustomInput decides which source onClick reads. Preset labels are captured here when
        // the option is chosen, while custom text is read only at submit, so edits made to applyTv
        // after choosing rb8 are still picked up.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId != R.id.rb8) {
                complainContent = viewUtils.getText(checkedId).toString();
                isCustomInput = false;
            } else {
                complainContent = "";
                isCustomInput = true;
            }
            viewUtils.setVisible(R.id.applyTv, checkedId == R.id.rb8);
            Log.i("Debug-I", "complainContent:  " + complainContent);
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitTv) {
            // Both branches reject an empty complaint with a toast before any request is sent. If
            // nothing was ever selected, complainContent is still null and isCustomInput is false,
            // so the second check catches that case too.
            if (isCustomInput) {
                complainContent = viewUtils.getText(R.id.applyTv).toString();
                if (TextUtils.isEmpty(complainContent)) {
                    ToastUtils.showToast(ProjectContext.appContext, "请输入投诉内容");
                    return;
                }
            }else{
                if (TextUtils.isEmpty(complainContent)) {
                    ToastUtils.showToast(ProjectContext.appContext, "请选择投诉内容");
                    return;
                }
            }
            
            showLoding();
            ApiClient.getInstance().complainArticle("complainArticle", articleId, complainContent, result -> {
                ApiClient.getInstance().handleResult(result, code -> {
                    closeLoding();
                    // The screen closes only on success; any other code keeps it open so the user
                    // can retry.
                    if (code == ResultCode.SUCCESS) {
                        ToastUtils.showToast(ProjectContext.appContext, "已投诉");
                        finish();
                    } else {
                        ToastUtils.showResultToast(code);
                    }
                });
            });
        }
    }
}

/*
 * Shows an expert's advice for the signed-in user from a map passed in the "intent_bean" extra,
 * with the user's own avatar and name beside the expert's. The share button builds a message and a
 * web link from the expert's name and icon, sport_id, and the current user's id. The contact
 * button opens a chat screen found by class name, and it is hidden when the map has no user_id.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.text.TextBuilder;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;

/**
 * 专家建议查看页面
 */

public class ExpertAdviceActivity extends BaseActivity {

    /**
     * Set in initData. The nav-bar and click handlers read it later, when the user taps.
     */
    private HashMap<String, Object> expertData;

    @Override
    protected int setContentById() {
        return R.layout.activity_expert_advice;
    }

    @Override protected void initView() {
        CommonNavBar mCommonNavBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        mCommonNavBar.setWhiteBarWithRightIcon(R.drawable.icon_advice_share, "专家建议");
        mCommonNavBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarButton whichButton) {
                if (whichButton == CommonNavBar.NavBarButton.LEFT_FIRST) {
                    ExpertAdviceActivity.this.finish();
                } else if (whichButton == CommonNavBar.NavBarButton.RIGHT_FIRST) {
                    // The shared link appends sport_id to the advice page path and adds the
                    // current user's id as the "fuid" query value.
                    ShareManager.getInstance()
                            .showSharePopup(ExpertAdviceActivity.this, false, "运动俱乐部", MapUtils.getString(expertData, "expert_name") + "给我的运动建议，继续加油噢",
                                    MapUtils.getString(expertData, "expert_iconurl"),
                                    TextBuilder.newBuilder("https://wx.fitness.example/#/home/expertSuggest/").append(MapUtils.getString(expertData, "sport_id"))
                                            .append("?fuid=")
                                            .append(LoginManager.getInstance().getValue("user_id")).toString());
                }
            }
        });

        viewUtils.getView(R.id.line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override protected void initData() {
        expertData = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        // Without a user_id there is no one to chat with, so the contact button is hidden.
        if (TextUtils.isEmpty(MapUtils.getString(expertData, "user_id"))) {//不是联系人取值
            viewUtils.setVisible(R.id.contactTv, false);
        }
        // The user's own avatar and name come from stored login preferences, not from the map.
        ImageLoader.loadHeadImage(this, LoginManager.getInstance().getPref("icon_url"), (ImageView) viewUtils.getView(R.id.headIcon));
        TextBuilder.bindPrefText("username", viewUtils, R.id.nameTv);
        ImageLoader.loadHeadImage(this, MapUtils.getString(expertData, "expert_iconurl"), (ImageView) viewUtils.getView(R.id.coachIV));
        viewUtils.setText(R.id.timeTv, MapUtils.getString(expertData, "record_time"));
        viewUtils.setText(R.id.introduction, MapUtils.getString(expertData, "expert_desc"));
        viewUtils.setText(R.id.coachName, MapUtils.getString(expertData, "expert_name"));
    }

    @Override public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.contactTv) {//联系教练
            try {
                // The chat activity is looked up by name at runtime, so this module compiles
                // without it. If the class isn't present, the exception is caught and the tap does
                // nothing.
                Intent intent = new Intent(ExpertAdviceActivity.this, Class.forName("com.alnolin.tlive.activity.ChatLiveActivity"));
                intent.putExtra("identify", MapUtils.getString(expertData, "user_id"));
                intent.putExtra("name", MapUtils.getString(expertData, "expert_name"));
                intent.putExtra("faceUrl", MapUtils.getString(expertData, "expert_iconurl"));
                startActivity(intent);
            } catch (ClassNotFoundException e) {
            }
        }
    }
}

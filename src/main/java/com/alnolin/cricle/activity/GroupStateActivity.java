/*
 * Shows a submitted group application without any editing. It takes the server result map under
 * intent_bean and the type name under intent_string, as sent by CreateGroupActivity. From these it
 * fills the name, type, introduction and cover image.
 */
package com.alnolin.cricle.activity;

import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;

public class GroupStateActivity extends BaseActivity {

    private CommonNavBar navBar;
    private HashMap<String, Object> groupInfo;
    private String typeName;

    @Override
    protected int setContentById() {
        return R.layout.activity_group_state;
    }

    @Override
    protected void initData() {
        groupInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        // The type name comes from the selection made on the create form, not from the result map.
        typeName = getIntent().getStringExtra("intent_string");
        viewUtils.setText(R.id.nameTv, MapUtils.getString(groupInfo, "room_name"));
        viewUtils.setText(R.id.typeTv, typeName);
        viewUtils.setText(R.id.introduceTv, MapUtils.getString(groupInfo, "introduction"));
        // The cover is loaded from the map's cover_pic value into the reverceIv image view.
        ImageLoader.loadDefaultImage(this, MapUtils.getString(groupInfo, "cover_pic"), (ImageView) viewUtils.findView(R.id.reverceIv));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.Common_NavBar);
        navBar.setTitle("建群申请");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        // The nav bar gets no click handler here and onClick handles nothing, so this screen has
        // no actions of its own.
        navBar.setOnNavBarClick(null);
    }

    @Override
    public void onClick(View v) {

    }
}

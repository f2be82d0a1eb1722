/*
 * Read-only screen that shows a group's introduction, taken from the launching intent, under a
 * white navigation bar.
 */
package com.jw.im.ui;

import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.tencent.qcloud.presentation.R;

/**
 * A group's introduction, read-only. Extra "intent_string" = the introduction.
 */
public class GroupIntroActivity extends BaseActivity {

    @Override
    protected int setContentById() {
        return R.layout.activity_group_intro;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        // Fixed title. In the next line, an absent extra gives null, which a TextView shows as
        // empty text.
        navBar.setTitle("群介绍");
        ((TextView) viewUtils.getView(R.id.introTv)).setText(getIntent().getStringExtra("intent_string"));
    }

    @Override
    public void onClick(View v) {
    }
}

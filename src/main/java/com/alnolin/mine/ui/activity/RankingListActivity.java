package com.alnolin.mine.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.fragment.RankingFragment;

/**
 * Hosts a RankingFragment in contentLayout. Opened by name from the ranking entries of the
 * training pages; the optional "intent_int" (the rank type) is handed on to the fragment.
 */
public class RankingListActivity extends BaseActivity {

    @Override
    protected int setContentById() {
        return R.layout.activity_ranking_list;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setTitle("排行榜");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Fragment fragment = new RankingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_int", getIntent().getIntExtra("intent_int", 0));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
    }
}

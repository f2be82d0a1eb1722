package com.alnolin.live.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.live.R;

/**
 * Chooser before going live: start now (StartLiveActivity with intent_int 1) or announce a live
 * (2). "intent_string", the chat group the live belongs to, is passed on.
 */
public class ChangeLiveActivity extends BaseActivity {

    @Override
    protected int setContentById() {
        return R.layout.activity_change_live;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeIv) {
            finish();
        } else if (v.getId() == R.id.liveNowLayout || v.getId() == R.id.liveNoticeLayout) {
            startActivity(new Intent(this, StartLiveActivity.class)
                    .putExtra("intent_int", v.getId() == R.id.liveNowLayout ? 1 : 2)
                    .putExtra("intent_string", getIntent().getStringExtra("intent_string")));
            finish();
        }
    }
}

/*
 * Runs a three-step countdown before a run, optionally playing a start sound, then hands the run's
 * settings to RuningActivity. Each tick is a handler message that posts countdownRunnable one
 * second later, and the runnable sends the next message until the count runs out.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;

import java.io.IOException;

public class StartRunDownActivity extends BaseActivity {
    /**
     * Ticks left; the runnable launches the next screen once this reaches 0.
     */
    private int countdown = 3;
    private TextView countTv;
    private int targetCount;
    private int beanId;
    private String targetNumStr;

    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected int setContentById() {
        return R.layout.activity_start_run_down;
    }

    @Override
    protected void initView() {
        countTv = (TextView) viewUtils.findView(R.id.numTv);
    }

    @Override
    protected void initData() {
        targetCount = getIntent().getIntExtra("intent_int", 0);
        beanId = getIntent().getIntExtra("intent_bean", 0);
        targetNumStr= getIntent().getStringExtra("intent_string");
        handler.sendEmptyMessage(0);

        // The sound plays only when SAVE_RUN_SETTING_BROADCAST is 0 and onPause hasn't released
        // the player.
        if(ProjectContext.preferences.getInt("SAVE_RUN_SETTING_BROADCAST",0)==0 && mediaPlayer!=null){
            try {
                AssetFileDescriptor afd = BaseContext.instance.getAssets().openFd("sprots_start.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                CommonUtils.logException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    Runnable countdownRunnable = new Runnable() {
        public void run() {
            // Traced from 3, the ticks show 2, then 1, then reach 0 without showing it, and the
            // fourth tick launches, so about four seconds pass.
            if (countdown <= 0) {
                handler.removeCallbacks(this);
                Intent intent = new Intent(StartRunDownActivity.this, RuningActivity.class);
                // The three extras read in initData are passed on unchanged.
                intent.putExtra("intent_int",targetCount);
                intent.putExtra("intent_bean",beanId);
                intent.putExtra("intent_string",targetNumStr);
                Log.i("Debug-I","targetNumS: "+targetNumStr);
                 startActivity(intent);
                finish();
                return;
            }
            countdown--;
            if (countdown >= 1) {
                countTv.setText(countdown + "");
            }
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Back is ignored so the countdown can't be left midway.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released once and nulled, so the null check in initData skips a player
        // that is gone.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

/*
 * Shows the connected band's heart rate in large text with a beating heart animation. It starts
 * from the value passed in "intent_int" with the current time, then onDataAvailable replaces value
 * and time from each matching packet the band sends. onTaskEvent stops the animation and blanks
 * the value on a GATT disconnect broadcast and restarts it on a connect, so the animation follows
 * the connection state.
 */
package com.alnolin.train.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.utils.ByteUtils;

import java.util.List;

import app.util.CommonUtils;

/**
 * The live heart rate of the connected band, large, with a beating heart. Starts with the last
 * reading of the band home screen (intent_int) and follows each new 0x84 packet.
 */
public class HeartReteDetailActivity extends WearFitBaseActivity {
    private ImageView heartRateIv;
    private Animation balloonAnimation;

    @Override
    protected int setContentById() {
        return R.layout.activity_heart_rate_detail;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("实时心率");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });
        heartRateIv = (ImageView) viewUtils.getView(R.id.heartRateIv);
    }

    @Override
    protected void initData() {
        int heartRate = getIntent().getIntExtra("intent_int", 0);
        // Only 1 to 254 is shown; the default 0 of a missing extra and 0xff both show "--". The
        // time is now because the intent carries no reading time.
        viewUtils.setText(R.id.heartRateTv, heartRate > 0 && heartRate < 0xff ? heartRate + "" : "--");
        viewUtils.setText(R.id.timeTv, CommonUtils.formatDate(System.currentTimeMillis()));
        balloonAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_image_balloon);
        // The animation runs from the start only if the band is already connected; later changes
        // arrive through onTaskEvent.
        if (BleManager.isConnected) {
            heartRateIv.startAnimation(balloonAnimation);
        }
    }

    @Override
    public void onDataAvailable(byte[] data) {
        List<Integer> values = ByteUtils.bytesToList(data);
        // A packet is parsed only if it has more than five values and its fifth value is 0x84; any
        // other packet is ignored.
        if (values.size() > 5 && values.get(4) == 0x84) {
            // The cast relies on the parser returning a HeartRateBean for this packet type.
            HeartRateBean bean = (HeartRateBean) DataParser.getInstance().parse(values);
            // 0xff means the band has no reading yet.
            viewUtils.setText(R.id.heartRateTv, bean.getHeartRate() < 0xff ? bean.getHeartRate() + "" : "--");
            // The time shown is the reading's own time, not the time it arrived.
            viewUtils.setText(R.id.timeTv, CommonUtils.formatDate(bean.getTimeInMillis()));
        }
    }

    @Override
    public void onTaskEvent(ApiResult result) {
        if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(result.getTaskId())) {
            // On disconnect the value becomes "--" while the last time stays on screen.
            heartRateIv.clearAnimation();
            viewUtils.setText(R.id.heartRateTv, "--");
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(result.getTaskId())) {
            heartRateIv.startAnimation(balloonAnimation);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation so it does not keep running on the view after the screen closes.
        heartRateIv.clearAnimation();
    }
}

package com.alnolin.tlive.push.camera;

import android.content.pm.ActivityInfo;

import com.alnolin.tlive.R;
import com.alnolin.tlive.push.TCLiveBasePublisherActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The anchor's camera screen: the local preview fills the screen under the room's controls (chat,
 * danmu, likes, red packets, ranking) of TCLiveBasePublisherActivity. Pushing pauses while the
 * screen is in the background.
 */
public class TCLivePublisherActivity extends TCLiveBasePublisherActivity {
    private TXCloudVideoView mTXCloudVideoView;

    @Override
    protected int setContentById() {
        return R.layout.activity_publish;
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void initView() {
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        viewUtils.setText(R.id.tv_room_title, mTitle);
        setData();
    }

    /**
     * The camera preview starts before the room is created, so the anchor sees the picture at once.
     */
    @Override
    protected void startPublish() {
        mLiveRoom.startLocalPreview(mTXCloudVideoView);
        super.startPublish();
    }

    @Override
    protected void onCreateRoomSucess() {
        super.onCreateRoomSucess();
        viewUtils.setVisible(R.id.tv_living, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLiveRoom != null) {
            mLiveRoom.resumePusher();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLiveRoom != null) {
            mLiveRoom.pausePusher();
        }
    }
}

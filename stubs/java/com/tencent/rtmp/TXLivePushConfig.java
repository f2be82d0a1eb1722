// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: pusher settings (kept, no encoder here).
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    Bitmap pauseImg;
    int pauseFlag = TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO;
    int homeOrientation = TXLiveConstants.VIDEO_ANGLE_HOME_DOWN;

    /** Picture pushed instead of the camera while paused. */
    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    /** What pausePusher stops: TXLiveConstants.PAUSE_FLAG_* bits. */
    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }

    /** TXLiveConstants.VIDEO_ANGLE_HOME_* (DOWN = portrait, RIGHT = landscape). */
    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }
}

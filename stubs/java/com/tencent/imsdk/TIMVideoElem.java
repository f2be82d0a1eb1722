// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a video element (video file + cover picture).
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;

public class TIMVideoElem extends TIMElem {
    private TIMVideo video = new TIMVideo();
    private TIMSnapshot snapshot = new TIMSnapshot();
    private String videoPath = "";
    private String snapshotPath = "";

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public void setVideo(TIMVideo video) {
        this.video = video == null ? new TIMVideo() : video;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot == null ? new TIMSnapshot() : snapshot;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath == null ? "" : videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath == null ? "" : snapshotPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    @Override
    int prepareForSend() {
        File videoFile = new File(videoPath);
        File snapshotFile = new File(snapshotPath);
        if (!videoFile.isFile() || !snapshotFile.isFile()) {
            return IMCore.ERR_FILE_NOT_FOUND;
        }
        video.sent(videoPath, videoFile.length());
        snapshot.sent(snapshotPath, snapshotFile.length());
        if (snapshot.getWidth() == 0 || snapshot.getHeight() == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(snapshotPath, options);
            snapshot.setWidth(Math.max(options.outWidth, 0));
            snapshot.setHeight(Math.max(options.outHeight, 0));
        }
        return 0;
    }
}

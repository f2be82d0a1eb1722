// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a voice element (local file + duration in seconds).
package com.tencent.imsdk;

import java.io.File;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;
    private String uuid = "";

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** "Downloads" the voice data: copies the sender's file to path. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        IMCore.copyFile(this.path, path, cb);
    }

    @Override
    int prepareForSend() {
        File file = new File(path);
        if (!file.isFile()) {
            return IMCore.ERR_FILE_NOT_FOUND;
        }
        if (uuid.isEmpty()) {
            uuid = IMCore.newUuid();
        }
        return 0;
    }
}

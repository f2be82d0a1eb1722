// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the video part of a video element (the SDK spells the duration accessors "Duaration").
package com.tencent.imsdk;

public class TIMVideo {
    private String type = "";
    private long duration;
    private long size;
    private String uuid = "";
    String source = "";

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getType() {
        return type;
    }

    public void setDuaration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** "Downloads" the video: copies the sender's file to path. */
    public void getVideo(String path, TIMCallBack cb) {
        IMCore.copyFile(source, path, cb);
    }

    void sent(String source, long size) {
        this.source = source;
        this.size = size;
        if (uuid.isEmpty()) {
            uuid = IMCore.newUuid();
        }
    }
}

// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the cover picture of a video element.
package com.tencent.imsdk;

public class TIMSnapshot {
    private String type = "";
    private long width;
    private long height;
    private long size;
    private String uuid = "";
    String source = "";

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getType() {
        return type;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getHeight() {
        return height;
    }

    public String getUuid() {
        return uuid;
    }

    /** "Downloads" the picture: copies the sender's file to path. */
    public void getImage(String path, TIMCallBack cb) {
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

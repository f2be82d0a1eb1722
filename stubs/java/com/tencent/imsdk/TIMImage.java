// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: one size of an image element.
// Made when the message is sent, from the local file: the three sizes share that file (no resizing here;
// the reported width/height of Large and Thumb are the scaled sizes), and getImage copies it to a path.
package com.tencent.imsdk;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final String source;
    private final long size;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String uuid, String source, long size, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.source = source;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /** Where the image can be loaded from: the sender's local file. */
    public String getUrl() {
        return android.net.Uri.fromFile(new java.io.File(source)).toString();
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /** "Downloads" the image: copies it to path, then calls back on the main looper. */
    public void getImage(String path, TIMCallBack cb) {
        IMCore.copyFile(source, path, cb);
    }
}

// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: an image element.
// The image list is empty until the message is sent; sending needs the file at getPath().
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Sending adds Original, Large and Thumb entries once, all reading the local file; unlike the SDK,
 * which uploads the image and makes the smaller sizes, nothing is uploaded or resized here.
 */
public class TIMImageElem extends TIMElem {
    private static final int LARGE_EDGE = 720;
    private static final int THUMB_EDGE = 198;
    private String path = "";
    private int level = 1;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    /** 0 = original, 1 = compressed (kept only as a setting here). */
    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    @Override
    int prepareForSend() {
        if (!images.isEmpty()) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return IMCore.ERR_FILE_NOT_FOUND;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        long w = Math.max(options.outWidth, 0);
        long h = Math.max(options.outHeight, 0);
        String uuid = IMCore.newUuid();
        images.add(new TIMImage(TIMImageType.Original, uuid + "_o", path, file.length(), w, h));
        images.add(scaled(TIMImageType.Large, uuid + "_l", file, w, h, LARGE_EDGE));
        images.add(scaled(TIMImageType.Thumb, uuid + "_t", file, w, h, THUMB_EDGE));
        return 0;
    }

    private TIMImage scaled(TIMImageType t, String uuid, File file, long w, long h, int edge) {
        long longest = Math.max(w, h);
        if (longest > edge) {
            w = w * edge / longest;
            h = h * edge / longest;
        }
        return new TIMImage(t, uuid, path, file.length(), w, h);
    }
}

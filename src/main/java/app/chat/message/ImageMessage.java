/*
 * Shows a picture message in a chat row, and opens, caches and saves its picture. Both showMessage
 * and showOriginal look for a file in the same order. First comes the local path of a picture this
 * phone sent, then the SDK cache under the image's uuid, and only then do they start a download
 * into that cache. A finished thumb download posts a new-message event, so the row is built again
 * and then finds the file cached. save copies whichever original file exists through MediaFiles.
 */
package app.chat.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import app.chat.adapter.ChatMessageAdapter;

import com.alnolin.commonbase.support.DialogHelper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.ralrolor.projectframe.util.FileUtils;

import java.io.File;

/**
 * A picture message. The row shows the thumbnail (the local file for a picture this phone sent,
 * otherwise the downloaded thumb); a tap shows the original picture.
 */
public class ImageMessage extends ChatMessage {
    /** Longest edge of the bubble picture, in px. */
    private static final int BUBBLE_EDGE = 360;

    /** Set while the original picture downloads (see ImageDownloadCallback). */
    boolean downloading;
    /**
     * Last thumbnail decoded by showMessage. It is kept when a later call decodes nothing, and
     * release drops it.
     */
    private Bitmap thumb;

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new picture message; isOriginal sends the picture uncompressed. */
    public ImageMessage(String path, boolean isOriginal) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        elem.setLevel(isOriginal ? 0 : 1);
        message.addElement(elem);
    }

    private TIMImageElem elem() {
        // Both constructors add exactly one image element, so index 0 is the picture; a received
        // message is read the same way.
        return (TIMImageElem) message.getElement(0);
    }

    /** The picture file this phone sent, when it is still there. */
    private String localPath() {
        String path = elem().getPath();
        // A received message may carry no path, or a path to a file that is gone; both give null,
        // so callers fall back to the cache.
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : null;
    }

    private TIMImage image(TIMImageType type) {
        for (TIMImage image : elem().getImageList()) {
            if (image.getType() == type) {
                return image;
            }
        }
        return null;
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        if (checkRevoked(viewHolder)) {
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(BUBBLE_EDGE);
        imageView.setMaxHeight(BUBBLE_EDGE);
        String local = localPath();
        if (local != null) {
            thumb = decode(local);
        } else {
            TIMImage image = image(TIMImageType.Thumb);
            if (image != null) {
                final String uuid = image.getUuid();
                // A cached thumb is decoded at once. Otherwise the thumb is downloaded into the
                // cache path, where the next bind finds it.
                if (FileUtils.isCached(uuid)) {
                    thumb = decode(FileUtils.getCachePath(uuid));
                } else {
                    image.getImage(FileUtils.getCachePath(uuid), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess() {
                            // redraw the list now that the thumb is here
                            MessageEvent.getInstance().onNewMessage(null);
                        }
                    });
                }
            }
        }
        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        }
        getBubbleView(viewHolder).addView(imageView);
        getBubbleView(viewHolder).setOnClickListener(v -> showOriginal(context));
        showStatus(viewHolder);
    }

    private void showOriginal(Context context) {
        String local = localPath();
        if (local != null) {
            // The context must be an Activity for the dialog. Saving from the dialog calls save,
            // which reaches the same file.
            DialogHelper.getInstance().showImageDialog((Activity) context, local, false, null, action -> save());
            return;
        }
        TIMImage image = image(TIMImageType.Original);
        if (image == null) {
            return;
        }
        if (FileUtils.isCached(image.getUuid())) {
            DialogHelper.getInstance().showImageDialog((Activity) context, FileUtils.getCachePath(image.getUuid()), false, null, action -> save());
        } else if (!downloading) {
            downloading = true;
            image.getImage(FileUtils.getCachePath(image.getUuid()), new ImageDownloadCallback(this, context, image));
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The first decode only reads the size. The sample doubles while halving once more would
        // still leave the width or height at least 360 px. For 1920x1080 it goes 1, 2, 4 and stops
        // at 4 (1920/8 = 240, 1080/8 = 135), so a 480x270 bitmap is decoded. An unreadable file
        // leaves the size at -1 and the sample at 1.
        while (options.outWidth / (sample * 2) >= BUBBLE_EDGE || options.outHeight / (sample * 2) >= BUBBLE_EDGE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public String getMessageText() {
        return "[图片]";
    }

    /** Copies the original picture into the app's picture folder. */
    @Override
    public void save() {
        String source = localPath();
        TIMImage image = image(TIMImageType.Original);
        // The local file wins, and the cached original is used only when it exists. A null source
        // makes saveCopy show its not-downloaded toast.
        if (source == null && image != null && FileUtils.isCached(image.getUuid())) {
            source = FileUtils.getCachePath(image.getUuid());
        }
        // The name comes from the message's unique id, so saving the same message twice writes the
        // same file.
        MediaFiles.saveCopy(source, "Pictures", "IMG_" + message.getMsgUniqueId() + ".jpg");
    }

    @Override
    public void release() {
        thumb = null;
    }
}

/*
 * Builds, shows, plays and saves a video message. A new message copies an album file into the
 * app's video folder, reads the video's length and writes a cover JPEG, then stores both paths in
 * one video element. In a row the cover is taken from the local snapshot file, then the cached
 * one, or else downloaded; a finished download posts a new-message event so the row is rebuilt.
 * play and save look for the video in the same order, local file then cache, and play downloads it
 * as a last step.
 */
package app.chat.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import app.chat.adapter.ChatMessageAdapter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.base.ProjectContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A video message: the row shows the cover picture; a tap plays the video in VideoPlayerDialog.
 */
public class VideoMessage extends ChatMessage {
    private static final int COVER_EDGE = 360;

    /**
     * Set when the player is opened and cleared by onVideoClosed, so taps made while it is set do
     * nothing.
     */
    private boolean playing;

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new video message from a file the app recorded. */
    public VideoMessage(String path) {
        this(path, false);
    }

    /**
     * A new video message. fromAlbum: the file belongs to the user's album, so a copy in the app's
     * own folder is sent (the album file may be moved or deleted while the message is in use).
     */
    public VideoMessage(String path, boolean fromAlbum) {
        message = new TIMMessage();
        String videoPath = path;
        // The copy gets a time-stamped name. If copying fails, the album path is sent as it is.
        if (fromAlbum && path != null && new File(path).isFile()) {
            File copy = new File(FileUtils.getSaveFilePath("video"), "VID_" + System.currentTimeMillis() + ".mp4");
            try {
                MediaFiles.copy(new File(path), copy);
                videoPath = copy.getAbsolutePath();
            } catch (IOException e) {
                videoPath = path;
            }
        }
        TIMVideoElem elem = new TIMVideoElem();
        TIMVideo video = new TIMVideo();
        video.setType("mp4");
        video.setDuaration(duration(videoPath));
        TIMSnapshot snapshot = new TIMSnapshot();
        snapshot.setType("jpg");
        elem.setVideo(video);
        elem.setSnapshot(snapshot);
        elem.setVideoPath(videoPath);
        // The cover is written now, so the sender's own row can show it from this path at once.
        elem.setSnapshotPath(cover(videoPath));
        message.addElement(elem);
    }

    private static long duration(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever gives milliseconds as text, so "12500" becomes 12 seconds. A missing
            // value or any runtime error gives 0.
            return ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs on every path and its own failure is ignored, so the computed length is
            // still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Writes the cover picture of the video (a grey one when no frame can be read) and gives its path. */
    private static String cover(String videoPath) {
        Bitmap bitmap = videoPath == null ? null
                : ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // A null path or an unreadable frame gives a 320x180 dark grey picture, so there is always
        // a bitmap to write.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.DKGRAY);
        }
        File file = FileUtils.createTempFile("video_cover");
        // An empty string marks that no cover file exists. showMessage then treats the path as
        // missing and uses the snapshot's uuid.
        if (file == null) {
            return "";
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    private TIMVideoElem elem() {
        return (TIMVideoElem) message.getElement(0);
    }

    private static String existing(String path) {
        // Gives null for an empty path or one with no file behind it, so callers fall back to the
        // cache.
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : null;
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        if (checkRevoked(viewHolder)) {
            return;
        }
        ImageView cover = new ImageView(context);
        cover.setAdjustViewBounds(true);
        cover.setMaxWidth(COVER_EDGE);
        cover.setMaxHeight(COVER_EDGE);
        String coverPath = existing(elem().getSnapshotPath());
        if (coverPath == null) {
            final TIMSnapshot snapshot = elem().getSnapshotInfo();
            // A snapshot with no uuid is not downloaded, which leaves the cover empty.
            if (FileUtils.isCached(snapshot.getUuid())) {
                coverPath = FileUtils.getCachePath(snapshot.getUuid());
            } else if (!TextUtils.isEmpty(snapshot.getUuid())) {
                snapshot.getImage(FileUtils.getCachePath(snapshot.getUuid()), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        MessageEvent.getInstance().onNewMessage(null);
                    }
                });
            }
        }
        if (coverPath != null) {
            // Decoded at full size; the view's max bounds only scale how it is drawn.
            cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
        }
        getBubbleView(viewHolder).addView(cover);
        getBubbleView(viewHolder).setOnClickListener(v -> play(context));
        showStatus(viewHolder);
    }

    private void play(final Context context) {
        if (playing) {
            return;
        }
        String local = existing(elem().getVideoPath());
        final TIMVideo video = elem().getVideoInfo();
        if (local == null && FileUtils.isCached(video.getUuid())) {
            local = FileUtils.getCachePath(video.getUuid());
        }
        if (local != null) {
            playing = true;
            // OpenPathClickListener gets this message, the file path and the context, and is
            // invoked directly with no view.
            new OpenPathClickListener(this, local, context).onClick(null);
            return;
        }
        // A download writes to the same cache path that the next tap will find.
        final String target = FileUtils.getCachePath(video.getUuid());
        video.getVideo(target, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A failed download shows a toast and leaves playing false, so a later tap tries
                // again.
                ToastUtils.showToast(ProjectContext.appContext, "视频下载失败");
            }

            @Override
            public void onSuccess() {
                // playing is set only after a successful download, right before the player opens.
                playing = true;
                new OpenPathClickListener(VideoMessage.this, target, context).onClick(null);
            }
        });
    }

    /** The player dialog was closed. */
    public void onVideoClosed() {
        playing = false;
    }

    @Override
    public String getMessageText() {
        return "[视频]";
    }

    @Override
    public void save() {
        String source = existing(elem().getVideoPath());
        // Same order as play, but a video that is neither local nor cached is not downloaded;
        // saveCopy then reports it as not downloaded.
        if (source == null && FileUtils.isCached(elem().getVideoInfo().getUuid())) {
            source = FileUtils.getCachePath(elem().getVideoInfo().getUuid());
        }
        MediaFiles.saveCopy(source, "Movies", "VID_" + message.getMsgUniqueId() + ".mp4");
    }
}

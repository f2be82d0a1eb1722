/*
 * Shows a voice message as a duration bubble with an unread dot, and plays its sound on tap. The
 * played state is kept on the message through TIMMessageExt's custom int, not on the row. play
 * looks for the sound as the local recording, then the cached copy under the element's uuid.
 * Failing both, it downloads the sound and plays it once the file arrives.
 */
package app.chat.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.chat.adapter.ChatMessageAdapter;
import app.chat.core.utils.PlaybackManager;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.ralrolor.projectframe.util.FileUtils;

import java.io.File;

/**
 * A voice message. Received voices show a dot until played once (kept in the message's custom
 * int: 1 = played).
 */
public class VoiceMessage extends ChatMessage {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new voice message: duration in seconds, path of the recording. */
    public VoiceMessage(long duration, String path) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(path);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    private TIMSoundElem elem() {
        return (TIMSoundElem) message.getElement(0);
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoked(viewHolder)) {
            return;
        }
        // The sender's own bubble puts the length before the sound waves and others put it after,
        // so 5 seconds reads 5" ((· or ·)) 5".
        addBubbleText(viewHolder, context, isSelf() ? elem().getDuration() + "\" ((·" : "·)) " + elem().getDuration() + "\"");
        final TIMMessageExt ext = new TIMMessageExt(message);
        if (!isSelf() && ext.getCustomInt() != 1) {
            viewHolder.unreadIcon.setVisibility(View.VISIBLE);
        }
        getBubbleView(viewHolder).setOnClickListener(v -> {
            // The first tap on a received voice marks it played and posts a new-message event so
            // the list is built again. The sound plays on every tap.
            if (!isSelf() && ext.getCustomInt() != 1) {
                ext.setCustomInt(1);
                MessageEvent.getInstance().onNewMessage(null);
            }
            play();
        });
        showStatus(viewHolder);
    }

    private void play() {
        String local = elem().getPath();
        if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
            PlaybackManager.getInstance().play(local, null);
            return;
        }
        final String target = FileUtils.getCachePath(elem().getUuid());
        if (FileUtils.isCached(elem().getUuid())) {
            PlaybackManager.getInstance().play(target, null);
            return;
        }
        // Downloads into the cache path that the next play finds. A failed download plays nothing.
        elem().getSoundToFile(target, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                PlaybackManager.getInstance().play(target, null);
            }
        });
    }

    @Override
    public String getMessageText() {
        return "[语音]";
    }
}

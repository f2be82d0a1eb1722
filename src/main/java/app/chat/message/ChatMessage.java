package app.chat.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageAdapter;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.qcloud.presentation.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One chat row: an IM message plus how it is drawn into a ChatMessageAdapter.ViewHolder. Own
 * messages go in the right bubble, others' in the left one.
 */
public abstract class ChatMessage {
    /** Messages further apart than this (seconds) get a time line above them. */
    private static final long TIME_GAP = 300;
    /** The SDK lets a sender revoke within this many seconds. */
    private static final long REVOKE_LIMIT = 120;

    protected TIMMessage message;
    private boolean hasTime = true;
    private String errorText;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /** Draws the message into the row. */
    public abstract void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context);

    /** Frees what the row holds (players, bitmaps). */
    public void release() {
    }

    /** The one-line summary used by conversation rows and notifications. */
    public String getMessageText() {
        return "";
    }

    /** Saves the message's media to the phone (image, file and video messages). */
    public void save() {
    }

    /** The message shown just above this one (null: none); decides whether a time line is shown. */
    public void setPrevious(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    /** Other name used by ChatLiveActivity for setPrevious. */
    public void setPreviousMessage(TIMMessage previous) {
        setPrevious(previous);
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean isSendFailed() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public boolean canRevoke() {
        return message.isSelf() && message.status() == TIMMessageStatus.SendSucc
                && System.currentTimeMillis() / 1000 - message.timestamp() < REVOKE_LIMIT;
    }

    /** Deletes the message on this phone only. */
    public void deleteLocal() {
        new TIMMessageExt(message).remove();
    }

    /** The sender's nick name, or his id when he has none. */
    protected String getSenderName() {
        TIMUserProfile profile = message.getSenderProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return message.getSender();
    }

    /** The bubble of this message's side. */
    protected RelativeLayout getBubbleView(ChatMessageAdapter.ViewHolder viewHolder) {
        return message.isSelf() ? viewHolder.rightMessage : viewHolder.leftMessage;
    }

    /** Puts text in this message's bubble, in the bubble's text colour. */
    protected void addBubbleText(ChatMessageAdapter.ViewHolder viewHolder, Context context, CharSequence text) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(isSelf() ? Color.WHITE : Color.parseColor("#333333"));
        textView.setText(text);
        getBubbleView(viewHolder).addView(textView);
    }

    /** Resets a (possibly recycled) row: side panel, empty bubble, time line, sender name. */
    protected void clearView(ChatMessageAdapter.ViewHolder viewHolder) {
        boolean self = message.isSelf();
        viewHolder.leftPanel.setVisibility(self ? View.GONE : View.VISIBLE);
        viewHolder.rightPanel.setVisibility(self ? View.VISIBLE : View.GONE);
        viewHolder.customView.removeAllViews();
        viewHolder.customView.setVisibility(View.GONE);
        viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_bubble_gray);
        viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_bubble_blue);
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
        viewHolder.unreadIcon.setVisibility(View.GONE);
        viewHolder.sendingProgress.setVisibility(View.GONE);
        viewHolder.sendErrorIcon.setVisibility(View.GONE);
        boolean group = message.getConversation() != null
                && message.getConversation().getType() == TIMConversationType.Group;
        if (group && !self) {
            viewHolder.senderName.setVisibility(View.VISIBLE);
            viewHolder.senderName.setText(getSenderName());
        } else {
            viewHolder.senderName.setVisibility(View.GONE);
        }
        if (hasTime) {
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(formatTime(message.timestamp()));
        } else {
            viewHolder.systemMessage.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(errorText)) {
            viewHolder.rightDesc.setVisibility(View.GONE);
        } else {
            viewHolder.rightDesc.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setText(errorText);
        }
    }

    /** A revoked message shows only a notice line; true when that was done. */
    protected boolean checkRevoked(ChatMessageAdapter.ViewHolder viewHolder) {
        if (message.status() != TIMMessageStatus.HasRevoked) {
            return false;
        }
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText((message.isSelf() ? "你" : getSenderName()) + "撤回了一条消息");
        return true;
    }

    /** Sending spinner and failure mark of an own message. */
    protected void showStatus(ChatMessageAdapter.ViewHolder viewHolder) {
        TIMMessageStatus status = message.status();
        viewHolder.sendingProgress.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.sendErrorIcon.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
    }

    /** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    static String formatTime(long seconds) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}

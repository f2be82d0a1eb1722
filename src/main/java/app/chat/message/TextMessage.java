/*
 * Wraps a message of text and face elements, turns it into display text and draws it as a bubble
 * in a chat row. getContent, the bubble and getMessageText all use parseDraft's text, so a list
 * summary matches the row.
 */
package app.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.chat.adapter.ChatMessageAdapter;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.List;

/**
 * A text message (text and face elements).
 */
public class TextMessage extends ChatMessage {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new message holding text (e.g. the input field's Editable). */
    public TextMessage(CharSequence text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        // toString keeps only the characters, so any spans of an Editable are not sent.
        elem.setText(text.toString());
        message.addElement(elem);
    }

    /** The text of the message; a face element reads "[表情]". */
    public String getContent() {
        return parseDraft(elems(message), null).toString();
    }

    /** The text of a draft's (or message's) elements. */
    public static CharSequence parseDraft(List<TIMElem> elems, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Elements are read in order. Text is appended as is, each face becomes a placeholder and
        // any other kind adds nothing, so text "hi" followed by a face gives "hi[表情]".
        for (TIMElem elem : elems) {
            if (elem.getType() == TIMElemType.Text) {
                builder.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                builder.append("[表情]");
            }
        }
        return builder;
    }

    private static List<TIMElem> elems(TIMMessage message) {
        List<TIMElem> list = new java.util.ArrayList<>();
        // Copies the elements by index so parseDraft can take a list.
        for (int i = 0; i < message.getElementCount(); i++) {
            list.add(message.getElement(i));
        }
        return list;
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoked(viewHolder)) {
            return;
        }
        addBubbleText(viewHolder, context, getContent());
        showStatus(viewHolder);
    }

    @Override
    public String getMessageText() {
        return getContent();
    }
}

package com.alnolin.tlive.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jw.im.wiget.ChatInput;

/**
 * The chat input of a group chat with lives: the IM chat input plus the red-packet and go-live
 * buttons of the "more" panel, shown where the group allows them.
 */
public class ChatLiveInput extends ChatInput {

    public ChatLiveInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRedShow() {
        btnRed.setVisibility(VISIBLE);
    }

    public void setLiveShow() {
        btnLive.setVisibility(VISIBLE);
    }

    /** Closes the panels and the keyboard. */
    public void hind() {
        setInputMode(InputMode.NONE);
    }
}

/*
 * Builds a vertical, centred recording overlay in code: a microphone image above a fixed white
 * hint, on a translucent black background with 16dp padding. start() makes the microphone blink
 * and reset() stops it; the only state they share is micView's animation.
 */
package com.jw.im.wiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.presentation.R;

/**
 * The overlay shown while a voice message is recorded: a blinking microphone and a hint.
 */
public class VoiceSendingView extends LinearLayout {

    private final ImageView micView;

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The 0x99 alpha prefix is 153 of 255, about 60% opaque black.
        setBackgroundColor(Color.parseColor("#99000000"));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        micView = new ImageView(context);
        micView.setImageResource(R.drawable.icon_voice_mic);
        addView(micView);
        TextView hint = new TextView(context);
        hint.setText("手指上滑，取消发送");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(hint);
    }

    /** Starts the recording animation. */
    public void start() {
        // The alpha fades from 1 to 0.3 over 500 ms, then back again through REVERSE, endlessly
        // until reset() clears it. Each start() replaces any animation already running on micView.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        micView.startAnimation(blink);
    }

    /** Stops the animation. */
    public void reset() {
        micView.clearAnimation();
    }
}

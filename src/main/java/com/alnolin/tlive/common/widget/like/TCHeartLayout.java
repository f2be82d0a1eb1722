/*
 * addFavor adds one heart image at the bottom centre, picked at random from three drawables. It
 * then animates the heart upward, sideways and to transparent over 2.5 seconds, and the end
 * listener removes it. The removal is posted rather than done inline, so the view is not taken out
 * of the layout from inside the animation callback.
 */
package com.alnolin.tlive.common.widget.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnolin.tlive.R;

import java.util.Random;

/**
 * Column above the like button where each like floats one heart up, drifting sideways and fading,
 * then removed.
 */
public class TCHeartLayout extends RelativeLayout {
    private static final long FLOAT_MS = 2500;
    private static final int[] HEARTS = {R.drawable.live_heart_red, R.drawable.live_heart_pink, R.drawable.live_heart_yellow};

    private final Random random = new Random();

    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[random.nextInt(HEARTS.length)]);
        // This is 28 dp in pixels; at density 3 the heart is 84 px square.
        int size = (int) (getResources().getDisplayMetrics().density * 28);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);
        // The heart rises at least six heart sizes even when the layout is short or not yet
        // measured; with 84 px hearts that floor is 504 px.
        float rise = Math.max(getHeight(), size * 6);
        // The drift is uniform within plus or minus 1.5 heart sizes, so about -126 to 126 px for
        // 84 px hearts.
        float drift = (random.nextFloat() - 0.5f) * size * 3;
        heart.animate().translationY(-rise).translationX(drift).alpha(0f).setDuration(FLOAT_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeHeart(heart);
                    }
                }).start();
    }

    private void removeHeart(View heart) {
        post(() -> removeView(heart));
    }
}

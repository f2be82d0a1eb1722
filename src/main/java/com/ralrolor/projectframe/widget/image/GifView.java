/*
 * Decodes a raw GIF resource into a Movie and asks for the movie's own size when measured. On each
 * draw it picks the frame from the time elapsed since the first draw, scales that frame to fit,
 * centres it, and schedules the next frame while visible. Calling setMovieResource again swaps the
 * movie and restarts it from its first frame.
 */
package com.ralrolor.projectframe.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF raw resource in a loop, scaled to fit and centred.
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int rawRes) {
        InputStream in = getResources().openRawResource(rawRes);
        movie = Movie.decodeStream(in);
        // Zero marks the movie as not yet drawn, so onDraw takes its next frame time as the start.
        startTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            int w = resolveSize(movie.width(), widthMeasureSpec);
            int h = resolveSize(movie.height(), heightMeasureSpec);
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // A zero duration falls back to 1000 ms so the modulo has a non-zero divisor; the
        // remainder loops the animation.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - startTime) % duration));
        // Fit scaling: a 300x200 view with a 100x100 movie gives scale 2. The translate below then
        // offsets x by (300-200)/2 = 50 and y by 0.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        int save = canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

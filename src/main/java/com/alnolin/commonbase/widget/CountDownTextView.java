package com.alnolin.commonbase.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that counts down from a number of seconds and shows the time left, e.g.
 * "2天03时04分05秒", or the plain seconds when formatting is off. Each tick goes to the tick
 * listener, which may set its own text; the finish listener runs when zero is reached.
 */
public class CountDownTextView extends AppCompatTextView {
    /**
     * 0 counts down to zero, 1 counts up from zero to the given seconds.
     */
    public int countMode = 0;

    private String countDownText = "";
    private boolean keepOnDetach;
    private boolean showFormatTime = true;
    private boolean showDays;
    private OnTickListener tickListener;
    private OnFinishListener finishListener;
    private CountDownTimer timer;
    /**
     * Start and end (exclusive) of each number in the last formatted time, in pairs.
     */
    private int[] timeIndexes = new int[0];
    private long endTime;
    private long totalMillis;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Text put before the time while counting.
     */
    public void setCountDownText(String text) {
        this.countDownText = text == null ? "" : text;
    }

    /**
     * Whether the count goes on while the view is detached from its window.
     */
    public void setKeepOnDetach(boolean keepOnDetach) {
        this.keepOnDetach = keepOnDetach;
    }

    public void setShowFormatTime(boolean showFormatTime) {
        this.showFormatTime = showFormatTime;
    }

    public void setShowDays(boolean showDays) {
        this.showDays = showDays;
    }

    public void setOnTickListener(OnTickListener tickListener) {
        this.tickListener = tickListener;
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Positions of the numbers in the time last passed to the tick listener: {start0, end0,
     * start1, end1, ...}.
     */
    public int[] getTimeIndexes() {
        return timeIndexes;
    }

    public void startCountDown(int seconds) {
        cancelTimer();
        totalMillis = Math.max(0, seconds) * 1000L;
        endTime = SystemClock.elapsedRealtime() + totalMillis;
        startTimer(totalMillis);
    }

    private void startTimer(long millisLeft) {
        if (millisLeft <= 0) {
            showTime(0);
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return;
        }
        timer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                showTime(0);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        };
        showTime(millisLeft);
        timer.start();
    }

    private void showTime(long millisLeft) {
        long shown = countMode == 1 ? totalMillis - millisLeft : millisLeft;
        String time = showFormatTime ? formatTime(shown) : String.valueOf((shown + 999) / 1000);
        if (!showFormatTime) {
            timeIndexes = new int[]{0, time.length()};
        }
        setText(countDownText + time);
        if (tickListener != null) {
            tickListener.onTick(shown, time, this);
        }
    }

    /**
     * Days (when shown), hours, minutes and seconds with their unit characters, and records where
     * each number sits.
     */
    private String formatTime(long millis) {
        long seconds = (millis + 999) / 1000;
        long days = seconds / 86400;
        long hours = showDays ? (seconds % 86400) / 3600 : seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        List<Integer> indexes = new ArrayList<>();
        if (showDays && days > 0) {
            appendPart(sb, indexes, String.valueOf(days), "天");
        }
        appendPart(sb, indexes, twoDigits(hours), "时");
        appendPart(sb, indexes, twoDigits(minutes), "分");
        appendPart(sb, indexes, twoDigits(secs), "秒");
        timeIndexes = new int[indexes.size()];
        for (int i = 0; i < timeIndexes.length; i++) {
            timeIndexes[i] = indexes.get(i);
        }
        return sb.toString();
    }

    private static void appendPart(StringBuilder sb, List<Integer> indexes, String number, String unit) {
        indexes.add(sb.length());
        sb.append(number);
        indexes.add(sb.length());
        sb.append(unit);
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A count stopped by a detach picks up again from the same end time.
        if (!keepOnDetach && timer == null && endTime > SystemClock.elapsedRealtime()) {
            startTimer(endTime - SystemClock.elapsedRealtime());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!keepOnDetach) {
            cancelTimer();
        }
    }

    public interface OnTickListener {
        /**
         * @param millis     time shown, in milliseconds
         * @param formatTime the time as text
         * @param view       this view
         */
        void onTick(long millis, String formatTime, CountDownTextView view);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}

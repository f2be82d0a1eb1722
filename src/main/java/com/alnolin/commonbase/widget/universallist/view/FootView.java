package com.alnolin.commonbase.widget.universallist.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolin.commonbase.R;

/**
 * Footer row of the paged lists: empty while idle, a spinner with "loading" while the next page
 * is requested, and "no more" once the last page has come.
 */
public class FootView extends LinearLayout {

    public enum FootState {
        STATE_NONE, STATE_LOADDING, STATE_NOMORE
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private FootState state = FootState.STATE_NONE;

    public FootView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setMinimumHeight(height);
        int barSize = height / 2;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(barSize, barSize));
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = barSize / 3;
        addView(textView, textParams);
        setState(FootState.STATE_NONE);
    }

    public FootState getState() {
        return state;
    }

    public void setState(FootState state) {
        this.state = state == null ? FootState.STATE_NONE : state;
        switch (this.state) {
            case STATE_LOADDING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.loading);
                break;
            case STATE_NOMORE:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.no_more);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}

/*
 * Builds a white title bar in code as a RelativeLayout with three children: a back icon on the
 * left that finishes the hosting Activity, a single-line centred title, and a right-hand action
 * icon hidden until setMoreImg gives it a picture. The icons share one square side of 48dp. The
 * title's side margins equal that side, so long text is cut with an ellipsis before it reaches
 * either icon.
 */
package com.jw.im.wiget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.presentation.R;

/**
 * Title bar of the chat screens: back arrow (finishes the screen), title, optional action icon on
 * the right.
 */
public class TemplateTitle extends RelativeLayout {

    private final TextView titleView;
    private final ImageView moreView;

    public TemplateTitle(Context context) {
        this(context, null);
    }

    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp converted to pixels: at density 2.0 this gives 96 px. It serves as both icons'
        // width and height and as the title's margins.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setBackgroundColor(Color.WHITE);

        ImageView back = new ImageView(context);
        back.setId(R.id.title_back);
        back.setImageResource(R.drawable.icon_title_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setOnClickListener(v -> {
            // When the view's context is not an Activity itself, for example a wrapper, the back
            // click does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        addView(back, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setId(R.id.title_text);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        titleParams.addRule(CENTER_HORIZONTAL);
        // Margins of one icon side on each side keep the centred title clear of both icons, even
        // while the action icon is GONE.
        titleParams.leftMargin = size;
        titleParams.rightMargin = size;
        addView(titleView, titleParams);

        moreView = new ImageView(context);
        moreView.setId(R.id.title_more);
        moreView.setScaleType(ImageView.ScaleType.CENTER);
        moreView.setVisibility(GONE);
        LayoutParams moreParams = new LayoutParams(size, size);
        moreParams.addRule(ALIGN_PARENT_RIGHT);
        addView(moreView, moreParams);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public void setMoreImg(int resId) {
        moreView.setImageResource(resId);
        // Showing the icon happens only here, and the icon stays visible afterwards.
        moreView.setVisibility(VISIBLE);
    }

    public void setMoreImgAction(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }
}

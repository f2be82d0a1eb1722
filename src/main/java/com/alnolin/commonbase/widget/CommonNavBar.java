/*
 * Title bar with two icon buttons and a text button on each side, a title and a bottom line.
 * Construction inflates the bar, sends all six buttons to one click handler and sizes the bar to
 * the nav height plus the status bar; onMeasure enforces the same height. Styles are layered:
 * applyBaseStyle sets the defaults, and the white and transparent styles call it first and then
 * override colours and icons. The public helpers pick a style, then show, hide or fill single
 * views. Clicks go to an optional OnNavBarClickListener.
 */
package com.alnolin.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.text.TextUtils;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * 公用标题栏
 */

public class CommonNavBar extends RelativeLayout implements View.OnClickListener {
    /**
     * 标题样式
     */
    public enum NavBarStyle {
        DEFAULT, //默认样式
        DEFAULTWHITE, //默认白色样式(白色背景)
        WEBVIEW, //H5页面显示样式
        MALL, //商城显示样式
        CLEAR,//透明样式
    }

    /**
     * Holds the inflated bar. Every setter reaches its child views by id through it, so it must
     * exist before any style is applied, which the constructors ensure.
     */
    private CommonViewHolder viewHolder;

    /**
     * When null, the two left icons close the current activity and the other buttons do nothing.
     */
    private OnNavBarClickListener onNavBarClickListener;

    private void initViews(Context context) {
        viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_app_statebar, this);

        viewHolder.setOnClickListener(R.id.NavBar_LeftFirst, this);
        viewHolder.setOnClickListener(R.id.NavBar_LeftSecond, this);
        viewHolder.setOnClickListener(R.id.NavBar_RightFirst, this);
        viewHolder.setOnClickListener(R.id.NavBar_RightSecond, this);
        viewHolder.setOnClickListener(R.id.NavBar_LeftText, this);
        viewHolder.setOnClickListener(R.id.NavBar_RightText, this);

        // 设置高度
        int navBarHeight = (int) getResources().getDimension(R.dimen.dp_50);
        int statusBarHeight = CommonUtils.getStatusBarHeight(context);
        // For example, if the dimension resolves to 150 px and the status bar is 75 px, the bar is
        // 225 px tall, so its content sits below the status bar.
        int height = navBarHeight + statusBarHeight;

        RelativeLayout.LayoutParams navBarLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        CommonViewHolder holder = this.getViewHolder();
        // The height goes on the inflated root returned by the holder, not on this view itself;
        // onMeasure covers this view.
        holder.getItemView().setLayoutParams(navBarLp);
    }

    /**
     * 应用基础样式
     */
    private void applyBaseStyle() {
        // Colours and drawables here are resource ids, which the holder resolves.
        setBG(R.color.colorStateBarBg);
        setTitleColor(R.color.colorStateBarFront);
        setLeftRightTextColor(R.color.colorStateBarFront);
        viewHolder.setImageResource(R.id.NavBar_LeftFirst, R.drawable.select_common_return_white);
    }

    /**
     * 应用透明样式
     */
    private void applyTransparentStyle() {
        // Base defaults come first and the overrides below follow, because each setter overwrites
        // what came before.
        applyBaseStyle();
        setBG(R.color.trans);
        setTitleColor(R.color.White);
        setLeftRightTextColor(R.color.color_08);
        // Only this style hides the divider. The white and base styles leave its visibility as it
        // was.
        setLineIsShow(false);
        viewHolder.setImageResource(R.id.NavBar_LeftFirst, R.drawable.select_common_return_white);
    }

    /**
     * 应用白色样式
     */
    private void applyWhiteStyle() {
        // Same layering as the transparent style, with a black return icon for the white
        // background.
        applyBaseStyle();
        setBG(R.color.White);
        setTitleColor(R.color.color_06);
        setLeftRightTextColor(R.color.color_08);
        viewHolder.setImageResource(R.id.NavBar_LeftFirst, R.drawable.select_common_return_black);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.NavBar_LeftFirst) { //左边第一个图标
            if (null != onNavBarClickListener) {
                onNavBarClickListener.onNavBarClick(NavBarButton.LEFT_FIRST);
            } else {
                // Without a listener this ends whichever activity AppManager reports as current,
                // which need not be the one holding this bar.
                AppManager.getInstance().currentActivity().finish();
            }

        } else if (i == R.id.NavBar_LeftSecond) { //左边第二个图标
            if (null != onNavBarClickListener) {
                onNavBarClickListener.onNavBarClick(NavBarButton.LEFT_SECOND);
            } else {
                AppManager.getInstance().currentActivity().finish();
            }

        } else if (i == R.id.NavBar_RightFirst) { //右边第一个图标
            // Right and text buttons have no default action; they only report to a listener.
            if (null != onNavBarClickListener) {
                onNavBarClickListener.onNavBarClick(NavBarButton.RIGHT_FIRST);
            }

        } else if (i == R.id.NavBar_RightSecond) { //右边第二个图标
            if (null != onNavBarClickListener) {
                onNavBarClickListener.onNavBarClick(NavBarButton.RIGHT_SECOND);
            }

        } else if (i == R.id.NavBar_LeftText) { //左边文字按钮
            if (null != onNavBarClickListener) {
                onNavBarClickListener.onNavBarClick(NavBarButton.LEFT_TEXT);
            }

        } else if (i == R.id.NavBar_RightText) { //右边文字按钮
            if (null != onNavBarClickListener) {
                onNavBarClickListener.onNavBarClick(NavBarButton.RIGHT_TEXT);
            }
        }

    }

    public interface OnNavBarClickListener {
        void onNavBarClick(NavBarButton which);
    }

    public enum NavBarButton {
        LEFT_FIRST, //左边第一按钮（默认显示返回按钮）
        LEFT_SECOND, //左边第二按钮
        RIGHT_FIRST, //右边第一按钮
        RIGHT_SECOND, //右边第二按钮
        LEFT_TEXT, //左边文本按钮
        RIGHT_TEXT, //右边文本按钮
    }


    public CommonNavBar(Context context) {
        super(context);
        initViews(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 改变背景
     *
     * @param resourceId
     */
    public void setBG(int resourceId) {
        viewHolder.setBackgroundRes(R.id.NavBar_RL, resourceId);
    }

    public CommonViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * 设置标题栏样式
     *
     * @param style
     */
    public void setType(NavBarStyle style) {
        // Each style sets only the views it names. Visibility changed by an earlier call or helper
        // stays unless the chosen style overrides it.
        switch (style) {
            case DEFAULT:
                applyBaseStyle();
                break;
            case DEFAULTWHITE:
                applyWhiteStyle();
                break;
            case WEBVIEW:
                applyWhiteStyle();
                // The web style adds a close icon in the second left slot and a share icon in the
                // first right slot, and hides the second right slot.
                viewHolder.setVisible(R.id.NavBar_LeftSecond, true);
                viewHolder.setInvisible(R.id.NavBar_RightSecond, true);
                viewHolder.setImageResource(R.id.NavBar_LeftSecond, R.drawable.common_btn_close);
                viewHolder.setImageResource(R.id.NavBar_RightFirst, R.drawable.icon_advice_share);
                break;
            case MALL:
                // MALL hides the left icons and the title and shows both right icons. It has no
                // break, so it continues into CLEAR and also gets the transparent style.
                viewHolder.setVisible(R.id.NavBar_LeftFirst, false);
                viewHolder.setVisible(R.id.NavBar_LeftSecond, false);
                viewHolder.setVisible(R.id.NavBar_RightFirst, true);
                viewHolder.setVisible(R.id.NavBar_RightSecond, true);
                viewHolder.setVisible(R.id.NavBar_Title, false);
            case CLEAR:
                applyTransparentStyle();
                break;
        }
    }

    /**
     * A leftImgId of 0 hides the left icon; any other id shows it with that image. The first right
     * icon is always hidden. Right text and title are set only when NumberUtils.isEmpty reports
     * them not empty, so empty values leave the earlier text and visibility in place.
     */
    public void setWhiteBarWithLeftIcon(int leftImgId, String rightContent, String title) {
        applyWhiteStyle();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, 0 == leftImgId);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if (!(0 == leftImgId)) {
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, leftImgId);
        }
        if (!NumberUtils.isEmpty(rightContent)) {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, rightContent);
        }

        if (!NumberUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Like setWhiteBarWithLeftIcon, but with an icon instead of text on the right, and an id of 0
     * hides its icon. For example, (0, shareId, "Title") hides the left icon and shows the share
     * image on the right.
     */
    public void setWhiteBarWithIcons(int leftImgId, int imgResId, String title) {
        applyWhiteStyle();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, 0 == leftImgId);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, 0 == imgResId);

        if (!(0 == leftImgId)) {
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, leftImgId);
        }
        if (!(0 == imgResId)) {
            viewHolder.setImageResource(R.id.NavBar_RightFirst, imgResId);
        }
        if (!NumberUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    public void setWhiteBarWithRightIcon(int imgResId, String title) {
        applyWhiteStyle();
        // The left icon is forced visible and keeps the black return image from the white style.
        viewHolder.setVisible(R.id.NavBar_LeftFirst, true);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, 0 == imgResId);
        if (!(0 == imgResId)) {
            viewHolder.setImageResource(R.id.NavBar_RightFirst, imgResId);
        }
        if (!NumberUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Same rules as setWhiteBarWithLeftIcon, on the transparent style, which also hides the
     * divider.
     */
    public void setTransparentBar(int leftImgId, String rightContent, String title) {
        applyTransparentStyle();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, 0 == leftImgId);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if (!(0 == leftImgId)) {
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, leftImgId);
        }
        if (!NumberUtils.isEmpty(rightContent)) {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, rightContent);
        }

        if (!NumberUtils.isEmpty(title)) {
            setTitle(title);
        }
    }


    /**
     * The left icon stays visible with the white style's return image; only the right text and the
     * title are optional.
     */
    public void setWhiteBarWithTexts(String rightContent, String title) {
        applyWhiteStyle();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, false);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if (!NumberUtils.isEmpty(rightContent)) {
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, rightContent);
        }

        if (!NumberUtils.isEmpty(title)) {
            setTitle(title);
        }
    }


    public void hideLine() {
        viewHolder.setVisible(R.id.NavBar_Line, false);
    }

    /**
     * Replaces any earlier listener. Passing null brings back the default finish action of the
     * left icons.
     */
    public void setOnNavBarClick(OnNavBarClickListener onNavBarClickListener) {
        this.onNavBarClickListener = onNavBarClickListener;
    }

    public void setLeftText(String p_content) {
        viewHolder.setText(R.id.NavBar_LeftText, p_content);
    }

    public void setRightText(String p_content) {
        // Sets the text only; visibility of the right text is left to the style helpers.
        viewHolder.setText(R.id.NavBar_RightText, p_content);
    }

    public void setTitle(String p_content) {
        viewHolder.setText(R.id.NavBar_Title, p_content);
    }

    public void setTitleColor(int p_color_id) {
        // Takes a colour resource id, not a colour value; the other colour setters work the same
        // way.
        viewHolder.setTextColorRes(R.id.NavBar_Title, p_color_id);
    }

    public void setLeftRightTextColor(int p_color_id){
        viewHolder.setTextColorRes(R.id.NavBar_LeftText, p_color_id);
        viewHolder.setTextColorRes(R.id.NavBar_RightText, p_color_id);
    }

    public void setRightTextColor(int p_color_id) {
        viewHolder.setTextColorRes(R.id.NavBar_RightText, p_color_id);
    }

    public void setLineIsShow(boolean isShow){
        viewHolder.setVisible(R.id.NavBar_Line, isShow);
    }

    /**
     * Unless the layout gives an exact height, the bar is the nav bar plus the status bar, as
     * initViews sets it (a wrap_content bar would otherwise stretch to its bottom-aligned row).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a wrap_content height arrives as AT_MOST and is replaced. A fixed height,
        // or match_parent inside a sized parent, arrives as EXACTLY and is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(getContext());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Shows a list of MenuItem2 rows in a popup placed just under an anchor view, as wide as the
 * anchor and as tall as its rows allow. show sizes and positions the window, lowers the activity's
 * window alpha, and wires PopupItemClickListener and PopupDismissListener, which dismiss the popup
 * and restore alpha. The window is kept in a static field that the item listener reads and clears.
 */
package com.alnolin.commonbase.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.adapter.PopMenuAdapter;
import com.alnolin.commonbase.bean.MenuItem2;

import java.util.List;

/**
 * 实现popup功能
 */

public class PopupMenu {
    /**
     * Only the last shown popup is kept; each show replaces it.
     */
    static PopupWindow popupWindow;
    static int screenWidth;
    private static int backgroundRes = R.drawable.pop_menu_shape;

    /**
     * @param context      : context
     * @param showX        ：从那个x轴开始显示
     * @param anchor       ：显示在哪个view的下方
     * @param menu         :数据
     * @param parent       : 相对于parent显示内容
     * @param viewListener : 监听
     * @param listener    ：消失监听
     */
    public static void show(Context context, int showX, View anchor, List<MenuItem2> menu, View parent, ItemSelectListener viewListener,
                            PopupWindow.OnDismissListener listener) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // location[1] becomes the y just 2 px under the anchor's bottom edge.
        location[1] += (anchor.getHeight() + 2);
        int baseViewHeight = 40;
        int popHeight = CommonUtils.dpToPxStatic(baseViewHeight);
        int realHeight = popHeight * menu.size();
        int maxH = context.getResources().getDisplayMetrics().heightPixels;
        int alpha = 5;
        int alphaA = 4;
        // Height is capped at four fifths of the space below the anchor, with integer division
        // first: e.g. maxH 2000 and y 500 give 1500 / 5 * 4 = 1200, so rows totalling 1320 are cut
        // to 1200 and the list scrolls.
        int ph = realHeight > (float) ((maxH - location[1]) / alpha) * alphaA ? (int) ((float) ((maxH - location[1]) / alpha) * alphaA) : realHeight;
        int baseMargin = 20;
        int marginL = CommonUtils.dpToPx(context, baseMargin);
        // x is showX shifted right by the converted 20 margin.
        int x = showX + marginL;
        int y = location[1];
        int pw = anchor.getWidth();
        int backramR = backgroundRes;
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_menu_layout, null);
        contentView.setBackgroundResource(backramR);
        ListView lv = contentView.findViewById(R.id.lv_dialog);
        int defWhite = 0;
        lv.setAdapter(new PopMenuAdapter(context, menu, defWhite, 16, false));
        popupWindow = new PopupWindow(context);
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dw);
        if (screenWidth == 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        popupWindow.setWidth(pw);
        popupWindow.setHeight(ph);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        int style = R.style.popwin_anim_style_normal;
        popupWindow.setAnimationStyle(style);
        popupWindow.setContentView(contentView);
        // Only an Activity that is not finishing gets the popup shown at (x, y) from the top-left
        // of parent and its window alpha set to 0.95; other contexts get listeners but no popup.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                int gravity = Gravity.TOP;
                popupWindow.showAtLocation(parent, gravity | Gravity.LEFT, x, y);
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                float alpha2 = 0.95f;
                lp.alpha = alpha2;
                activity.getWindow().setAttributes(lp);
            }
        }
        lv.setOnItemClickListener(new PopupItemClickListener(viewListener, menu));
        popupWindow.setOnDismissListener(new PopupDismissListener(context, listener));
    }

    public interface ItemSelectListener {
        void onItemSelected(int index, MenuItem2 s);
    }
}

/*
 * Shows a list of PoiItem entries in a PopupWindow just below a given view and reports the tapped
 * row to a listener. A static field holds the current popup. show dismisses the previous popup
 * before building the next one, and dismiss closes whichever one is current.
 */
package com.alnolin.train.tvdevice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.util.CommonUtils;

import com.amap.api.services.core.PoiItem;
import com.alnolin.train.R;
import com.alnolin.train.adapter.PoiItemAdapter;

import java.util.List;

public class PoiPopup {

    public interface PoiItemClickListener {
        public void onItemSelected(int selectPosition, PoiItem poiItem);
    }


    static PopupWindow popupWindow;

    public static void show(final Context context, final List<PoiItem> dataList, View locationView, final PoiItemClickListener listener) {
        LinearLayout localView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_map_layout, null);
        ListView lv_dialog = (ListView) localView.findViewById(R.id.lv_dialog);
        PoiItemAdapter adapter = new PoiItemAdapter(context, dataList);
        lv_dialog.setAdapter(adapter);

        //第一步计算距离窗口顶部距离
        int[] pos = new int[2];
        locationView.getLocationInWindow(pos);
        // The y position is the view's top in window coordinates plus its height plus 2 px, so the
        // popup starts just under the view.
        pos[1] += (locationView.getHeight() + 2);
        //计算显示的总的高度
        int height;
        int everyHeight = CommonUtils.dpToPxStatic(40.0F);
        int sumHeight = everyHeight * dataList.size();

        // Height is 40 dp per row, capped at four fifths of the screen below the view. Example: 10
        // rows at 120 px make 1200. A 1920 px screen with the view ending at 400 leaves 1520, and
        // integer division gives 304 * 4 = 1216, so the height is 1200. An empty list gives a
        // height of 0.
        int viewHeight = context.getResources().getDisplayMetrics().heightPixels - pos[1];
        viewHeight = (viewHeight / 5) * 4;
        height = sumHeight > viewHeight ? viewHeight : sumHeight;


        dismiss();
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(locationView.getWidth());
        popupWindow.setHeight(height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setContentView(localView);

        // When the context is not an Activity, or is finishing, the popup is built but never
        // shown, and the window alpha is left unchanged.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            popupWindow.showAtLocation(locationView, Gravity.LEFT | Gravity.TOP, locationView.getLeft() + CommonUtils.dpToPxStatic(60.0F), pos[1]);

            //设置窗口意外其他区域颜色
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = 0.95f;
            ((Activity) context).getWindow().setAttributes(params);
        }
        //listview 条目点击事件
        lv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Tapping a row reports it but does not close the popup; it stays open until
                // dismiss is called.
                listener.onItemSelected(position, dataList.get(position));
            }

        });
    }


    public static void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}

/*
 * Binds each coach map to a grid cell with a square avatar, a name and a speciality line, and
 * opens a homepage when the cell is tapped. The constructor sizes one LayoutParams from the screen
 * width. bindItem applies that same object to every cell's avatar, reads the string fields through
 * MapUtils, and sets up the click.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.live.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

/**
 * 热门教练列表适配器
 */

public class CoachListAdapter extends LoadMoreAdapter {

    /**
     * One instance is shared by every row's avatar, so the size is computed only once, in the
     * constructor.
     */
    LinearLayout.LayoutParams layoutParams;

    public CoachListAdapter(Context context) {
        super(context, R.layout.adapter_hot_coach_list);
        // Half of the screen width left after both offsets. For example, on a 1080-pixel screen
        // where the calls return 90 and 60, width is (1080-90-60)/2 = 465, so the avatar is 465 by
        // 465.
        int width = (context.getResources().getDisplayMetrics().widthPixels -
                CommonUtils.dpToPxStatic(30.0F) - CommonUtils.dpToPxStatic(20.0F)) / 2;
        // 布局参数 宽度 高度
        layoutParams = new LinearLayout.LayoutParams(width, width);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, int i) {
        // Rows must be Map objects; any other type throws ClassCastException here.
        bindItem(holder, (Map) o);
    }

    protected void bindItem(CommonViewHolder holder, final Map item) {
        ImageView shopIv = (ImageView) holder.getView(R.id.shopIv);

        shopIv.setLayoutParams(layoutParams);

        // 教练头像
        ImageLoader.loadDefaultImage(context, MapUtils.getString(item, "icon_url"),shopIv );
        holder.setText(R.id.nameTv, MapUtils.getString(item, "username"));
        holder.setText(R.id.specialtyTv, "擅长：" + MapUtils.getString(item, "speciality"));
        // Only the exact string "1" in istrainer counts as a trainer. Because the literal comes
        // first in equals, a missing or null value never throws and simply goes to the ordinary
        // homepage.
        holder.setOnClickListener(R.id.rootLayout, view -> {
            // 教练
            if ("1".equals(MapUtils.getString(item, "istrainer"))) {
                try {
                    // The activity class is looked up by name at runtime, so no compile-time
                    // reference is needed. If the lookup fails, the click throws from the catch
                    // block.
                    Intent intent = new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity"));
                    intent.putExtra("intent_string", MapUtils.getString(item, "user_id"));
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException(
                            "Can not find LoginActivity");
                }
            } else {
                try {
                    Intent intent = new Intent(context, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"));
                    intent.putExtra("intent_string", MapUtils.getString(item, "user_id"));
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException(
                            "Can not find LoginActivity");
                }
            }
        });
    }
}

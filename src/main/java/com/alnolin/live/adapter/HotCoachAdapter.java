/*
 * Binds coach maps to cells with an avatar and a name. Tapping the avatar opens either the coach
 * homepage or the ordinary user homepage, chosen by the istrainer field. convert reads every value
 * through MapUtils and wires the avatar's click listener.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.live.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

/**
 * 热门教练适配器
 */
public class HotCoachAdapter extends BaseFooterAdapter {

    public HotCoachAdapter(Context context) {
        super(context, R.layout.adapter_hot_coach);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, int i) {
        Map item = (Map) o;
        // Rows must be Map objects. The avatar view is cast to ImageView for the image loader.
        ImageLoader.loadDefaultImage(context, MapUtils.getString(item, "icon_url"),((ImageView) holder.getView(R.id.headIv)) );
        holder.setText(R.id.nameTv, MapUtils.getString(item, "username"));
        // Only the avatar responds to taps, not the name or the whole cell.
        holder.setOnClickListener(R.id.headIv, view -> {
            // 教练
            if ("1".equals(MapUtils.getString(item, "istrainer"))) {
                try {
                    // Both activities are resolved by class name at runtime. A missing class makes
                    // the click throw from the catch block.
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

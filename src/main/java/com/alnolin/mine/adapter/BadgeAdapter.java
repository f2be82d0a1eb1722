/*
 * Fills each badge cell from an item map, loading badge_pic into the image and showing badge_name
 * under it. It uses the footer-capable base adapter and the shared adapter_badge layout.
 */
package com.alnolin.mine.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

public class BadgeAdapter extends BaseFooterAdapter {

    public BadgeAdapter(Context context) {
        super(context, R.layout.adapter_badge);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map map = (Map) item;
        // context comes from the base adapter, since this class keeps no reference of its own.
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map,"badge_pic"), (ImageView) holder.getView(R.id.iv));
        holder.setText(R.id.badgeName, MapUtils.getString(map,"badge_name"));
    }

}

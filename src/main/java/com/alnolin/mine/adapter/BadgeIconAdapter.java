/*
 * Shows badges as image-only cells. It reuses BadgeAdapter's adapter_badge layout but only loads
 * badge_pic, leaves the name view unset, and pages through items with the load-more base adapter.
 */
package com.alnolin.mine.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

public class BadgeIconAdapter extends LoadMoreAdapter {

    public BadgeIconAdapter(Context context) {
        super(context, R.layout.adapter_badge);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map map = (Map) item;
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map,"badge_pic"), (ImageView) holder.getView(R.id.iv));
    }

}

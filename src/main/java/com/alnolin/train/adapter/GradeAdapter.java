/*
 * Fills each level row of a footer-capable list from a map: level_pic goes into vipIv, leval_name
 * into gradeTv and level_desc into descTv.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

public class GradeAdapter extends BaseFooterAdapter {

    public GradeAdapter(Context context) {
        super(context, R.layout.adapter_grade);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object itemData, int position) {
        // Each item must be a Map; any other type fails this cast with ClassCastException.
        Map<?,?> map = (Map<?,?>) itemData;
        //图片加载
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "level_pic"),(ImageView) holder.getView(R.id.vipIv));
        holder.setText(R.id.gradeTv,MapUtils.getString(map, "leval_name"));
        holder.setText(R.id.descTv,MapUtils.getString(map, "level_desc"));

    }
}

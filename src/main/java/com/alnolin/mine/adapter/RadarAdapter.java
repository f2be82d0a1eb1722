/*
 * Shows posts with an HTML-rendered remark, author name, time and avatar. Below them is a
 * horizontal strip of the post's pictures, drawn by a nested RadarItemAdapter.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

/**
 * 我的雷达
 */

public class RadarAdapter extends BaseFooterAdapter {
    private Activity activity;
    public RadarAdapter(Activity context){
        super(context, R.layout.adapter_radar);
        this.activity = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycleView);
        // A new layout manager and image adapter are built on each bind, so a reused row never
        // keeps pictures from the post it showed before.
        LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
        //设置方向为水平方向
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        BaseFooterAdapter imageAdapter = new RadarItemAdapter(activity);
        recyclerView.setAdapter(imageAdapter);
        // dynamics_remark is parsed as HTML so its markup is rendered as styled text.
        holder.setText(R.id.contentTv, Html.fromHtml(MapUtils.getString(map, "dynamics_remark")));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "create_time"));
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        // dym_pics must hold URL strings, since RadarItemAdapter casts each item to String.
        imageAdapter.addItems(MapUtils.getList(map, "dym_pics"));
    }
}

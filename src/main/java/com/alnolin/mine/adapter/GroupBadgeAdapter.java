/*
 * Binds each badge group map to a row with the group name and a horizontal RecyclerView of that
 * group's badges. Every bind builds a new LinearLayoutManager and a new BadgeAdapter filled from
 * the "badges" list, so a recycled row never keeps the previous group's badges.
 */
package com.alnolin.mine.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Map;

public class GroupBadgeAdapter extends LoadMoreAdapter
{

    private Context context;
    
    public GroupBadgeAdapter(Context context)
    {
        super(context, R.layout.adapter_list_badge);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.titleTv, MapUtils.getString(map, "groupname"));
        ArrayList<Map<String, Object>> chiList = MapUtils.getList(map, "badges");
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView2 = (RecyclerView) holder.getView(R.id.recycleView2);
        recyclerView2.setLayoutManager(layoutManager);
        // BadgeAdapter is held as a BaseFooterAdapter here. It is filled before setAdapter, so the
        // inner list has every badge when first attached.
        BaseFooterAdapter badgeAdapter = new BadgeAdapter(context);
        badgeAdapter.addItems(chiList);
        recyclerView2.setAdapter(badgeAdapter);
    }

}

/*
 * Shows a ranked list of room users. The list is sorted by RankComparator at construction and on
 * every setItems, and each row's rank number is its position plus one. Rows show avatar, name,
 * calories, incline, speed and distance, and mode 3 hides incline. Binding also records the rank
 * of the row whose user_id matches the stored preference, which getCurrentRank returns.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.alnolin.train.bean.RoomUser;
import com.ralrolor.projectframe.util.NumberUtils;

import app.text.TextBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 房间用户相关适配器
 */
public class TeamRunAdapter extends RecyclerView.Adapter<TeamRunAdapter.TeamRunViewHolder> {

    private ArrayList<RoomUser> items;

    /**
     * Mode 3 hides the incline column on bind; other values leave it as laid out.
     */
    private int mode = 2;

    /**
     * Changes only as rows are bound. It holds the rank of the last bound row matching the stored
     * user_id, and stays 1 until such a row is bound.
     */
    private int currentUserRank = 1;

    public TeamRunAdapter(Context context, ArrayList<RoomUser> items, int mode) {
        this.items = items;
        this.mode = mode;

        if(items == null) {
            this.items = new ArrayList<>();
        }
        // Collections.sort reorders the caller's own list in place, since the field keeps that
        // reference.
        Collections.sort(this.items, new RankComparator(this));
    }

    public void setItems(ArrayList<RoomUser> items){
        this.items = items;
        // Sorts before notifying so that the rebinding sees the new order. Unlike in the
        // constructor, items must not be null here.
        Collections.sort(this.items, new RankComparator(this));
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final TeamRunViewHolder holder, int position) {
        if(mode == 3){
            holder.inclineText.setVisibility(View.GONE);
        }
        RoomUser item = items.get(position);
        ImageLoader.loadCircleImage(holder.headerIcon,item.getIcon_url());
        // Rank is position plus one, so the first row after sorting shows 1.
        holder.numberText.setText( TextBuilder.start("") .append(position + 1).toString());
        holder.nameText.setText(item.getUsername());
        //设置卡路里
        if(!TextUtils.isEmpty(item.getCal())){
            // Each metric is written only when its string is non-empty; otherwise the view keeps
            // the text it already had. Calories go through NumberUtils.toInt before the kcal
            // suffix is added.
            holder.calText.setText(TextBuilder.start(" ") .append (NumberUtils.toInt(item.getCal())).append("  kcal").toString());
        }
        //设置斜度
        if(!TextUtils.isEmpty(item.getIncline())){
            holder.inclineText.setText(TextBuilder.start(" ") .append (item.getIncline()).append(" %   ").toString());
        }
        //设置速度
        if(!TextUtils.isEmpty(item.getSpeed())){
            holder.speedText.setText(TextBuilder.start(" ") .append (item.getSpeed()).append(" km/h").toString());
        }
        //设置距离
        if(!TextUtils.isEmpty(item.getDistance())){
            holder.distanceText.setText(TextBuilder.start(" ") .append (item.getDistance()).append(" km  ").toString());
        }
        //判断是不是自己
        if(TextBuilder.isPrefEqual("user_id",item.getUser_id())){
            // Set only here, so getCurrentRank is only as fresh as the latest bind of the current
            // user's row.
            currentUserRank = position + 1;
        }
    }

    @Override
    public TeamRunViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_grid_team_run,parent,false);

        TeamRunViewHolder holder = new TeamRunViewHolder(itemView);

        return holder;
    }


    public int getCurrentRank() {
        return currentUserRank;
    }

    class TeamRunViewHolder extends RecyclerView.ViewHolder{

        ImageView headerIcon;
        TextView nameText;
        TextView numberText;
        TextView calText;
        TextView inclineText;
        TextView speedText;
        TextView distanceText;
        RelativeLayout itemLayout;
        public TeamRunViewHolder(View itemView) {
            super(itemView);
            this.headerIcon = (ImageView)itemView.findViewById(R.id.iv_header);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.numberText = (TextView) itemView.findViewById(R.id.tv_number);
            this.calText = (TextView)itemView.findViewById(R.id.tv_cal);
            this.inclineText = (TextView)itemView.findViewById(R.id.tv_incline);
            this.speedText = (TextView)itemView.findViewById(R.id.tv_speed);
            this.distanceText = (TextView)itemView.findViewById(R.id.tv_distance);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_item);
        }
    }
}

/*
 * Lists team rooms in a RecyclerView grid. Each row shows a room's circular icon, its name and its
 * online/allowed head count. The row's join view reports the room map to a single listener set
 * from outside. The list is held by reference, and a null list becomes an empty one.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 房间相关适配器
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {

    /**
     * Never null after construction, so getItemCount can call size() directly.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Must be set through setOnRoomClickListener before any join tap, because the click handler
     * calls it without a null check.
     */
    private OnRoomClickListener listener;

    public RoomAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.items = items;
        if(items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RoomViewHolder holder, int position) {
        final HashMap<String, Object> room = items.get(position);
        ImageLoader.loadCircleImage(holder.imageView, MapUtils.getString(room, "icon_url"));
        holder.nameText.setText(MapUtils.getString(room, "room_name"));
        String onlinePerson = MapUtils.getString(room, "online_person");
        String allowPerson = MapUtils.getString(room, "allow_person");
        // Padded with a space on both sides, so online_person "3" and allow_person "10" give "
        // 3/10 ".
        holder.numberText.setText(" " + onlinePerson + "/" + allowPerson + " ");
        // A new listener is attached on every bind so that it captures this position's room. It
        // replaces the one from the recycled view's previous binding.
        holder.joinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onJoinClick(room);
            }
        });
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Inflated against the parent for layout params but not attached, as RecyclerView adds the
        // view itself.
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_grid_team_room,parent,false);

        RoomViewHolder holder = new RoomViewHolder(itemView);

        return holder;
    }

    public void setOnRoomClickListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

    public interface OnRoomClickListener {
        void onJoinClick(HashMap<String, Object> room);
    }

    class RoomViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView nameText;
        TextView numberText;
        TextView joinText;
        RelativeLayout itemLayout;
        public RoomViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_item);
            this.imageView = (ImageView)itemView.findViewById(R.id.iv_image);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.numberText = (TextView) itemView.findViewById(R.id.tv_number);
            this.joinText = (TextView) itemView.findViewById(R.id.tv_join);
        }
    }
}

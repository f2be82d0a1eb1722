/*
 * Lists run room routes in a RecyclerView. Each row shows a GameRoom's image, its name with the
 * city and its total distance, and a tap passes the GameRoom to the OnItemClickListener.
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

import com.alnolin.train.R;
import com.alnolin.train.bean.GameRoom;

import java.util.ArrayList;

public class RunRoomMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GameRoom> items;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public RunRoomMapAdapter(Context context, ArrayList<GameRoom> items) {
        this.items = items;
        // A null list becomes an empty one, so getItemCount and binding have no null case to
        // handle.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates RunRoomMapViewHolder.
        RunRoomMapViewHolder holder = (RunRoomMapViewHolder) viewHolder;
        final GameRoom game = items.get(i);
        holder.imageView.setImageResource(game.getRes());
        // Name and city are separated by four spaces; the distance prefix reads "Full course:".
        holder.nameText.setText(game.getName() + "    " + game.getCity());
        holder.numberText.setText("全程：" + game.getDistance() + "km");
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setOnItemClickListener must be called before any
                // row is tapped.
                listener.onItemClick(game);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so that the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_run_room_map, parent, false);
        RunRoomMapViewHolder viewHolder = new RunRoomMapViewHolder(view);
        return viewHolder;
    }

    class RunRoomMapViewHolder extends RecyclerView.ViewHolder {
        public RunRoomMapViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
        }

        RelativeLayout itemLayout;
        ImageView imageView;
        TextView nameText;
        TextView numberText;
    }

    public interface OnItemClickListener {
        void onItemClick(GameRoom game);
    }
}

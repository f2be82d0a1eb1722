/*
 * Lists live videos in a RecyclerView grid. Each row shows a cover image and a title, and a tap
 * anywhere on the row is forwarded to a single listener with that video's map. A null list is
 * replaced with an empty one; otherwise the caller's list is kept by reference.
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
 * 视屏相关适配器
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Used only to load cover images; view creation uses the parent's context.
     */
    private Context context;
    private ArrayList<HashMap<String, String>> items;

    /**
     * setOnVideoClickListener must run before any tap, since the click handler calls this listener
     * without a null check.
     */
    private OnVideoClickListener listener;

    public VideoAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        final HashMap<String, String> video = items.get(position);
        ImageLoader.loadLiveBackground(context, MapUtils.getString(video, "cover_pic"), holder.imageView);
        holder.nameText.setText(MapUtils.getString(video, "title"));
        // Cleared on each bind, so a recycled row never shows old text in numberText.
        holder.numberText.setText("");
        // A fresh listener on each bind captures this position's map and replaces the one from the
        // view's previous binding.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoClick(video);
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Inflated against the parent for layout params but not attached, as RecyclerView attaches
        // it.
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_grid_real_video, parent, false);

        VideoViewHolder holder = new VideoViewHolder(itemView);

        return holder;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public interface OnVideoClickListener {
        void onVideoClick(HashMap<String, String> video);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView numberText;
        RelativeLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            this.imageView = (ImageView) itemView.findViewById(R.id.item_image);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.numberText = (TextView) itemView.findViewById(R.id.tv_number);

        }
    }
}

/*
 * Shows each PicItem of a multi-image post as one cell of adapter_state_image, loading its URL
 * through ImageLoader. Tapping a cell opens ImagePreviewActivity with the whole item list and the
 * tapped index, so the preview can page through every image of that post.
 */
package com.alnolin.commonbase.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.bean.PicItem;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.ImagePreviewActivity;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

public class StatusImageAdapter extends LoadMoreAdapter {

    private Activity activity;

    public StatusImageAdapter(Activity activity) {
        super(activity, R.layout.adapter_state_image);
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, final int position) {
        PicItem item = (PicItem) o;
        ImageView statusIv = (ImageView)holder.getView(R.id.SelectImage_IV);
        ImageLoader.loadDefaultImage(activity, item.getPic(), statusIv);

        holder.setOnClickListener(R.id.SelectImage_IV,v -> {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            // getAllData sends every PicItem, not only the tapped one; an intent_int of 2 opens
            // the preview at the third image.
            intent.putExtra("intent_bean", getAllData());
            intent.putExtra("intent_int", position);
            context.startActivity(intent);
        });
    }

}

/*
 * Lists special training programs, each with a banner, name, length in days and number of
 * participants, and opens TrainDetailActivity for the tapped program.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.alnolin.train.activity.TrainDetailActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.HashMap;
import java.util.Map;

public class SpecialItemAdapter extends BaseFooterAdapter {
    private Context mContext;

    public SpecialItemAdapter(Context context) {
        super(context, R.layout.adapter_apecial_item);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        // The whole map travels as a Serializable extra under intent_bean. The cast runs on tap,
        // so an item that is not a HashMap fails only at that point.
        holder.setOnClickListener(R.id.itmeView, view -> mContext.startActivity(new Intent(mContext, TrainDetailActivity.class)
                .putExtra("intent_bean", (HashMap<String, Object>) map)));
        ImageLoader.loadDefaultImage(mContext, MapUtils.getString(map, "banner_pic"), (ImageView) holder.getView(R.id.bgIv));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "train_name"));
        // The day count and the participant count are each followed by text from string resources.
        holder.setText(R.id.timeTv, MapUtils.getString(map, "train_days") + mContext.getString(R.string.MyTrainDetailActivity_text9));
        holder.setText(R.id.numTv, MapUtils.getString(map, "join_person") + mContext.getString(R.string.SpecialItemAapter_text1));
    }


}

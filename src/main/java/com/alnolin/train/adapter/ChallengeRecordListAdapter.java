/*
 * Binds the user's challenge records to adapter_challenge rows and opens a detail page when a row
 * is tapped. Unlike the public challenge list, the pool line shows the user's own stake:
 * challenge_amount in cents as yuan for type "1", and otherwise challenge_credit as credits. The
 * state text comes from ChallengeAdapter.statusText, so both lists word their states alike.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;

import com.alnolin.train.R;
import com.alnolin.train.activity.MyChallengeDetail2Activity;
import com.alnolin.train.activity.MyChallengeDetailActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows of my challenge records. An ended challenge (status 3) opens its result page, any other
 * one the page where it can still be followed.
 */
public class ChallengeRecordListAdapter extends LoadMoreAdapter<Map<String, Object>> {

    public ChallengeRecordListAdapter(Context context) {
        super(context, R.layout.adapter_challenge);
    }

    @Override
    protected void convert(CommonViewHolder holder, Map<String, Object> map, int position) {
        holder.setText(R.id.titleTv, MapUtils.getString(map, "title"));
        if ("1".equals(MapUtils.getString(map, "challenge_type"))) {
            // Cents to yuan: challenge_amount "1250" gives 1250 / 100f = 12.5, which
            // NumberUtils.format turns into the shown amount.
            holder.setText(R.id.poolTv, "契约金：" + NumberUtils.format(NumberUtils.toInt(MapUtils.getString(map, "challenge_amount")) / 100f) + "元");
        } else {
            holder.setText(R.id.poolTv, "契约积分：" + MapUtils.getString(map, "challenge_credit") + "积分");
        }
        holder.setText(R.id.timeTv, MapUtils.getString(map, "begin_time") + " 至 " + MapUtils.getString(map, "end_time"));
        holder.setText(R.id.numTv, "参与人数：" + MapUtils.getString(map, "total_attender"));
        holder.setText(R.id.statusTv, ChallengeAdapter.statusText(map));
        // Status "3" (ended) opens MyChallengeDetail2Activity and every other status opens
        // MyChallengeDetailActivity; the row map is copied into a HashMap so it can travel as the
        // Serializable intent_bean.
        holder.getItemView().setOnClickListener(v -> context.startActivity(new Intent(context,
                "3".equals(MapUtils.getString(map, "status")) ? MyChallengeDetail2Activity.class : MyChallengeDetailActivity.class)
                .putExtra("intent_bean", new HashMap<>(map))));
    }
}

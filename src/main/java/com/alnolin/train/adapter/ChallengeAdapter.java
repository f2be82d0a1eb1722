package com.alnolin.train.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnolin.train.R;
import com.alnolin.train.activity.ChallengeDetailActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the challenge list: title, prize pool, time, attenders and state. Tapping a row opens
 * its detail for result 101, so the list reloads after a join.
 */
public class ChallengeAdapter extends BaseFooterAdapter<Map<String, Object>> {

    public ChallengeAdapter(Context context) {
        super(context, R.layout.adapter_challenge);
    }

    @Override
    protected void convert(CommonViewHolder holder, Map<String, Object> map, int pos) {
        holder.setText(R.id.titleTv, MapUtils.getString(map, "title"));
        // challenge_type "1" pays money (in cents), any other type credits.
        if ("1".equals(MapUtils.getString(map, "challenge_type"))) {
            holder.setText(R.id.poolTv, "奖金池：" + NumberUtils.format(NumberUtils.toInt(MapUtils.getString(map, "total_amount")) / 100f) + "元");
        } else {
            holder.setText(R.id.poolTv, "积分池：" + MapUtils.getString(map, "total_credit") + "积分");
        }
        holder.setText(R.id.timeTv, MapUtils.getString(map, "begin_time") + " 至 " + MapUtils.getString(map, "end_time"));
        holder.setText(R.id.numTv, "参与人数：" + MapUtils.getString(map, "total_attender"));
        holder.setText(R.id.statusTv, statusText(map));
        holder.getItemView().setOnClickListener(v -> ((Activity) context).startActivityForResult(
                new Intent(context, ChallengeDetailActivity.class).putExtra("intent_bean", new HashMap<>(map)), 101));
    }

    /**
     * status 0 cancelled, 1 signing up, 2 running, 3 ended; a joined challenge says so.
     */
    static String statusText(Map<String, Object> map) {
        String status = MapUtils.getString(map, "status");
        if ("0".equals(status)) {
            return "已取消";
        } else if ("3".equals(status)) {
            return "已结束";
        } else if ("1".equals(MapUtils.getString(map, "isattend"))) {
            return "已参与";
        }
        return "1".equals(status) ? "报名中" : "进行中";
    }
}

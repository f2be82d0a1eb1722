/*
 * Binds the band's heart rate records to adapter_heart_rate rows, showing each reading as text and
 * its time as formatted by CommonUtils.formatDateTime from the record's millisecond timestamp.
 */
package com.alnolin.train.adapter;

import android.content.Context;

import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.tormeria.mylibrary.bean.HeartRateBean;

import app.util.CommonUtils;

/**
 * Heart rate records of the band: value and time of each.
 */
public class HeartRateAdapter extends LoadMoreAdapter<HeartRateBean> {

    public HeartRateAdapter(Context context) {
        super(context, R.layout.adapter_heart_rate);
    }

    @Override
    protected void convert(CommonViewHolder holder, HeartRateBean item, int position) {
        // Appending "" turns the reading into a String before it reaches setText.
        holder.setText(R.id.heartRateTv, item.getHeartRate() + "");
        holder.setText(R.id.timeTv, CommonUtils.formatDateTime(item.getTimeInMillis()));
    }
}

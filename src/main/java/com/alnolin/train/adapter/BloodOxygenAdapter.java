/*
 * Binds blood oxygen records, each held as a key-value map, to rows of adapter_blood_record,
 * showing the saturation value with % and the create_time text.
 */
package com.alnolin.train.adapter;

import android.content.Context;

import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

/**
 * Blood oxygen readings (server rows and new band readings): saturation % and time.
 */
public class BloodOxygenAdapter extends LoadMoreAdapter<Map<String, Object>> {

    public BloodOxygenAdapter(Context context) {
        super(context, R.layout.adapter_blood_record);
    }

    @Override
    protected void convert(CommonViewHolder holder, Map<String, Object> item, int position) {
        // The saturation value is shown as the map holds it, with % appended; the same row layout
        // serves the blood pressure list.
        holder.setText(R.id.valueTv, MapUtils.getString(item, "saturation") + "%");
        holder.setText(R.id.timeTv, MapUtils.getString(item, "create_time"));
    }
}

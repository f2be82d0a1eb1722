/*
 * Binds credit log maps to rows showing the remark, the creation time and a signed credit amount.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

/**
 * 消费列表
 */

public class CreditLogAdapter extends BaseFooterAdapter
{
    public CreditLogAdapter(Activity activity)
    {
        super(activity, R.layout.adapter_credit_logs);
    }
    
    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.payNameTv, MapUtils.getString(map, "remark"));
        holder.setText(R.id.payTimeTv, MapUtils.getString(map, "create_time"));
        TextView textView = (TextView)holder.getView(R.id.moneyTv);
        // Type "0" shows as a deduction, with "- " in the dark colour. Any other type value shows
        // as a gain, with "+ " in the accent colour; for example, type 1 with credits 30 shows "+
        // 30".
        if ("0".equals(MapUtils.getString(map, "type")))
        {
            textView.setTextColor(Color.parseColor("#393950"));
            textView.setText("- " + MapUtils.getString(map, "credits"));
        }
        else
        {
            textView.setTextColor(Color.parseColor("#5757BC"));
            textView.setText("+ " + MapUtils.getString(map, "credits"));
        }
    }
}

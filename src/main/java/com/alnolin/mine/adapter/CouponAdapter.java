/*
 * Binds coupon maps to rows showing a ¥ amount, the condition text and the validity range.
 * coupon_amount arrives in hundredths and is divided by 100 for display.
 */
package com.alnolin.mine.adapter;

import android.content.Context;

import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

public class CouponAdapter extends BaseFooterAdapter
{

    public CouponAdapter(Context context)
    {
        super(context, R.layout.adapter_coupons);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String,Object> map = (Map<String,Object>)item;
        String s = "";
        // Whole amounts print without decimals. For example, 500 gives 500 % 100 == 0 and shows
        // ¥5, while 250 takes the float path and shows ¥ followed by NumberUtils.format applied to
        // 2.5.
        if(NumberUtils.parseInt(MapUtils.getString(map, "coupon_amount"))%100 == 0)
        {
            s += NumberUtils.parseInt(MapUtils.getString(map, "coupon_amount"))/100;
        }
        else
        {
            s += NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(map, "coupon_amount"))/100);
        }
        holder.setText(R.id.couponsNumTv, "¥"+s);
        holder.setText(R.id.conditionTv, MapUtils.getString(map, "coupon_desc"));
        holder.setText(R.id.startTimeTv, MapUtils.getString(map, "start_time"));
        // The end date is prefixed with 至 ("to"), so the start and end fields read as a range.
        holder.setText(R.id.endTimeTv, "至"+MapUtils.getString(map, "expire_time"));
    }

}

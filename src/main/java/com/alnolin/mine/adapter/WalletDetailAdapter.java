/*
 * Binds wallet transaction rows: description, creation time, and an amount whose sign and colour
 * depend on type.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.alnolin.mine.R;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

public class WalletDetailAdapter extends BaseFooterAdapter {

    public WalletDetailAdapter(Activity activity) {
        super(activity, R.layout.adapter_wallet_detail);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map map = (Map) item;
        holder.setText(R.id.payNameTv, MapUtils.getString(map,"desc"));
        holder.setText(R.id.payTimeTv, MapUtils.getString(map,"create_time"));
        TextView view = (TextView) holder.getView(R.id.moneyTv);
        // type "0" is drawn as a spend with a minus sign in the darker colour. Any other value,
        // including a missing one, is shown as income with a plus sign.
        if ("0".equals(MapUtils.getString(map,"type"))) {
            view.setTextColor(Color.parseColor("#393950"));
            // amount is divided by 100 as a float, so "1250" shows as "- 12.5", with no fixed
            // number of decimal places.
            view.setText("- " + NumberUtils.parseFloat(MapUtils.getString(map,"amount")) / 100);
        } else {
            view.setTextColor(Color.parseColor("#5757BC"));
            view.setText("+ " + NumberUtils.parseFloat(MapUtils.getString(map,"amount")) / 100);
        }
    }
}

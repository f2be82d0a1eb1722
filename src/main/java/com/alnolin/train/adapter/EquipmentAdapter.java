package com.alnolin.train.adapter;

import android.content.Context;
import android.view.View;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * The user's equipment rows as EquipmentAdapter2 shows them, for a list whose own item click picks
 * the machine (the send-program dialog), so a row does not open the machine's training list.
 */
public class EquipmentAdapter extends EquipmentAdapter2 {
    public EquipmentAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        super.convert(holder, item, position);
        View row = holder.getItemView();
        row.setOnClickListener(null);
        row.setClickable(false);
    }
}

package com.alnolin.train.adapter;

import android.content.Context;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * The equipment rows of EquipmentAdapter2 for a list whose own item click picks the machine: the
 * rows do not open the training list.
 */
public class EquipmentAdapter extends EquipmentAdapter2 {

    public EquipmentAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        super.convert(holder, item, position);
        holder.getItemView().setOnClickListener(null);
        holder.getItemView().setClickable(false);
    }
}

package com.alnolin.train.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.alnolin.train.R;
import com.alnolin.train.bean.KcalItem;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * One page of the food-equivalent pager on the home header: the food's picture, its name and how
 * much of it today's calories are.
 */
public class HomekcalView extends FrameLayout {
    private final CommonViewHolder holder;

    public HomekcalView(Context context) {
        super(context);
        holder = CommonViewHolder.inflateWithParent(context, R.layout.layout_home_kcal, this);
    }

    public void setData(KcalItem item) {
        holder.setImageResource(R.id.kcalIv, item.getDrawPath());
        holder.setText(R.id.kcalNameTv, item.getName());
        holder.setText(R.id.kcalNumTv, item.getNum());
    }
}

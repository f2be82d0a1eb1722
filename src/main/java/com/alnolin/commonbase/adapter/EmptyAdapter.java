/*
 * Renders an empty-state row in a LoadMoreAdapter list: each item is a Map whose "Type" entry
 * picks the EmptyLayout type, and the layout is stretched to the full screen width and to the
 * screen height less 75 dp converted by CommonUtils.dpToPx.
 */
package com.alnolin.commonbase.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class EmptyAdapter extends LoadMoreAdapter {

    /**
     * Built once in the constructor and reused for every bind, since the screen size does not
     * change from row to row.
     */
    private LinearLayout.LayoutParams layoutParams;

    public EmptyAdapter(Context context) {
        super(context, R.layout.list_empty_adapte);
        layoutParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels - CommonUtils.dpToPx(context,75));
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, final int position) {
        Map val = (Map) o;
        EmptyLayout emptyItemLayout = (EmptyLayout) holder.getView(R.id.emptyItemLayout);
        emptyItemLayout.setLayoutParams(layoutParams);
        emptyItemLayout.setType((EmptyLayout.EmptyType) val.get("Type"));
        emptyItemLayout.setOnClickListener(v -> {

        });

    }

}

package com.alnolin.commonbase.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

/**
 * RecyclerView twin of EmptyAdapter: one row holding an EmptyLayout of the type stored under
 * "Type", sized to the screen width and the screen height minus 75dp.
 */
public class EmptyListAdapter extends BaseFooterAdapter<Map<String, Object>> {

    private LinearLayout.LayoutParams layoutParams;

    public EmptyListAdapter(Context context) {
        super(context, R.layout.list_empty_adapte);
        layoutParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels - CommonUtils.dpToPx(context, 75));
    }

    @Override
    protected void convert(CommonViewHolder holder, Map<String, Object> item, int position) {
        EmptyLayout emptyItemLayout = (EmptyLayout) holder.getView(R.id.emptyItemLayout);
        emptyItemLayout.setLayoutParams(layoutParams);
        emptyItemLayout.setType((EmptyLayout.EmptyType) item.get("Type"));
    }
}

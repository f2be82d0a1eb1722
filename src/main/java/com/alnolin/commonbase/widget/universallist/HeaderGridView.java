package com.alnolin.commonbase.widget.universallist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can show header views above its cells, each across the full width. A header takes
 * one whole row of the grid: its first cell holds the header, the other cells of the row are
 * empty spacers of the same height.
 */
public class HeaderGridView extends GridView {
    private final List<FrameLayout> headers = new ArrayList<>();
    private ListAdapter contentAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        headers.add(container);
        // Rewraps the adapter already set, so the new header shows at once.
        if (contentAdapter != null) {
            setAdapter(contentAdapter);
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        contentAdapter = adapter;
        if (adapter == null || headers.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderAdapter(adapter));
        }
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /**
     * Holds a header and measures it to the grid's inner width instead of one cell's width.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Empty cell next to a header, as tall as the header so the row keeps its height.
     */
    private static class Spacer extends View {
        private final View header;

        Spacer(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * Puts the header rows in front of the content adapter's cells.
     */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = headerCells();
            return position < headerCells ? null : adapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = headerCells();
            return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = headerCells();
            return position >= headerCells && adapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = headerCells();
            // Header cells are never recycled into content cells.
            return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headerCells();
            if (position < headerCells) {
                FrameLayout header = headers.get(position / columns());
                if (position % columns() == 0) {
                    return header;
                }
                return new Spacer(parent.getContext(), header);
            }
            return adapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}

/*
 * Shows a list of image folders in a popup, one row per ImageFolder with its name, first image and
 * image count. initViews binds dataList to dirListView through a CommonAdapter, and loadData then
 * adds a click handler that hands the tapped folder to the DirSelectListener. loadData needs
 * dirListView, so initViews must run first.
 */
package com.alnolin.commonbase.imageloader;

import android.view.View;
import android.widget.ListView;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.adapter.CommonAdapter;
import com.alnolin.commonbase.bean.ImageFolder;
import com.alnolin.commonbase.support.BasePopupWindow;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.List;

public class DirPopupWindow extends BasePopupWindow<ImageFolder> {

    private DirSelectListener itemListener;
    private ListView dirListView;

    public DirPopupWindow(int w, int h, List<ImageFolder> data, View contentView) {
        super(contentView, w, h, true, data);
    }

    public void setItemListener(DirSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected void bindParams(Object... params) {

    }

    @Override
    public void initViews() {
        dirListView = (ListView) findViewById(R.id.id_list_dir);
        CommonAdapter listAdapter = new CommonAdapter(context,dataList,R.layout.item_dir_list) {
            @Override
            public void convert(CommonViewHolder holder, Object item) {
                ImageFolder bean = (ImageFolder) item;
                holder.setText(R.id.id_dir_item_name, bean.getName());
                holder.loadImage(R.id.id_dir_item_image, bean.getFirstImagePath());
                holder.setText(R.id.id_dir_item_count, bean.getCount() + "张");
            }
        };
        dirListView.setAdapter(listAdapter);
    }

    @Override
    public void loadData() {
        // position indexes dataList, the same list the adapter shows, so row n maps to folder n;
        // with no listener set, a tap does nothing.
        dirListView.setOnItemClickListener((parent, view, position, id) -> {
            if (itemListener != null) {
                itemListener.onDirSelected(dataList.get(position));
            }
        });
    }



    public interface DirSelectListener {
        void onDirSelected(ImageFolder bean);
    }

}

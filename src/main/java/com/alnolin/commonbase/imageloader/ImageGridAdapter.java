package com.alnolin.commonbase.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.adapter.CommonAdapter;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Image cells of one gallery folder. A tap on a cell selects or unselects its image; the
 * selection (full paths) is kept across folders in selectedImages until the picker clears it.
 */
public class ImageGridAdapter extends CommonAdapter {
    public static List<String> selectedImages = new LinkedList<>();

    private final String dirPath;

    public ImageGridAdapter(Context context, List<String> imageNames, int layoutId, String dirPath) {
        super(context, imageNames, layoutId);
        this.dirPath = dirPath;
    }

    @Override
    public void convert(CommonViewHolder holder, Object item) {
        final String path = dirPath + "/" + item;
        ImageView imageView = holder.getView(R.id.id_item_image);
        ImageView selectView = holder.getView(R.id.id_item_select);
        holder.loadImage(R.id.id_item_image, path);
        showSelection(imageView, selectView, selectedImages.contains(path));
        imageView.setOnClickListener(v -> {
            boolean selected = !selectedImages.contains(path);
            if (selected) {
                selectedImages.add(path);
            } else {
                selectedImages.remove(path);
            }
            showSelection(imageView, selectView, selected);
        });
    }

    private void showSelection(ImageView imageView, ImageView selectView, boolean selected) {
        selectView.setImageResource(selected ? R.drawable.icon_image_select_y : R.drawable.icon_image_select_n);
        // A selected image is dimmed so the choice shows on the picture too.
        if (selected) {
            imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            imageView.setColorFilter(null);
        }
    }
}

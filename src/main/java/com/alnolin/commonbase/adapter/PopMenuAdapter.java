/*
 * Binds MenuItem2 entries to rows of a popup menu list. getView inflates pop_menu_item only when
 * no recycled row is given and caches the row's views in a ViewHolder stored as the tag. On every
 * call it then sets the name, an optional image and the text gravity. The gravity and mode passed
 * to the constructor apply to all rows, and the 10 dp padding is converted to pixels once.
 */
package com.alnolin.commonbase.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.bean.MenuItem2;
import com.alnolin.commonbase.support.ImageLoader;

import java.util.List;

public class PopMenuAdapter extends BaseAdapter {
    private int paddingPx;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and kept by reference, so a caller that edits this list must call
     * notifyDataSetChanged for rows to follow.
     */
    public List<MenuItem2> menuItems;
    private int gravity;
    private int mode;

    public class ViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView text;

    }

    public PopMenuAdapter(Context context, List<MenuItem2> menuItems, int mode, int gravity, boolean isHorizontal) {
        this.menuItems = menuItems;
        this.context = context;
        this.gravity = gravity;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        // Converted once here so that getView reuses the pixel value for each row.
        paddingPx = CommonUtils.dpToPx(context, 10);

    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, so ids follow list order, not item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled; the holder stored in the tag lets later
        // calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pop_menu_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.menuIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(menuItems.get(position).getName());
        // The icon is shown only for a non-empty image id; otherwise GONE hides it, so a recycled
        // row does not keep the previous item's icon.
        if (!TextUtils.isEmpty(menuItems.get(position).getImgId())) {
            ImageLoader.loadDefaultImage(context, menuItems.get(position).getImgId(), holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.text.setGravity(gravity);
        // With CENTER_VERTICAL the text gets a left padding of paddingPx (10 dp); any other
        // gravity clears the text's compound drawables instead.
        if (gravity == Gravity.CENTER_VERTICAL) {
            if (mode != 0 && position == getCount() - 1) {
                holder.text.setPadding(paddingPx, 0, 0, 0);
            } else {
                holder.text.setPadding(paddingPx, 0, 0, 0);
            }
        } else holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        return convertView;
    }


}

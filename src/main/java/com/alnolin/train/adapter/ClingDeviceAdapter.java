/*
 * Lists the screen-casting devices held by DeviceManager in a RecyclerView. Each row shows the
 * device's friendly name, and an icon marks the one DeviceManager reports as current. Row clicks
 * go to ClingDeviceClickListener together with the adapter, position and device.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.train.R;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.listener.ItemClickListener;
import com.yanbo.lib_screen.manager.DeviceManager;

import java.util.List;

public class ClingDeviceAdapter extends RecyclerView.Adapter<ClingDeviceAdapter.ClingViewHolder> {
    private LayoutInflater inflater;
    private List<ClingDevice> devices;
    /**
     * Package-private and only stored here; it is set through setItemClickListener.
     */
    ItemClickListener itemClickListener;

    public ClingDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The list reference is taken from DeviceManager once, here, and read directly by
        // getItemCount and onBindViewHolder.
        devices = DeviceManager.getInstance().getClingDeviceList();
    }
    
    @Override
    public ClingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_common_layout, parent, false);
        ClingViewHolder clingViewHolder = new ClingViewHolder(view);
        return clingViewHolder;
    }

    @Override
    public void onBindViewHolder(ClingViewHolder holder, int position) {
        final ClingDevice device = devices.get(position);
        // Compared by reference, so the icon shows only when the current device is the same object
        // as the list entry. INVISIBLE keeps the icon's space, so the names stay aligned.
        if (device == DeviceManager.getInstance().getCurrClingDevice()) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(device.getDevice().getDetails().getFriendlyName());
        holder.itemView.setOnClickListener(new ClingDeviceClickListener(this, position, device));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class ClingViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;

        public ClingViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}

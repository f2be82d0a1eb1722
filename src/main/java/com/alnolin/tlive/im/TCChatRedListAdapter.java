/*
 * Turns the list of red packets passed to the constructor into rows showing the sender's head
 * image and the sender's name followed by 的红包. The adapter holds that list itself, so callers
 * change it and then call notifyDataSetChanged. That call also scrolls the list view to the last
 * row, keeping the newest packet in view.
 */
package com.alnolin.tlive.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.message.RedPack;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.tlive.R;

import java.util.ArrayList;

/**
 * Red packets still open in a live room, one row each (sender's head and name); tapping a row
 * reopens the packet. The list keeps to its newest row.
 */
public class TCChatRedListAdapter extends BaseAdapter {
    private final Context context;
    private final ListView listView;
    private final ArrayList<RedPack> packets;

    public TCChatRedListAdapter(Context context, ListView listView, ArrayList<RedPack> packets) {
        this.context = context;
        this.listView = listView;
        this.packets = packets;
    }

    @Override
    public int getCount() {
        return packets.size();
    }

    @Override
    public RedPack getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is used as it is, so the image and the name are both set again below for
        // the current packet.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_live_red, parent, false);
        RedPack packet = packets.get(position);
        // The head image loads from the packet's own icon_url into the row's image view, replacing
        // whatever a recycled row showed before.
        ImageLoader.loadHeadImage(context, packet.icon_url, (ImageView) view.findViewById(R.id.redHeadIv));
        ((TextView) view.findViewById(R.id.redNameTv)).setText(packet.username + "的红包");
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The count check keeps an empty list from calling setSelection(-1); otherwise the last
        // index is getCount()-1.
        if (getCount() > 0) {
            listView.setSelection(getCount() - 1);
        }
    }
}

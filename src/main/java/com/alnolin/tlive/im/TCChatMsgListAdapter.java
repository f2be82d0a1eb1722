/*
 * Turns the list passed to the constructor into rows of one text line each: the sender name
 * coloured by entity type, two spaces, then the text. The adapter keeps a reference to that list,
 * not a copy. Callers add to the same list and then call notifyDataSetChanged, which here also
 * scrolls the list view to the last row. A null name or text shows as empty.
 */
package com.alnolin.tlive.im;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolin.tlive.R;

import java.util.ArrayList;

/**
 * Chat lines of a live room: the sender's name in a colour by type, then the text. The list keeps
 * to its newest line whenever a line is added.
 */
public class TCChatMsgListAdapter extends BaseAdapter {
    private final Context context;
    private final ListView listView;
    private final ArrayList<TCChatEntity> entities;

    public TCChatMsgListAdapter(Context context, ListView listView, ArrayList<TCChatEntity> entities) {
        this.context = context;
        this.listView = listView;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public TCChatEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when convertView is given, so the text of the row is set again on every
        // bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_live_msg, parent, false);
        TCChatEntity entity = entities.get(position);
        String sender = entity.getSenderName() == null ? "" : entity.getSenderName();
        String text = entity.getContext() == null ? "" : entity.getContext();
        // text lines read "name  text", notices (join/quit/reward) "notice  text"
        SpannableString line = new SpannableString(sender + "  " + text);
        // The colour span covers only the sender part, characters 0 up to sender.length(). When
        // the sender is empty it covers nothing, and the whole line keeps the text view's own
        // colour.
        line.setSpan(new ForegroundColorSpan(senderColor(entity.getType())), 0, sender.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view.findViewById(R.id.sendcontext)).setText(line);
        return view;
    }

    /**
     * Types 1 and 2 share one colour and type 5 has another. Every other type, including 0, falls
     * through to the default colour.
     */
    private static int senderColor(int type) {
        switch (type) {
            case 1:
            case 2:
                return Color.parseColor("#7ED321");
            case 5:
                return Color.parseColor("#F5A623");
            default:
                return Color.parseColor("#FF8AC5FF");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Without the count check, an empty list would call setSelection(-1).
        if (getCount() > 0) {
            listView.setSelection(getCount() - 1);
        }
    }
}

/*
 * Binds a friend list with checkboxes for picking up to 20 people. The friends passed to the
 * constructor count as already chosen: the first time a row for one of them is bound, it is added
 * to selected. Each tap toggles the row and hands the shared selected list to the
 * SelectionListener.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FriendsAdapter extends BaseFooterAdapter {
    private ArrayList<Map<String, Object>> friends;
    private Context mContext;
    private ArrayList<Map<String, Object>> selected = new ArrayList<>();
    /**
     * Holds every user_id already copied from friends into selected. A preselected row is
     * therefore added only once, and is not added back after the user unticks it and the row is
     * bound again.
     */
    private Set<String> seeded = new HashSet<>();
    private SelectionListener listener;

    public static interface SelectionListener {
        void onSelectionChanged(ArrayList<Map<String, Object>> selected);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public FriendsAdapter(Context context, ArrayList<Map<String, Object>> friends) {
        super(context, R.layout.adapter_friends);
        mContext = context;
        this.friends = friends;

    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(mContext, MapUtils.getString(map, "icon_url"), circleImageView);
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        final CheckBox changeIv = (CheckBox) holder.getView(R.id.changeIv);

        if (friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                if (MapUtils.getString(map, "user_id").equals(MapUtils.getString(friends.get(i), "user_id"))
                        && seeded.add(MapUtils.getString(map, "user_id"))) {
                    selected.add(map);
                }
            }
        }

        // The checkbox is set on every bind because row views are reused; contains matches by the
        // map's equals.
        changeIv.setChecked(selected.contains(map));

        holder.setOnClickListener(R.id.itemView, view -> {
            if (changeIv.isChecked()) {
                if (selected.contains(map)) {
                    selected.remove(map);
                }
                changeIv.setChecked(!changeIv.isChecked());
            } else {
                // Once 20 people are selected, tapping an unchecked row leaves the box unchecked,
                // but the listener is still called.
                if (selected.size() < 20) {
                    selected.add(map);
                    changeIv.setChecked(!changeIv.isChecked());
                }
            }
            if (listener != null) {
                // The listener gets this adapter's own selected list, so it also sees later
                // changes to it.
                listener.onSelectionChanged(selected);
            }
        });
    }

}

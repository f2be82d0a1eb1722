/*
 * Builds a checkbox list for picking group members, with a cap of 20 picks. selectedMembers holds
 * the chosen row maps, and contains and remove match rows by map equality. During binding, rows
 * whose user_id matches an entry in members are added to the selection. Each tap on a row updates
 * the list and the checkbox, then passes the whole selection to the optional SelectListener.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class GroupMemberSelectAdapter extends BaseFooterAdapter {

    /**
     * The listener is handed this same list object, not a copy.
     */
    private ArrayList<Map<String, Object>> selectedMembers;
    private ArrayList<Map<String, Object>> members;
    private SelectListener selectListener;

    public GroupMemberSelectAdapter(Context context) {
        super(context, R.layout.adapter_del_member);
        selectedMembers = new ArrayList<>();
        members = new ArrayList<>();
    }

    @Override
    protected void convert(CommonViewHolder holder, Object dataSource, int position) {
        Map<String, Object> map = (Map<String, Object>) dataSource;
        CircleImageView icon = (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), icon);
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        CheckBox changeIv = (CheckBox) holder.getView(R.id.changeIv);
        // Your own row hides the checkbox with INVISIBLE, which keeps its space so the rows stay
        // aligned.
        if (LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map, "user_id"))) {
            changeIv.setVisibility(View.INVISIBLE);
        } else {
            changeIv.setVisibility(View.VISIBLE);
        }
        // Each bind adds the row to the selection once for every matching user_id in members.
        if (members.size() > 0) {
            for (int j = 0; j < members.size(); j++) {
                if (MapUtils.getString(map, "user_id").equals(MapUtils.getString(members.get(j), "user_id"))) {
                    selectedMembers.add(map);
                }
            }
        }
        // The check state is derived from the selection on each bind, so a recycled checkbox shows
        // the state of the row now bound to it.
        changeIv.setChecked(selectedMembers.contains(map));
        holder.setOnClickListener(R.id.itemView, v -> {
            // Tapping a checked row removes it from the selection and clears the checkbox.
            if (changeIv.isChecked()) {
                if (selectedMembers.contains(map)) {
                    selectedMembers.remove(map);
                }
                changeIv.setChecked(!changeIv.isChecked());
            } else {
                // At 20 picks, tapping an unchecked row changes nothing, but the listener below is
                // still called with the unchanged list.
                if (selectedMembers.size() < 20) {
                    selectedMembers.add(map);
                    changeIv.setChecked(!changeIv.isChecked());
                }
            }
            if (selectListener != null) {
                selectListener.onSelectionChanged(selectedMembers);
            }
        });
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        public void onSelectionChanged(ArrayList<Map<String, Object>> selectedMembers);
    }
}

/*
 * Lists users who can be added to a group, each given as a map row. Each row shows the name, the
 * head image, and one of two membership labels chosen from "ismember". Tapping the head opens a
 * coach or a regular homepage, and the activity class is looked up by name at runtime. Tapping the
 * not-member label hands the row map to MemberClickListener. Both taps do nothing on the logged-in
 * user's own row.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

public class GroupAddAdapter extends LoadMoreAdapter {
    /**
     * Optional: the click handler checks it for null before calling it.
     */
    private MemberClickListener listener;

    public GroupAddAdapter(Context context, MemberClickListener listener) {
        super(context, R.layout.adapter_group_add);
        this.listener = listener;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object dataSource, int position) {
        Map<String, Object> map = (Map<String, Object>) dataSource;
        // Only "0" means not a member; any other value, including a missing key, shows the member
        // label.
        if ("0".equals(MapUtils.getString(map, "ismember"))) {
            holder.setVisible(R.id.memberYTv, false);
            holder.setVisible(R.id.memberNTv, true);
        } else {
            holder.setVisible(R.id.memberYTv, true);
            holder.setVisible(R.id.memberNTv, false);
        }
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        ImageView icon = (ImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), icon);
        holder.setOnClickListener(R.id.headIcon, v -> {
            // Compares the stored "user_id" preference with the row's id, so tapping your own head
            // does nothing.
            if (!LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map, "user_id"))) {
                // "1" opens the coach homepage; any other value opens the regular one. Both pass
                // the row's user id under "intent_string".
                if ("1".equals(MapUtils.getString(map, "istrainer"))) {
                    try {
                        // The class is resolved by name when tapped; if it is not found, the catch
                        // throws and the tap crashes.
                        context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                } else {
                    try {
                        context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            }
        });

        // The not-member label is shown only when "ismember" is "0", and the listener receives the
        // raw row map.
        holder.setOnClickListener(R.id.memberNTv, v -> {
            if (!LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map, "user_id"))) {
                if (listener != null)
                    listener.onMemberClick(map);
            }
        });
    }

    public interface MemberClickListener {
        void onMemberClick(Map<String, Object> map);
    }
}

/*
 * Shows group members in a grid of five equal-width cells. convert casts each item to a map and
 * hands it to bindMember, which is protected so subclasses can reuse it. Rows with a non-empty
 * "add" key are drawn as add or remove tiles instead of members. The constructor casts the context
 * to Activity because these tiles start activities for result with request codes 200 and 300, and
 * the hosting activity must handle those codes.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jw.im.ui.DelGroupMemberActivity;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

import app.util.CommonUtils;

public class GroupMemberAdapter extends BaseFooterAdapter {

    private Activity activity;
    private String groupId;
    /**
     * One shared LayoutParams object, built once in the constructor and set on every item view.
     */
    RelativeLayout.LayoutParams itemLayoutParams;

    public GroupMemberAdapter(Context context, String groupId) {
        super(context, R.layout.adapter_group_member);
        this.activity = (Activity) context;
        this.groupId = groupId;
        // Cell width is the screen width minus 20dp, split five ways with integer division, e.g. a
        // 1080px screen at density 3 gives (1080 - 60) / 5 = 204px.
        int width = (context.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPxStatic(20.0F))/5;
        // The unary plus leaves WRAP_CONTENT unchanged, so cell height follows its content.
        itemLayoutParams = new RelativeLayout.LayoutParams(width, + RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object dataSource, int position) {
        Map<String, Object> map = (Map<String, Object>) dataSource;
        bindMember(holder, map);
    }

    protected void bindMember(CommonViewHolder holder, final Map<String, Object> map) {
        holder.getItemView().setLayoutParams(itemLayoutParams);
        // A missing or empty "add" marks a real member, which gets a head image, a name and a
        // homepage tap.
        if (TextUtils.isEmpty(MapUtils.getString(map, "add"))) {
            ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIv));
            holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
            holder.setOnClickListener(R.id.headIv, v -> {
                // Tapping your own head does nothing; otherwise "istrainer" equal to "1" picks the
                // coach homepage, and the row's user id goes in "intent_string".
                if (!LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map, "user_id"))) {
                    if ("1".equals(MapUtils.getString(map, "istrainer"))) {
                        try {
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
        } else {
            // "1" selects the add icon; any other non-empty value selects the remove icon.
            holder.setImageResource(R.id.headIv, "1".equals(MapUtils.getString(map, "add")) ? R.drawable.icon_group_member_add : R.drawable.icon_group_member_del);
            holder.setOnClickListener(R.id.headIv, v -> {
                        if ("1".equals(MapUtils.getString(map, "add"))) {
                            try {
                                // The friend picker is resolved by class name at tap time and
                                // started with two extras; its result comes back under request
                                // code 200.
                                Intent intent = new Intent(activity, Class.forName("com.alnolin.train.activity.AddTrainFriendActivity"));
                                intent.putExtra("intent_boolean", true);
                                intent.putExtra("intent_int", true);
                                activity.startActivityForResult(intent, 200);
                            } catch (ClassNotFoundException e) {
                                throw new NullPointerException("Can not find LoginActivity");
                            }
                        } else {
                            // The removal screen receives the group id and returns under request
                            // code 300.
                            activity.startActivityForResult(new Intent(context, DelGroupMemberActivity.class).putExtra("intent_string", groupId), 300);
                        }
                    }
            );
        }
    }
}

/*
 * Binds group-member maps to square avatar cells and opens the tapped member's homepage. The
 * constructor computes one shared cell size. convert casts each item to a map and hands it to
 * bindMember, which applies the size, loads icon_url and attaches the click handler.
 */
package com.alnolin.cricle.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

/*
群成员adapter
 */
public class GroupMemberAdapter extends BaseFooterAdapter {

    RelativeLayout.LayoutParams itemLayoutParams;

    public GroupMemberAdapter(Context context) {
        super(context, R.layout.adapter_group_member);
        // The cell edge is (screen width − 20dp) / 7, using integer division, which makes seven
        // cells per row. For example, 1080px wide with 20dp = 60px gives 1020 / 7 = 145px.
        itemLayoutParams = new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPxStatic(20.0F)) / 7, (context.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPxStatic(20.0F)) / 7);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map<String, Object> data = (Map<String, Object>) item;
        bindMember(holder, data);
    }

    /**
     * Protected, so a subclass can reuse this binding for its own item types.
     */
    protected void bindMember(CommonViewHolder holder, Map<String, Object> data) {
        holder.getItemView().setLayoutParams(itemLayoutParams);
        ImageLoader.loadDefaultImage(context, MapUtils.getString(data, "icon_url"), ((ImageView) holder.getView(R.id.headIv)));
        holder.setOnClickListener(R.id.headIv,v->{
            // Tapping your own avatar does nothing. The stored user_id preference is compared with
            // the item's user_id.
            if (!LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(data, "user_id")))
                if("1".equals(MapUtils.getString(data, "istrainer"))) {
                    //跳转教练
                    try {
                        context.startActivity(new Intent(context
                                , Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", MapUtils.getString(data, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }else{//跳转普通用户
                    try {
                        context.startActivity(new Intent(context
                                , Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string", MapUtils.getString(data, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }

        });
    }

}

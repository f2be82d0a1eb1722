/*
 * Binds signup user maps to rows with an avatar, a name and a follow button, in an adapter that
 * supports a footer. The follow button's callback flips the item's cached isfollow value and calls
 * replaceItem, so the row rebinds with its new state. The button is hidden on the logged-in user's
 * own row. Tapping the avatar opens either the trainer homepage or the regular homepage, each
 * resolved by class name at run time.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.widget.FollowButtom;
import com.alnolin.live.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class SignupPeopleAdapter extends BaseFooterAdapter {
    /**
     * Holds the context given to the constructor; it is used for image loading and for starting
     * homepage screens.
     */
    private Context mContext;

    public SignupPeopleAdapter(Context context) {
        super(context, R.layout.adapter_signup_people);
        this.mContext=context;
    }

    @Override
    protected void convert(CommonViewHolder vh, Object item, int position) {
        Map data=(Map)item;
        CircleImageView ivIcon = (CircleImageView)vh.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(mContext, MapUtils.getString(data, "icon_url"),ivIcon);
        vh.setText(R.id.nameTv,MapUtils.getString(data, "username"));
        FollowButtom followButton = (FollowButtom) vh.getView(R.id.attentionBtn);
        String userId=MapUtils.getString(data, "user_id");
        // In the callback, "1" becomes "0" and any other value becomes "1". The map is changed in
        // place and then replaced with itself, so the next convert call reads the updated value.
        followButton.setTarget("Follow", userId, () -> {
            // toggle the cached follow state and refresh the item
            if ("1".equals(MapUtils.getString(data, "isfollow"))) {
                data.put("isfollow", "0");
            } else {
                data.put("isfollow", "1");
            }
            replaceItem(data,data);
        });
        // The row's user_id is compared with the logged-in user's id. Both branches set
        // visibility, so a recycled row cannot keep a hidden or shown button from another user.
        if(userId.equals(LoginManager.getInstance().getValue("user_id"))){
         followButton.setVisibility(View.GONE);
        }else{
            followButton.setVisibility(View.VISIBLE);
            // The button state comes only from the cached isfollow field, which the callback above
            // keeps in step with each toggle.
            if ("1".equals(MapUtils.getString(data, "isfollow"))) {
                followButton.setFollowState(true);
            } else {
                followButton.setFollowState(false);
            }
        }
        vh.setOnClickListener(R.id.headIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // istrainer "1" opens the coach homepage; any other value opens the regular
                // homepage. Both receive user_id as intent_string.
                if ("1".equals(MapUtils.getString(data,"istrainer"))){
                    try {
                        mContext.startActivity(new Intent(mContext, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity"))
                                .putExtra("intent_string",MapUtils.getString(data, "user_id")));
                    } catch (ClassNotFoundException e) {
                        // If the class cannot be loaded, the tap handler throws a
                        // NullPointerException instead of returning quietly.
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }else{
                    try {
                        mContext.startActivity(new Intent(mContext, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"))
                                .putExtra("intent_string",MapUtils.getString(data, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            }
        });
    }
}

/*
 * Lists coaches in one of two modes fixed at construction: mode 0 shows coaches already bound to
 * the user, and any other mode shows coaches whose invitation is pending. Every row shows avatar,
 * name, speciality and time, and a tap opens CoachHomepageActivity. In mode 0 a long press asks to
 * end the relation and calls unbindUserTrainer. In other modes the visible addTv button offers
 * reject or accept, sent through acceptInvite. Successful replies remove the row, and only the
 * invitation answers notify the listener set by setListener.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.CoachHomepageActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class CoachAdapter extends LoadMoreAdapter {
    private Activity activity;
    private int mode;
    //0 已绑定教练  1 邀请成为的教练
    public CoachAdapter(Activity context, int mode){
        super(context, R.layout.adapter_my_coach);
        this.activity = context;
        this.mode = mode;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Object item, int position) {
        final Map map = (Map) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "name"));
        holder.setText(R.id.SpecialTv, MapUtils.getString(map, "speciality"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "create_time"));
        // addTv is hidden in mode 0, though its click listener below is still attached in every
        // mode.
        holder.setVisible(R.id.addTv, mode != 0);
        holder.setOnClickListener(R.id.root, view->{
            // Passes user_id as intent_string and invite_id, as a String, under the intent_boolean
            // key.
            activity.startActivity(new Intent(activity, CoachHomepageActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id"))
            .putExtra("intent_boolean", MapUtils.getString(map, "invite_id")));
        });
        if(mode == 0){
            // Wired only in mode 0; returning true consumes the long press so the row's normal
            // click does not also fire.
            holder.getView(R.id.root).setOnLongClickListener(v->{
                DialogHelper.getInstance().showMessageDialog(activity, new StringBuilder("您是否要解除\n与").append(MapUtils.getString(map, "name"))
                        .append("教练的关系").toString(), "取消", "解除", action-> {
                    if(action == DialogHelper.ButtonAction.RIGHT){
                        // Unbinding is keyed by expert_id rather than user_id; on success the row
                        // is removed but the listener is not called.
                        ApiClient.getInstance().unbindUserTrainer("userUnbindTrainer", MapUtils.getString(map, "expert_id"), r->{
                            ApiClient.getInstance().parseResponse(r, result->{
                                if (result == ResultCode.SUCCESS){
                                    remove(map);
                                }else {
                                    ToastUtils.showError(result);
                                }
                            });
                        });
                    }
                });
                return true;
            });
        }
        holder.setOnClickListener(R.id.addTv, view->{
            DialogHelper.getInstance().showMessageDialog(activity, new StringBuilder("您是否接受\n").append(MapUtils.getString(map, "name"))
                    .append("教练的邀请").toString(), "拒绝", "接受", action-> {
                if(action == DialogHelper.ButtonAction.LEFT){
                    acceptInvite(map, -1);
                }else if(action == DialogHelper.ButtonAction.RIGHT){
                    acceptInvite(map, 1);
                }
            });
        });
    }

    /**
     * Sends invite_id plus the action as text ("-1" reject, "1" accept). Either answer removes the
     * row on success and calls onAccepted, which is skipped when setListener was never called.
     */
    public void acceptInvite(Map<String, Object> map, int action){
        ApiClient.getInstance().acceptInvite("acceptInvite", MapUtils.getString(map, "invite_id"), action + "", r->{
            ApiClient.getInstance().parseResponse(r, result->{
                if (result == ResultCode.SUCCESS){
                    remove(map);
                    if(listener != null) listener.onAccepted();
                }else {
                    ToastUtils.showError(result);
                }
            });
        });
    }

    private OnAcceptListener listener;

    public void setListener(OnAcceptListener listener) {
        this.listener = listener;
    }

    public interface OnAcceptListener{
        void onAccepted();
    }
}

/*
 * Shows pending student invitations as list rows, one Map per item, with avatar, name, total
 * exercise duration, completed training count and creation time. Tapping a row opens
 * StudentDetailActivity for its user_id. Tapping addTv opens a reject/accept dialog: the left
 * button sends -1 and the right button sends 1 through acceptInvite. When the server reports
 * success, the row is removed and the optional OnAcceptListener given to the constructor is told.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.StudentDetailActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class ApplyStudentAdapter extends LoadMoreAdapter {
    private Activity activity;
    public ApplyStudentAdapter(Activity context, OnAcceptListener listener){
        super(context, R.layout.adapter_apply_student);
        this.activity = context;
        this.listener = listener;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Object item, int position) {
        // Items are raw Maps from the server; a non-Map item fails here with a ClassCastException.
        final Map map = (Map) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        // Prefixes "total duration:" to sporttime_count run through formatDurationFull; for
        // example, "3600" is turned into the int 3600 before formatting.
        holder.setText(R.id.eTimeTv, new StringBuilder("总时长:").append(CommonUtils.formatDurationFull(NumberUtils.toInt(MapUtils.getString(map,"sporttime_count")))).toString());
        holder.setText(R.id.numTv, "完成训练:" + MapUtils.getString(map, "training_count"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "create_time"));
        holder.setOnClickListener(R.id.addTv, view->{
            DialogHelper.getInstance().showMessageDialog(activity, new StringBuilder("您是否接受\n").append(MapUtils.getString(map, "username"))
                    .append("学员的邀请").toString(), "拒绝", "接受", action-> {
                // Left is the reject button and right the accept button; any other action value
                // sends no request.
                if(action == DialogHelper.ButtonAction.LEFT){
                    acceptInvite(map, -1);
                }else if(action == DialogHelper.ButtonAction.RIGHT){
                    acceptInvite(map, 1);
                }
            });
        });
        holder.setOnClickListener(R.id.rootLayout, view->{
            activity.startActivity(new Intent(activity, StudentDetailActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id")));
        });
    }

    /**
     * Sends invite_id with the action as text ("-1" or "1" from the dialog). Both answers share
     * this path, so on success a rejected invitation is also removed and onAccepted is also
     * called.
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

    /**
     * May stay null if the constructor is given null, which is why the success path checks it
     * before calling.
     */
    private OnAcceptListener listener;

    public interface OnAcceptListener{
        void onAccepted();
    }


}

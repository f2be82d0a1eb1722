/*
 * Lists the coach's bound students for MyStudentActivity with avatar, name, total exercise
 * duration, completed trainings and time. A tap opens StudentDetailActivity for user_id. A long
 * press asks for confirmation, shows a loading dialog and calls trainerUnbindUser with user_id. On
 * success it removes the row and sets the activity's resultChanged flag.
 */
package com.alnolin.mine.adapter;

import android.content.Intent;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.MyStudentActivity;
import com.alnolin.mine.ui.activity.StudentDetailActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

/**
 * 我的学生Adapter
 */

public class StudentAdapter extends BaseFooterAdapter {

    /**
     * Typed as MyStudentActivity rather than Activity because the unbind success path writes its
     * resultChanged field.
     */
    private MyStudentActivity activity;

    public StudentAdapter(MyStudentActivity context){
        super(context, R.layout.adapter_my_student);
        this.activity = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Object item, int position) {
        final Map map = (Map) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        // Same row content as the invitation list: total duration formatted from sporttime_count,
        // then the completed training count.
        holder.setText(R.id.eTimeTv, new StringBuilder("总时长:").append(CommonUtils.formatDurationFull(NumberUtils.toInt(MapUtils.getString(map, "sporttime_count")))).toString());
        holder.setText(R.id.numTv, "完成训练:" + MapUtils.getString(map, "training_count"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "create_time"));
        holder.setOnClickListener(R.id.root, view->{
            activity.startActivity(new Intent(activity, StudentDetailActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id")));
        });
        holder.getView(R.id.root).setOnLongClickListener(v->{
            DialogHelper.getInstance().showMessageDialog(activity, new StringBuilder("您是否要解除\n与").append(MapUtils.getString(map, "username")).append("学员的关系").toString(), "取消", "解除", action-> {
                if(action == DialogHelper.ButtonAction.RIGHT){
                    // The loading dialog is shown before the request and dismissed before the
                    // result is checked, so it closes on failure as well as on success.
                    DialogHelper.getInstance().showLoadingDialog(activity);
                    ApiClient.getInstance().trainerUnbindUser("trainerUnbindUser", MapUtils.getString(map, "user_id"), r->{
                        ApiClient.getInstance().parseResponse(r, result->{
                            DialogHelper.getInstance().dismissDialog();
                            if (result == ResultCode.SUCCESS){
                                removeItem(map);
                                // Set only after a successful unbind, never on an error result.
                                activity.resultChanged = true;
                            }else {
                                ToastUtils.showError(result);
                            }
                        });
                    });
                }
            });
            // Returning true consumes the long press so the row's tap handler does not also run.
            return true;
        });
    }

}

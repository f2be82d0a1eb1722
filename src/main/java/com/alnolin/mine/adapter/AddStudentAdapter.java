/*
 * Binds each item map of a paged list to a student row showing avatar, username, total sport time
 * and completed training count. Tapping the row opens the student homepage with the item's
 * user_id. The add button is hidden when isMyStudent is "1"; otherwise it sends a trainer-to-user
 * invite with that same user_id. On success it shows a toast and finishes the hosting activity.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.HomepageActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

/**
 * 添加学员
 */
public class AddStudentAdapter extends LoadMoreAdapter {

    private Activity activity;

    public AddStudentAdapter(Activity activity) {
        super(activity, R.layout.adapter_add_student);
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map map = (Map) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        // sporttime_count arrives as a string and is parsed to an int before
        // CommonUtils.formatDurationFull turns it into display text, the same path
        // StudentStatusAdapter uses for duration_time.
        holder.setText(R.id.timeTv, "总时长:"
                + CommonUtils.formatDurationFull(NumberUtils.parseInt(MapUtils.getString(map, "sporttime_count"))));
        // training_count is shown exactly as received, with no parsing.
        holder.setText(R.id.numTv, "完成训练:" + MapUtils.getString(map, "training_count"));
        holder.setOnClickListener(R.id.root, v ->
                activity.startActivity(new Intent(activity, HomepageActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id")))
        );
        //"isMyStudent" 为 "1" 表示已经添加
        holder.setVisible(R.id.addTv, !"1".equals(MapUtils.getString(map, "isMyStudent")));
        // Unlike the coach adapter, this invite goes through trainerInviteUser and identifies the
        // student by user_id, the same key the row tap uses.
        holder.setOnClickListener(R.id.addTv, v -> ApiClient.getInstance().trainerInviteUser("trainerInviteUser",
                MapUtils.getString(map, "user_id"),
                reqT -> ApiClient.getInstance().handleResult(reqT, code -> {
                    if (code == ResultCode.SUCCESS) {
                        ToastUtils.showToast(ProjectContext.appContext, "添加完成，等待学员接受");
                        activity.finish();
                    } else ToastUtils.showResultError(code);
                })));
    }

}

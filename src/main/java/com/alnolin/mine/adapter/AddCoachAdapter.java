/*
 * Binds each item map of a paged list to a coach row: avatar, name and speciality, a tap on the
 * row that opens the coach homepage with the item's user_id, and an add button. The add button is
 * hidden once isMyTrainer is "1". Otherwise a tap sends an invite with the item's expert_id and,
 * on success, shows a toast and closes the hosting activity.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.CoachHomepageActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

/**
 * 添加教练
 */
public class AddCoachAdapter extends LoadMoreAdapter {

    /**
     * Kept as an Activity rather than a plain context because the click handlers both start an
     * activity and finish this one.
     */
    private Activity activity;

    public AddCoachAdapter(Activity activity) {
        super(activity, R.layout.adapter_add_coach);
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map map = (Map) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "name"));
        holder.setText(R.id.SpecialTv, MapUtils.getString(map, "speciality"));
        holder.setOnClickListener(R.id.root, v ->
                activity.startActivity(new Intent(activity, CoachHomepageActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id")))
        );
        //"isMyTrainer" 为 "1" 表示已经添加
        holder.setVisible(R.id.addTv, !"1".equals(MapUtils.getString(map, "isMyTrainer")));
        // The invite identifies the coach by expert_id, not by the user_id the row tap passes to
        // the homepage.
        holder.setOnClickListener(R.id.addTv, v -> ApiClient.getInstance().inviteTrainerByUser("trainerInviteUser",
                MapUtils.getString(map, "expert_id"),
                reqT -> ApiClient.getInstance().handleResult(reqT, code -> {
                    if (code == ResultCode.SUCCESS) {
                        ToastUtils.showToast(ProjectContext.appContext, "添加完成，等待教练通过");
                        // Finishing the activity after a successful invite ends the add flow
                        // instead of refreshing this list.
                        activity.finish();
                    } else ToastUtils.showResultError(code);
                })));
    }

}

/*
 * Binds each advice record map to a row showing the record time, expert name, description and
 * picture, and lets a long press delete it. Deletion runs through a confirm dialog, then a loading
 * dialog, then the deleteAdvice call, then handleResult. handleResult dismisses the loader and
 * either removes the row's map or shows an error toast, so the row disappears only after the
 * server reports success.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class AdviceAdapter extends LoadMoreAdapter
{
    private Activity activity;
    
    public AdviceAdapter(Activity activity)
    {
        super(activity, R.layout.adapter_giving_advice);
        this.activity = activity;
    }
    
    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.time, MapUtils.getString(map, "record_time"));
        // descTv is made visible on every bind, so a recycled row always shows the description.
        holder.setVisible(R.id.descTv, true);
        holder.setText(R.id.titleTv, MapUtils.getString(map, "expert_name"));
        holder.setText(R.id.descTv, MapUtils.getString(map, "expert_desc"));
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "expert_iconurl"), (ImageView) holder.getView(R.id.picIv));
        holder.getView(R.id.root).setOnLongClickListener((v) -> {
            // The prompt asks whether to delete this advice, with Cancel on the left and Delete on
            // the right. Only the right button goes on to the request.
            DialogHelper.getInstance().showMessageDialog(activity, "您是否要删除该建议", "取消", "删除", (action) -> {
                if (action == DialogHelper.ButtonAction.RIGHT)
                {
                    DialogHelper.getInstance().showLoadingDialog(activity);
                    // The record is identified by its sport_id, sent with the action name
                    // "trainerUnbindUser".
                    ApiClient.getInstance().deleteAdvice("trainerUnbindUser", MapUtils.getString(map, "sport_id"), (result) -> {
                        ApiClient.getInstance().handleResult(result, (resultCode) -> {
                            DialogHelper.getInstance().dismissDialog();
                            if (resultCode == ResultCode.SUCCESS)
                            {
                                // remove(map) targets the same map instance that was bound to this
                                // row.
                                remove(map);
                            }
                            else
                            {
                                ToastUtils.showError(resultCode);
                            }
                        });
                    });
                }
            });
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        });
        
    }
    
}

/*
 * Lists the user's bound devices with picture, name and date added, and lets the user unbind one
 * from the right-side icon. Unbinding runs through a confirm dialog, then a loading dialog, then
 * untieEquipment with the row's equ_id, then handleResult, which dismisses the loader. On success
 * the row's map is removed and an ApiResult is posted through BaseContext.instance. On failure an
 * error toast is shown and the list stays unchanged.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class DeviceAdapter extends LoadMoreAdapter
{
    private Activity activity;
    
    public DeviceAdapter(Activity activity)
    {
        super(activity, R.layout.adapter_device_item);
        this.activity = activity;
    }
    
    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "equ_pic"), (ImageView) holder.getView(R.id.typeIv));
        holder.setText(R.id.typeTv, MapUtils.getString(map, "equ_name"));
        // The date is prefixed with 添加日期 ("date added").
        holder.setText(R.id.timeTv, "添加日期：" + MapUtils.getString(map, "create_time"));
        holder.setOnClickListener(R.id.rightIv, (v) -> {
            // The prompt asks whether to unbind this device. The Cancel and Confirm labels come
            // from string resources, and only the right button goes on to the request.
            DialogHelper.getInstance().showMessageDialog(activity, "确定解绑该设备吗？", activity.getString(R.string.Cancel), activity.getString(R.string.Confirm), (action) -> {
                if (action == DialogHelper.ButtonAction.RIGHT)
                {
                    DialogHelper.getInstance().showLoadingDialog(activity);
                    ApiClient.getInstance().untieEquipment("untieEquipment", MapUtils.getString(map, "equ_id"), (result) -> {
                        ApiClient.getInstance().handleResult(result, (resultCode) -> {
                            DialogHelper.getInstance().dismissDialog();
                            if (resultCode == ResultCode.SUCCESS)
                            {
                                // remove(map) targets the exact map bound to this row, and the
                                // removal happens before the event is posted.
                                remove(map);
                                ApiResult apiResult = new ApiResult();
                                // Dispatched through BaseContext.instance.post so subscribers to
                                // "updata_user_device" learn a device was unbound.
                                apiResult.setTaskId("updata_user_device");
                                BaseContext.instance.post(apiResult);
                            }
                            else
                            {
                                ToastUtils.showError(resultCode);
                            }
                        });
                    });
                    
                }
            });
        });
        
    }
    
}

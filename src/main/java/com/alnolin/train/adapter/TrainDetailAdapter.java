/*
 * Binds each day of a training plan: connector line, type icon, day title, HTML description, a
 * state icon, and the devices used that day. It also acts on taps of the state icon. A day without
 * a device command is finished by hand through daySportFinish. A day with a command is sent to
 * equipment, found through getMyEquipments, or started directly through BluetoothDeviceManager.
 * Days unlock in order, because both the icon and the tap check the previous row's status in the
 * adapter's data list. setUserId must be called before an upload is tapped, because userId is
 * dereferenced for the comparison.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.alnolin.train.equipment.EquipmentListDialog;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

public class TrainDetailAdapter extends LoadMoreAdapter
{

    private BaseActivity activity;
    /**
     * When false, the state icon is always hidden, so no finish or upload tap can happen.
     */
    private boolean showComplete;
    /**
     * Sent with getMyEquipments and compared with BluetoothDeviceManager's panel number to choose
     * how an upload proceeds.
     */
    private String userId;

    public TrainDetailAdapter(Context context, boolean showComplete)
    {
        super(context, R.layout.adapter_train_detail);
        activity=(BaseActivity)context;
        this.showComplete=showComplete;
    }

    public void setUserId(String userId)
    {
        this.userId=userId;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object object, int position)
    {
        final Map map=(Map)object;
        // status and equ_command are read once per bind and captured by the tap handler. The
        // handler therefore acts on these values as they were at this bind until the row is
        // rebound.
        String status=MapUtils.getString(map,"status");
        String equTime=MapUtils.getString(map,"equ_command");
        View view=holder.getView(R.id.line);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The first day has no line connecting it to a previous day; later days show it.
        if(position==0)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map,"dstype_icon"), (ImageView) holder.getView(R.id.typeIv));
        holder.setText(R.id.dayTv,String.format(activity.getString(R.string.TrainDetailActivity_text1), MapUtils.getString(map, "daysort")));
        // The description is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.setText(R.id.contentTv,Html.fromHtml(MapUtils.getString(map,"daysport_desc")));
        // With the icon shown, status "1" gives the completed image, and an empty equ_command
        // gives the not-completed image, which a tap finishes by hand. Otherwise the first day
        // shows the upload image, and later days show it only once the previous day's status is
        // "1", staying hidden until then. For example, while day 1 is at "0", day 2 with a command
        // has no icon.
        if(showComplete)
        {
            holder.setVisible(R.id.complenteIv,true);
            if("1".equals(status))
                holder.setImageResource(R.id.complenteIv,R.drawable.icon_train_detai_complete);
            else if(TextUtils.isEmpty(equTime))
                holder.setImageResource(R.id.complenteIv,R.drawable.icon_train_detai_complete_n);
            else
            {
                // the upload icon is only offered once the previous day is done
                if(position>0)
                {
                    if("1".equals(MapUtils.getString((Map) data.get(position-1),"status"))&&!TextUtils.isEmpty(MapUtils.getString(map,"equ_command")))
                        holder.setImageResource(R.id.complenteIv,R.drawable.icon_my_train_up);
                    else
                        holder.setVisible(R.id.complenteIv,false);
                }
                else
                {
                    if(!TextUtils.isEmpty(MapUtils.getString(map,"equ_command")))
                    {
                        holder.setVisible(R.id.complenteIv,true);
                        holder.setImageResource(R.id.complenteIv,R.drawable.icon_my_train_up);
                    }
                    else
                        holder.setVisible(R.id.complenteIv,false);
                }
            }
        }
        else
        {
            holder.setVisible(R.id.complenteIv,false);
        }
        // One row is inflated per device into the emptied ll_equs. A device status of "1" shows
        // its check mark.
        ArrayList<Map> equList = MapUtils.getList(map,"daysportEqus");
        if(equList!=null&&equList.size()!=0)
        {
            // Holders are recycled, so clearing ll_equs before adding rows stops rows from an
            // earlier bind piling up under this day.
            holder.setVisible(R.id.ll_equs,true);
            ((ViewGroup)holder.getView(R.id.ll_equs)).removeAllViews();
            for (Map device: equList)
            {

                ViewGroup viewGroup = (ViewGroup)holder.getView(R.id.ll_equs);
                // Inflating with a null parent drops the root layout attributes of
                // item_equ_list_layout, so each row gets the default parameters of ll_equs when it
                // is added.
                View equListView = LayoutInflater.from(activity).inflate(R.layout.item_equ_list_layout, null);
                TextView nameTv = (TextView)equListView.findViewById(R.id.tv_name);
                TextView timeTv = (TextView)equListView.findViewById(R.id.tv_time);
                TextView descTv = (TextView)equListView.findViewById(R.id.tv_desc);
                ImageView ivStatus = (ImageView)equListView.findViewById(R.id.iv_status);
                nameTv.setText(MapUtils.getString(device,"equ_name"));
                timeTv.setText(MapUtils.getString(device,"equtrain_time"));
                descTv.setText(MapUtils.getString(device,"equtrain_desc"));
                String equStatus = MapUtils.getString(device,"daysport_equ_status");
                if("1".equals(equStatus))
                {
                    ivStatus.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivStatus.setVisibility(View.GONE);
                }
                viewGroup.addView(equListView);
            }
        }
        else
        {
            // Days without devices hide the whole container, so a recycled holder shows no device
            // rows left over from another day.
            holder.setVisible(R.id.ll_equs,false);
        }
        // Taps act only on status "0". Without equ_command the day is finished by hand; with it
        // the day is uploaded. A day at "1" or any other status does nothing here.
        holder.setOnClickListener(R.id.complenteIv, (View v) -> {
            if(TextUtils.isEmpty(equTime)&&"0".equals(status))
            {
                DialogHelper.getInstance().showMessageDialog(activity,activity.getString(R.string.MyTrainDetailActivity_text14), activity.getString(R.string.MyTrainDetailActivity_text15), activity.getString(R.string.MyTrainDetailActivity_text16), (DialogHelper.ButtonAction action) -> {
                    // Only the RIGHT button sends the finish request; any other choice sends
                    // nothing.
                    if(action==DialogHelper.ButtonAction.RIGHT)
                    {
                        DialogHelper.getInstance().showLoadingDialog(activity);
                        ApiClient.getInstance().daySportFinish("daysportFinish", MapUtils.getString(map, "tds_id"), result ->
                        {
                            ApiClient.getInstance().handleResult(result, result1 ->
                            {
                                DialogHelper.getInstance().dismissDialog();
                                if (result1 == ResultCode.SUCCESS)
                                {
                                    // Writing "1" into the row map and rebinding with set switches
                                    // this icon to the completed image. The next day reads this
                                    // status the next time it is bound.
                                    map.put("status", "1");
                                    set(map, map);
                                }
                                else
                                    ToastUtils.showError(result1);
                            });
                        });
                    }
                });
            }
            else if(!TextUtils.isEmpty(equTime)&&"0".equals(status))
            {
                if(position>0)
                {
                    // Same rule as the icon: a later day uploads only once the previous day's
                    // status is "1". Otherwise a toast asks the user to finish the earlier
                    // training first.
                    if("1".equals(MapUtils.getString((Map) data.get(position-1),"status")))
                    {
                        DialogHelper.getInstance().showMessageDialog(activity, "是否要把本次训练 课程上传至跑步机设备？", activity.getString(R.string.Cancel), "上传", (DialogHelper.ButtonAction action1) -> {
                            if(action1!=DialogHelper.ButtonAction.RIGHT)
                                return;
                            final String tds_id = MapUtils.getString(map, "tds_id");
                            final String equTime1 = MapUtils.getString(map, "equ_command");
                            // The user's equipment list decides the path. If any equipment comes
                            // back, EquipmentListDialog opens with the day's tds_id and command,
                            // plus a flag that is true when userId equals the Bluetooth panel
                            // number. With no equipment, a matching panel number starts the
                            // command directly through BluetoothDeviceManager; otherwise a toast
                            // says no device of this type is bound.
                            ApiClient.getInstance().getMyEquipments("getDevice", 0, 0, userId, res -> ApiClient.getInstance().handleResult(res, result -> {
                                if (result != ResultCode.SUCCESS) {
                                    ToastUtils.showError(result);
                                    return;
                                }
                                ArrayList<Map<String, Object>> equs = MapUtils.getList(res.getResultMap(), "equipments");
                                if (equs.size() > 0) {
                                    if (userId.equals(BluetoothDeviceManager.getInstance().getPanelNum())) {
                                        new EquipmentListDialog(activity, equs, tds_id, equTime1, true).show();
                                    } else {
                                        new EquipmentListDialog(activity, equs, tds_id, equTime1, false).show();
                                    }

                                } else {
                                    if (userId.equals(BluetoothDeviceManager.getInstance().getPanelNum())) {
                                        BluetoothDeviceManager.getInstance().startSport(equTime1);
                                    } else {
                                        ToastUtils.showToast(ProjectContext.instance, "暂无该类型设备，请绑定后再试");
                                    }
                                }
                            }));
                        });
                    }
                    else
                    ToastUtils.showToast(ProjectContext.instance,"请先完成前面的训练");
                }
                else
                {
                    // The first day has no earlier day to wait for, so its upload goes straight to
                    // the same confirmation and equipment lookup used for later days.
                    DialogHelper.getInstance().showMessageDialog(activity, "是否要把本次训练 课程上传至跑步机设备？", activity.getString(R.string.Cancel), "上传", (DialogHelper.ButtonAction action1) -> {
                        if(action1!=DialogHelper.ButtonAction.RIGHT)
                            return;
                        final String tds_id = MapUtils.getString(map, "tds_id");
                        final String equTime1 = MapUtils.getString(map, "equ_command");
                        ApiClient.getInstance().getMyEquipments("getDevice", 0, 0, userId, res -> {
                            ApiClient.getInstance().handleResult(res, result -> {
                                if (result != ResultCode.SUCCESS) {
                                    ToastUtils.showError(result);
                                    return;
                                }
                                ArrayList<Map<String, Object>> equs = MapUtils.getList(res.getResultMap(), "equipments");
                                if (equs.size() > 0) {
                                    if (userId.equals(BluetoothDeviceManager.getInstance().getPanelNum())) {
                                        new EquipmentListDialog(activity, equs, tds_id, equTime1, true).show();
                                    } else {
                                        new EquipmentListDialog(activity, equs, tds_id, equTime1, false).show();
                                    }
                                } else {
                                    if (userId.equals(BluetoothDeviceManager.getInstance().getPanelNum())) {
                                        BluetoothDeviceManager.getInstance().startSport(equTime1);
                                    } else {
                                        ToastUtils.showToast(ProjectContext.instance, "暂无该类型设备，请绑定后再试");
                                    }
                                }
                            });
                        });
                    });
                }
            }
        });
    }
}

/*
 * Binds alarm clock entries in a list and lets the user switch each one on or off on the paired
 * band. Each row shows the time and a label for its period value, and tapping the row opens
 * WearFitClockChangeActivity with the entry, the whole list and its position. Tapping the switch
 * builds a copy of the entry with isOpen flipped and swaps it into the list by inode. It then
 * saves the whole list as JSON through ApiClient. Only after the server reports success does it
 * write the same entry to the band over BleManager and report the result to the DataCallback.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.alnolin.train.activity.WearFitClockChangeActivity;
import com.alnolin.train.bean.AlarmClock;
import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockAdapter extends LoadMoreAdapter {

    /**
     * Cast from the constructor's context, so the adapter must be built with a BaseActivity; it
     * shows and hides the loading indicator around the save request.
     */
    private BaseActivity activity;
    private AlarmClockAdapter.DataCallback callback;

    public AlarmClockAdapter(Context context, AlarmClockAdapter.DataCallback callback) {
        super(context, R.layout.adapter_clock);
        activity = (BaseActivity) context;
        this.callback = callback;
    }

    @Override
    protected void convert(final CommonViewHolder holder, Object item, final int position) {
        final AlarmClock map = (AlarmClock) item;
        // Hour and minute are joined with no padding, so the stored values are shown as they are.
        holder.setText(R.id.timeTv, map.hour + ":" + map.minute);
        // option is a separate copy, so the toggle can change isOpen without changing map itself;
        // option is what gets sent to the server and to the band.
        final AlarmClock option = new AlarmClock();
        option.setHour(map.getHour());
        option.setPeriod(map.getPeriod());
        option.setIsOpen(map.getIsOpen());
        option.setInode(map.getInode());
        option.setMinute(map.getMinute());
        // The period value picks the label: 128 shows a one-time reminder, 127 (seven low bits
        // set) every day, and 31 (five low bits set) Monday to Friday; any other value is shown as
        // custom.
        if (map.getPeriod() == 128) {
            holder.setText(R.id.periodTv, "(提醒一次)");
        } else if (map.getPeriod() == 127) {
            holder.setText(R.id.periodTv, "每天");
        } else if (map.getPeriod() == 31) {
            holder.setText(R.id.periodTv, "周一至周五");
        } else {
            holder.setText(R.id.periodTv, "自定义");
        }

        holder.setOnClickListener(R.id.rootLayout, view -> context.startActivity(new Intent(context, WearFitClockChangeActivity.class)
                .putExtra("intent_bean", map).putExtra("intent_string", getAllData())
                .putExtra("intent_int", position)));

        // Only isOpen equal to 1 counts as on; every other value shows the off icon.
        if (map.isOpen == 1) {
            holder.setImageResource(R.id.openIv, R.drawable.icon_add_group_verify_y);
        } else {
            holder.setImageResource(R.id.openIv, R.drawable.icon_add_group_verify_n);
        }
        holder.setOnClickListener(R.id.openIv, view -> {
            // Nothing is sent, to the server or to the band, while no band is connected.
            if (!BleManager.isConnected) {
                ToastUtils.show(ProjectContext.appContext, "请先连接手环");
                return;
            }
            // The new state is worked out from map, the bound entry, so option carries the
            // opposite of what this row was bound with.
            if (map.isOpen == 1) {
                //关闭闹钟
                option.isOpen = 0;
            } else {
                option.isOpen = 1;
            }

            // The entry with a matching inode is replaced by option, so the JSON holds the full
            // alarm list with just this entry changed; if no inode matches, the list goes out
            // unchanged. The cast requires getAllData to return an ArrayList.
            ArrayList<AlarmClock> list = (ArrayList<AlarmClock>) getAllData();
            Log.i("Debug-I", "list:" + toJsonArray(list));
            for (int i = 0; i < list.size(); i++) {
                Log.i("Debug-I", "Inode：" + i + "   " + list.get(i).getInode());
                if (list.get(i).getInode() == option.getInode()) {
                    list.set(i, option);
                    break;
                }
            }
            Log.i("Debug-I", "list2:" + toJsonArray(list));
            activity.showLoding();
            // The band is written only after the server accepts the new list, so a failed request
            // only shows the error. On success the result is also posted through
            // BaseContext.instance.
            ApiClient.getInstance().modifySetting("updata_wearfit_setting", BleManager.getInstance().getAddress(),
                    "alarm_clock", toJsonArray(list).toString(), result -> ApiClient.getInstance().handleResult(result, code -> {
                        if (code == ResultCode.SUCCESS) {
                            activity.closeLoding();
                            BleManager.getInstance().getCommandManager().setAlarmClock(option.getInode(), option.getIsOpen(),
                                    NumberUtils.toInt(option.hour), NumberUtils.toInt(option.minute), option.period);
                            BaseContext.instance.post(result);
                            if (callback != null) {
                                callback.onResult(result.getResultMap());
                            }
                            activity.closeLoding();
                        } else {
                            activity.closeLoding();
                            ToastUtils.showError(code);

                        }
                    }));
        });
    }


    /**
     * Serializes each alarm, in list order, as an object with hour, minute, period, isOpen and
     * inode; an empty list gives []. If a put throws, the exception is printed and the partly
     * filled object is still added.
     */
    public JSONArray toJsonArray(List<AlarmClock> list) {
        JSONArray jsonArray = new JSONArray();
        for (AlarmClock item : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("hour", item.getHour());
                object.put("minute", item.getMinute());
                object.put("period", item.getPeriod());
                object.put("isOpen", item.getIsOpen());
                object.put("inode", item.getInode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        return jsonArray;
    }


    /**
     * Called with the server's result map after a successful save and band write.
     */
    public interface DataCallback {
        void onResult(HashMap<String, Object> map);
    }

}

/*
 * Controls DLNA screen casting from a dialog: a pull-to-refresh RecyclerView lists devices, and
 * buttons play, pause, stop or disconnect through the ControlManager singleton. Each control call
 * passes a callback object built with this dialog, so results come back to it. setDeviceUrl must
 * run before the first play, because it builds and stores the remoteItem that togglePlayback
 * sends. Other code calls updatePlayState with the cast state to swap between the device list and
 * the disconnect panel.
 */
package com.alnolin.train.tvdevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolin.train.R;
import com.alnolin.train.adapter.ClingDeviceAdapter;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.manager.ClingManager;
import com.yanbo.lib_screen.manager.ControlManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

public class TvDeviceDialog extends Dialog {


    private Activity activity;
    private ClingDeviceAdapter deviceAdapter;
    private LinearLayout disconnectLayout;
    private TextView disconnectText;

    String deviceName;

    private LinearLayoutManager layoutManager;

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView nameText;

    public TvDeviceDialog(Context context) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tv_device, null);
        setContentView(view);

        view.findViewById(R.id.closeTv).setOnClickListener(v -> dismiss());

        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.listview);
        disconnectLayout = view.findViewById(R.id.ll_02);
        nameText = view.findViewById(R.id.tv_tv_name);
        disconnectText = view.findViewById(R.id.tv_disconnect);
        layoutManager = new LinearLayoutManager(activity);
        deviceAdapter = new ClingDeviceAdapter(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(deviceAdapter);
        deviceAdapter.setItemClickListener(new DeviceItemClickListener(this));
        refreshLayout.setOnRefreshListener(new CastRefreshListener(this));
        // Runs once, during construction; a null or empty name shows "/".
        nameText.setText(TextUtils.isEmpty(deviceName) ? "/" : deviceName);
        disconnectText.setOnClickListener(v -> {
            // Unregisters the cast callback before stopping the cast, then closes the dialog
            // without waiting for the stop result.
            ControlManager.getInstance().unInitScreenCastCallback();
            ControlManager.getInstance().stopCast(new CastStopCallback(this));
            dismiss();
        });
        view.findViewById(R.id.bt_play).setOnClickListener(v -> {
            togglePlayback();
        });
        view.findViewById(R.id.bt_pause).setOnClickListener(v -> {
            // pausing goes through the play button
        });
        // Performs the same stop sequence as disconnect, but leaves the dialog open.
        view.findViewById(R.id.bt_stop).setOnClickListener(v -> {
            ControlManager.getInstance().unInitScreenCastCallback();
            ControlManager.getInstance().stopCast(new CastStopCallback(this));
        });
    }
    public RemoteItem remoteItem;

    /**
     * 播放/暂停
     */
    final void togglePlayback() {
        // Branches on the shared ControlManager state. On 1 it starts new content, on 2 it resumes
        // and on 3 it pauses. Any other value shows a toast asking the user to wait while the
        // device connects.
        if (ControlManager.getInstance().getState() == 1) {
            // Setting the state to 0 before newPlayCast means a second tap before the state
            // changes again falls through to the toast branch.
            ControlManager.getInstance().setState(0);
            ControlManager.getInstance().newPlayCast(remoteItem, new PlayNewContentCallback(this));
        } else if (ControlManager.getInstance().getState() == 2) {
            ControlManager.getInstance().playCast(new CastPlayCallback(this));
        } else if (ControlManager.getInstance().getState() == 3) {
            ControlManager.getInstance().pauseCast(new CastPauseCallback(this));
        } else {
            ToastUtils.show(ProjectContext.appContext, "正在连接设备，稍后操作");
        }
    }

    /**
     * 刷新设备列表
     */
    public void refreshList() {
        // Rebuilds the adapter only if it has been cleared, then tells it to redraw every row.
        if (deviceAdapter == null) {
            deviceAdapter = new ClingDeviceAdapter(activity);
            recyclerView.setAdapter(deviceAdapter);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Despite the parameter name, the value is stored as the URL. It is wrapped in a RemoteItem of
     * type "DLNA" and registered with ClingManager. The field is then set to whatever ClingManager
     * returns.
     */
    public void setDeviceUrl(String deviceName) {
        deviceUrl = deviceName;
        RemoteItem remoteItem = new RemoteItem("DLNA", null, null, 0L, null, null, deviceUrl);
        ClingManager.getInstance().setRemoteItem(remoteItem);
        this.remoteItem = ClingManager.getInstance().getRemoteItem();
    }

    private String deviceUrl;

    /**
     * State 3 hides the device list and shows the disconnect panel. State 1 and every other value
     * show the list and hide the panel.
     */
    public void updatePlayState(int state) {
        Log.e("State", state + "");
        Log.e("State-stop", (state == 1) + "");
        Log.e("State-play", (state == 3) + "");
        if (state == 3) {
            refreshLayout.setVisibility(View.GONE);
            disconnectLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            refreshLayout.setVisibility(View.VISIBLE);
            disconnectLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            disconnectLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Runs an indoor rowing session: it connects to the Bluetooth rowing machine described by the
 * intent and switches several fragments in one container by hiding and showing them. Each data map
 * from the device is stored and pushed to every fragment created so far, and the end of a session
 * uploads the last map. The left tab always shows the rowing fragment, while the right tab reopens
 * whichever fragment switchFragment last chose, tracked in currentTab. Every show method opens the
 * shared transaction that hideFragmentsExcept adds its steps to before the commit. Back handling
 * keeps a live connection running behind a floating window.
 */
package com.alnolin.train.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;
import com.alnolin.train.fragment.RealVideoCheckFragment;
import com.alnolin.train.fragment.RealVideoFragment;
import com.alnolin.train.fragment.RowingRunFragment;
import com.alnolin.train.fragment.RunCheckFragment;
import com.alnolin.train.fragment.RunRoomMapFragment;
import com.alnolin.train.fragment.RunRoomMapMoreFragment;
import com.alnolin.train.fragment.TeamRunFragment;
import com.alnolin.train.fragment.TeamWaitFragment;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 划船运动界面
 */

public class RowingActivity extends RunBaseActivity implements FragmentNavigator, BluetoothDeviceManager.DeviceCallback {

    /**
     * Remembers which fragment the right tab reopens: 0 run check, 3 room map, 4 room map more, 5
     * video check, 6 video, 7 team wait, 8 team run. It starts at 0, so the first right-tab tap
     * shows RunCheckFragment. switchFragment sets it and onClick reads it.
     */
    private int currentTab = 0;
    private FragmentManager fragmentManager;
    protected TextView leftTabView;
    protected TextView rightTabView;
    /**
     * Transaction opened by each show method and shared with hideFragmentsExcept, which adds its
     * hide and remove steps to it before the caller commits.
     */
    private FragmentTransaction transaction;
    private RunRoomMapFragment runRoomMapFragment;
    private RunRoomMapMoreFragment runRoomMapMoreFragment;
    private RowingRunFragment rowingRunFragment;
    private RunCheckFragment runCheckFragment;
    private TeamWaitFragment teamWaitFragment;
    private TeamRunFragment teamRunFragment;
    private RealVideoFragment realVideoFragment;
    private RealVideoCheckFragment realVideoCheckFragment;
    /**
     * Device description from the intent; it is passed to connect and read again for macId and
     * macType on upload.
     */
    private HashMap<String, Object> deviceInfo;
    /**
     * Most recent data map from onMessage or onFristMessage; uploadSportData sends nothing until
     * one has arrived.
     */
    private HashMap<String, Object> latestData;

    /**
     * Hides every known fragment that is already in the fragment manager and clears the tab
     * selection. The caller then shows its own fragment in the same transaction, and that later
     * show overrides the earlier hide. A fragment added in the still uncommitted transaction is
     * not yet found by tag, so it is skipped. Only RunRoomMapMoreFragment and RealVideoFragment
     * react to target: when it equals their tag they are removed and their field is nulled, so the
     * next show builds a fresh instance with new arguments.
     */
    protected void hideFragmentsExcept(String target) {
        // No transaction has been begun yet, so there is nothing to add steps to.
        if (transaction == null) {
            return;
        }
        /** rowing **/
        if (fragmentManager.findFragmentByTag(RowingRunFragment.TAG) != null && rowingRunFragment != null) {
            transaction.hide(rowingRunFragment);
            viewUtils.setSelected(R.id.CommonTab_Left, false);
        }
        if (fragmentManager.findFragmentByTag(RunRoomMapFragment.TAG) != null && runRoomMapFragment != null) {
            transaction.hide(runRoomMapFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RunRoomMapMoreFragment.TAG) != null && runRoomMapMoreFragment != null) {
            if (TextUtils.isEmpty(target) || !RunRoomMapMoreFragment.TAG.equals(target)) {
                transaction.hide(runRoomMapMoreFragment);
            } else {
                transaction.remove(runRoomMapMoreFragment);
                runRoomMapMoreFragment = null;
            }
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RunCheckFragment.TAG) != null && runCheckFragment != null) {
            transaction.hide(runCheckFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RealVideoCheckFragment.TAG) != null && realVideoCheckFragment != null) {
            transaction.hide(realVideoCheckFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RealVideoFragment.TAG) != null && realVideoFragment != null) {
            if (TextUtils.isEmpty(target) || !RealVideoFragment.TAG.equals(target)) {
                transaction.hide(realVideoFragment);
            } else {
                transaction.remove(realVideoFragment);
                realVideoFragment = null;
            }

            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }

        if (fragmentManager.findFragmentByTag(TeamWaitFragment.TAG) != null && teamWaitFragment != null) {
            transaction.hide(teamWaitFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }

        if (fragmentManager.findFragmentByTag(TeamRunFragment.TAG) != null && teamRunFragment != null) {
            transaction.hide(teamRunFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
    }

    /**
     * Forwards an incoming message only to the room-map-more and team-run fragments, and only
     * while they are visible.
     */
    @Override
    protected void handleMessageType(int type, String message) {
        if (runRoomMapMoreFragment != null && !runRoomMapMoreFragment.isHidden()) {
            runRoomMapMoreFragment.handleMessage(type, message);
        }
        if (teamRunFragment != null && !teamRunFragment.isHidden()) {
            teamRunFragment.handleMessage(type, message);
        }
    }

    /**
     * Child fragments call this to move between screens; it records the target in currentTab and
     * shows it. The team wait and team run screens hide both tabs, and every other branch leaves
     * them visible. An unknown tag changes nothing but tab visibility.
     */
    @Override
    public void switchFragment(String target, String fragmentTAG, Bundle params) {
        setTabBarVisible(true);
        if (RunRoomMapFragment.TAG.equals(fragmentTAG)) {
            currentTab = 3;
            showRunRoomMap(target);

        } else if (RunRoomMapMoreFragment.TAG.equals(fragmentTAG)) {
            currentTab = 4;
            showRunRoomMapMore(params);
        } else if (RunCheckFragment.TAG.equals(fragmentTAG)) {
            currentTab = 0;
            showRunCheck();
        } else if (RealVideoCheckFragment.TAG.equals(fragmentTAG)) {
            currentTab = 5;
            showRealVideoCheck(target);
        } else if (RealVideoFragment.TAG.equals(fragmentTAG)) {
            currentTab = 6;
            showRealVideo(params);
        } else if (TeamWaitFragment.TAG.equals(fragmentTAG)) {
            currentTab = 7;
            setTabBarVisible(false);
            showTeamWait(params);
        } else if (TeamRunFragment.TAG.equals(fragmentTAG)) {
            currentTab = 8;
            setTabBarVisible(false);
            showTeamRun(params);
        }
    }

    /**
     * Posts the follow-up action to the UI thread for whichever of the room map or team wait
     * fragments is visible, so callers may run on another thread.
     */
    @Override
    protected void refreshCurrentFragment() {
        if (null != runRoomMapFragment && !runRoomMapFragment.isHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runRoomMapFragment.openMoreFragment();
                }
            });
        }
        if (null != teamWaitFragment && !teamWaitFragment.isHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    teamWaitFragment.enterRunRoom();
                }
            });
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * With overlay permission granted, it shows the device floating window and sends the task to
     * the background, keeping the session alive. Otherwise it only asks for the permission and the
     * activity stays in front.
     */
    @Override
    public void ensureFloatingAndExit() {
        if (com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().check(this)) {
            BluetoothDeviceManager.getInstance().showFloatWindow();
            moveTaskToBack(true);
        } else {
            com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().apply(this);

        }
    }

    @Override
    protected void initData() {
        // Must be set before showRowingRun, which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        showRowingRun();
        // showRowingRun leaves tab selection to its caller, so the left tab is selected here.
        viewUtils.setSelected(R.id.CommonTab_Left, true);

        deviceInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        // Stores the machine's macId and macType in preferences for later reads.
        PrefsHelper.getInstance(this).putString("MACHINE_macId", MapUtils.getString(deviceInfo, "macId"));
        PrefsHelper.getInstance(this).putString("MACHINE_macType", MapUtils.getString(deviceInfo, "macType"));

        // The loading dialog stays up until blueConnectState closes it.
        DialogHelper.getInstance().showLoadingDialog(this, true);
        BluetoothDeviceManager.getInstance().connect(deviceInfo, 2, true, TrainType.ROWING, this);

        // Microphone permission is requested with code 1 if not yet granted; the session starts
        // without waiting for the answer.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void initView() {
        leftTabView = (TextView) viewUtils.getView(R.id.CommonTab_Left);
        rightTabView = ((TextView) viewUtils.getView(R.id.CommonTab_Right));
    }

    /**
     * Shows or hides both tab views together.
     */
    public void setTabBarVisible(boolean visible) {
        if (visible) {
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.VISIBLE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.VISIBLE);
        } else {
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.GONE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.GONE);
        }
    }

    /**
     * Every show method uses the same steps: begin a transaction, create and add the fragment on
     * first use under its tag, hide the rest, show it, commit, and select the right tab. Arguments
     * are applied only at creation, so a later call with null params keeps the old ones.
     */
    public void showRealVideo(Bundle params) {
        transaction = fragmentManager.beginTransaction();

        if (realVideoFragment == null) {
            realVideoFragment = new RealVideoFragment();
            realVideoFragment.setArguments(params);
            realVideoFragment.setCallback(this);
            transaction.add(R.id.contentView, realVideoFragment, RealVideoFragment.TAG);
        }

        hideFragmentsExcept("");
        transaction.show(realVideoFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    /**
     * Passes target through, so a target equal to RealVideoFragment's tag removes that fragment
     * for a fresh start.
     */
    public void showRealVideoCheck(String target) {
        transaction = fragmentManager.beginTransaction();

        if (realVideoCheckFragment == null) {
            realVideoCheckFragment = new RealVideoCheckFragment();
            realVideoCheckFragment.setRunCallback(this);
            transaction.add(R.id.contentView, realVideoCheckFragment, RealVideoCheckFragment.TAG);
        }

        hideFragmentsExcept(target);
        transaction.show(realVideoCheckFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    /**
     * Unlike the other show methods it selects no tab; callers select the left tab.
     */
    public void showRowingRun() {
        transaction = fragmentManager.beginTransaction();

        if (rowingRunFragment == null) {
            rowingRunFragment = new RowingRunFragment();
            rowingRunFragment.setCallback(this);
            transaction.add(R.id.contentView, rowingRunFragment, RowingRunFragment.TAG);
        }

        hideFragmentsExcept("");
        transaction.show(rowingRunFragment);
        transaction.commit();
    }

    /**
     * Forwards target, letting a caller drop the room-map-more fragment while returning to the
     * map.
     */
    public void showRunRoomMap(String target) {
        transaction = fragmentManager.beginTransaction();

        if (runRoomMapFragment == null) {
            runRoomMapFragment = new RunRoomMapFragment();
            runRoomMapFragment.setNavigator(this);
            transaction.add(R.id.contentView, runRoomMapFragment, RunRoomMapFragment.TAG);
        }

        hideFragmentsExcept(target);
        transaction.show(runRoomMapFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showRunRoomMapMore(Bundle params) {
        transaction = fragmentManager.beginTransaction();

        if (runRoomMapMoreFragment == null) {
            runRoomMapMoreFragment = new RunRoomMapMoreFragment();
            runRoomMapMoreFragment.setArguments(params);
            runRoomMapMoreFragment.setListener(this);
            transaction.add(R.id.contentView, runRoomMapMoreFragment, RunRoomMapMoreFragment.TAG);
        }

        hideFragmentsExcept("");
        transaction.show(runRoomMapMoreFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showRunCheck() {
        transaction = fragmentManager.beginTransaction();

        if (runCheckFragment == null) {
            runCheckFragment = new RunCheckFragment();
            runCheckFragment.setCallback(this);
            transaction.add(R.id.contentView, runCheckFragment, RunCheckFragment.TAG);
        }

        hideFragmentsExcept("");
        transaction.show(runCheckFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showTeamWait(Bundle params) {
        transaction = fragmentManager.beginTransaction();

        if (teamWaitFragment == null) {
            teamWaitFragment = new TeamWaitFragment();
            teamWaitFragment.setArguments(params);
            teamWaitFragment.setCallback(this);
            transaction.add(R.id.contentView, teamWaitFragment, TeamWaitFragment.TAG);
        }

        hideFragmentsExcept("");
        transaction.show(teamWaitFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showTeamRun(Bundle params) {
        transaction = fragmentManager.beginTransaction();

        if (teamRunFragment == null) {
            teamRunFragment = new TeamRunFragment();
            teamRunFragment.setArguments(params);
            teamRunFragment.setCallback(this);
            transaction.add(R.id.contentView, teamRunFragment, TeamRunFragment.TAG);
        }

        hideFragmentsExcept("");
        transaction.show(teamRunFragment);
        transaction.commit();

        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    /**
     * Handles the connection result: closes the loading dialog and stores the flag that back
     * handling reads. On failure it shows a toast and finishes.
     */
    @Override
    public void blueConnectState(boolean connected) {
        closeLoding();
        this.connected = connected;
        if (connected) {
            if (isFinishing()) {
                return;
            }
            if (rowingRunFragment != null && rowingRunFragment == null) {
                throw null;
            }
        } else {
            ToastUtils.showToast(ProjectContext.appContext, "连接失败");
            finish();
        }
    }

    @Override
    protected int setContentById() {
        // Keeps the screen on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_run_rowing;
    }

    /**
     * True until the first data map arrives. Both onMessage and onFristMessage clear it after
     * setting the tab group's visibility once from isNew.
     */
    private boolean firstMessage = true;
    private boolean connected;

    @Override
    public void onMessage(HashMap<String, Object> map) {
        if (map == null) {
            return;
        }
        this.latestData = map;
        ((Boolean) map.get("isStop")).booleanValue();
        if (firstMessage) {
            viewUtils.setVisible(R.id.CommonTab_RG, (boolean) map.get("isNew"));
            firstMessage = false;
        }
        if (rowingRunFragment != null) {
            rowingRunFragment.updateStats(map);
        }
        if (runRoomMapMoreFragment != null) {
            runRoomMapMoreFragment.updateStatus(map);
        }
        if (realVideoFragment != null) {
            realVideoFragment.updateStats(map);
        }
        if (teamRunFragment != null) {
            teamRunFragment.updateMetrics(map);
        }
    }

    /**
     * Posts the last data map to the server as a sportdata message with speed, average speed, time
     * and distance.
     */
    @Override
    public void uploadSportData() {
        String mac = MapUtils.getString(deviceInfo, "macId");
        String macType = MapUtils.getString(deviceInfo, "macType");
        if (latestData == null) return;
        JSONObject params = new JSONObject();
        try {
            params.put("message", "sportdata");
            JSONObject data = new JSONObject();
            data.put("speed", MapUtils.getString(latestData, "speed"));
            // Average speed is distance divided by totalTime times 36, truncated to int: distance
            // 500 and totalTime 100 give 500 / 100.0 * 36 = 180. A totalTime of 0 makes the float
            // division Infinity, which the cast turns into Integer.MAX_VALUE. When distance is
            // also 0 the result is NaN, which the cast turns into 0.
            data.put("avg_speed", (int) (NumberUtils.parseInt(MapUtils.getString(latestData, "distance")) / NumberUtils.parseFloat(MapUtils.getString(latestData, "totalTime")) * 36.0F));
            data.put("sport_time", MapUtils.getString(latestData, "totalTime"));
            data.put("run_distance", MapUtils.getString(latestData, "distance"));
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server response is passed to handleResult with an empty handler.
        ApiClient.getInstance().uploadEquData("uploadEquData", mac, macType, params.toString(),
                result -> ApiClient.getInstance().handleResult(result, response -> {}));
    }

    /**
     * The left tab always returns to the rowing fragment. The right tab reopens the fragment
     * recorded in currentTab, with null params, so existing instances keep their arguments.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.CommonTab_Left) {
            showRowingRun();
            viewUtils.setSelected(R.id.CommonTab_Left, true);
        } else if (view.getId() == R.id.CommonTab_Right) {
            if (currentTab == 3) {
                showRunRoomMap("");
            } else if (currentTab == 4) {
                showRunRoomMapMore(null);
            } else if (currentTab == 0) {
                showRunCheck();
            } else if (currentTab == 5) {
                showRealVideoCheck("");
            } else if (currentTab == 6) {
                showRealVideo(null);
            } else if (currentTab == 7) {
                showTeamWait(null);
            } else if (currentTab == 8) {
                showTeamRun(null);
            }
        }
    }

    /**
     * Failures are only logged.
     */
    @Override
    public void onFail(String msg) {
        Log.i("Debug-I", "onFail:" + msg);
    }

    @Override
    public void onFinish(HashMap<String, Object> map) {
        finish();
    }

    @Override
    public void changeSpeed(boolean b) {

    }

    @Override
    public void changeIncline(boolean b) {

    }

    @Override
    public void onVoiceSwitch(boolean b) {
    }

    /**
     * Same handling as onMessage, without reading isStop.
     */
    @Override
    public void onFristMessage(HashMap<String, Object> map) {
        if (map == null) {
            return;
        }
        this.latestData = map;
        if (firstMessage) {
            viewUtils.setVisible(R.id.CommonTab_RG, (boolean) map.get("isNew"));
            firstMessage = false;
        }
        if (rowingRunFragment != null) {
            rowingRunFragment.updateStats(map);
        }
        if (runRoomMapMoreFragment != null) {
            runRoomMapMoreFragment.updateStatus(map);
        }
        if (realVideoFragment != null) {
            realVideoFragment.updateStats(map);
        }
        if (teamRunFragment != null) {
            teamRunFragment.updateMetrics(map);
        }
    }

    /**
     * Uploads the last data first, then asks the room-map-more fragment, if created, to stop.
     */
    @Override
    public void onEnd() {
        uploadSportData();
        if (runRoomMapMoreFragment != null) {
            runRoomMapMoreFragment.stopAndFinish();
        }
        if (realVideoFragment != null && realVideoFragment == null) {
            throw null;
        }
    }

    /**
     * Reset is refused while the inherited rowing flag is set.
     */
    @Override
    public void onReset(boolean b) {
        if (rowing) {
            ToastUtils.showToast(ProjectContext.appContext, "正在室内划船中，不能重置");
            return;
        }
        BluetoothDeviceManager.getInstance().resetRowing();
    }

    /**
     * While connected, leaving keeps the session in the background through the floating window.
     * Otherwise the device is released, the heartbeat is restarted and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (connected) {
            ensureFloatingAndExit();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    /**
     * Same exit rule as onBackPressed, for the in-screen back action.
     */
    @Override
    public void onBack() {
        if (connected) {
            ensureFloatingAndExit();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    /**
     * Asks before unbinding; only the confirm (right) button unbinds the device, restarts the
     * heartbeat and finishes.
     */
    @Override
    public void close() {
        DialogHelper.getInstance().showMessageDialog(RowingActivity.this, "是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm), action -> {
            if (action == DialogHelper.ButtonAction.RIGHT) {
                BluetoothDeviceManager.getInstance().unbindDevice();
                BluetoothDeviceManager.getInstance().startHeartbeat();
                finish();
            }
        });
    }

    /**
     * releaseConnection from the base class runs after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseConnection();
    }

    /**
     * The back key sends the task to the background and returns false without passing the event to
     * super; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}

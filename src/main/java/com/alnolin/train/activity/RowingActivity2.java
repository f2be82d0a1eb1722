/*
 * Hosts a Bluetooth rowing session. initData saves the machine ids from the intent, shows the
 * rowing fragment and starts a Bluetooth connection. The device callbacks (blueConnectState,
 * onFristMessage, onMessage, onFinish) push the latest sample into every created fragment and keep
 * it in sportData for uploadSportData. The other fragments are swapped into one container through
 * switchFragment and the right tab, and each show method shares the fragmentTransaction field with
 * hideFragments. Socket events from RunBaseActivity reach only visible fragments, while the back,
 * close and end paths decide whether to upload, release Bluetooth, background the task or finish.
 */
package com.alnolin.train.activity;

import android.os.Bundle;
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
import com.alnolin.train.fragment.BikeRowingRunFragment;
import com.alnolin.train.fragment.RealVideoCheckFragment;
import com.alnolin.train.fragment.RealVideoFragment;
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

public class RowingActivity2 extends RunBaseActivity implements BluetoothDeviceManager.DeviceCallback,FragmentNavigator {

    /**
     * Each fragment field stays null until its show method first creates and adds it;
     * hideFragments can set runRoomMapMoreFragment and realVideoFragment back to null.
     */
    private BikeRowingRunFragment bikeRowingFragment;
    private RunRoomMapFragment runRoomMapFragment;
    private RunRoomMapMoreFragment runRoomMapMoreFragment;
    private RunCheckFragment runCheckFragment;
    private RealVideoCheckFragment realVideoCheckFragment;
    private RealVideoFragment realVideoFragment;
    private TeamWaitFragment teamWaitFragment;
    private TeamRunFragment teamRunFragment;

    private FragmentManager fragmentManager;
    /**
     * Transaction in progress: each show method begins a new one here before hideFragments adds
     * its hide or remove steps to it.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Intent extras for the machine; macId and macType are read from it both at start and on every
     * upload.
     */
    private HashMap<String, Object> intentBean;
    protected TextView leftTab, rightTab;

    /**
     * Last Bluetooth state reported by blueConnectState; the back paths use it to choose between
     * backgrounding and releasing.
     */
    private boolean connected;
    /**
     * Newest sample from onFristMessage or onMessage; it stays null until the first non-null
     * sample, and uploadSportData does nothing while it is null.
     */
    private HashMap<String, Object> sportData;//运动数据

    @Override
    protected int setContentById() {
        // The keep-screen-on flag is set before the layout id is returned, so the screen stays lit
        // for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_bike_run;
    }

    @Override
    protected void refreshCurrentFragment() {
        // The base class calls this after the room-entry reply. The map fragment is checked first,
        // so only one fragment acts even if both are visible, and each call is posted to the UI
        // thread.
        if (runRoomMapFragment != null && !runRoomMapFragment.isHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runRoomMapFragment.openMoreFragment();
                }
            });
        } else if (teamWaitFragment != null && !teamWaitFragment.isHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    teamWaitFragment.enterRunRoom();
                }
            });
        }
    }

    @Override
    protected void handleMessageType(int type, String message) {
        // The two checks are independent, so the message goes to both fragments when both are
        // visible; hidden or never-created fragments get nothing.
        if (runRoomMapMoreFragment != null && !runRoomMapMoreFragment.isHidden()) {
            runRoomMapMoreFragment.handleMessage(type, message);
        }
        if (teamRunFragment != null && !teamRunFragment.isHidden()) {
            teamRunFragment.handleMessage(type, message);
        }
    }

    @Override
    protected void initView() {
        leftTab = (TextView) viewUtils.getView(R.id.CommonTab_Left);
        rightTab = (TextView) viewUtils.getView(R.id.CommonTab_Right);
    }

    @Override
    protected void initData() {
        // fragmentManager must be set before showBikeRowing, because that method begins its
        // transaction from it.
        fragmentManager = getSupportFragmentManager();
        showBikeRowing();
        viewUtils.setSelected(R.id.CommonTab_Left,true);

        intentBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        // The machine ids are also stored in preferences under fixed keys, where code outside this
        // class can read them.
        PrefsHelper.getInstance(this).putString("MACHINE_macId", MapUtils.getString(intentBean,"macId"));
        PrefsHelper.getInstance(this).putString("MACHINE_macType", MapUtils.getString(intentBean,"macType"));
        MapUtils.getString(intentBean, "ads");

        // The loading dialog stays up until blueConnectState answers, which closes it on both
        // success and failure.
        DialogHelper.getInstance().showLoading(this, true);
        BluetoothDeviceManager.getInstance().connect(intentBean, 1, true, TrainType.BIKE1, this);
    }

    /**
     * 蓝牙连接状态改变
     */
    @Override
    public void blueConnectState(boolean state) {
        // On success, voice is enabled only if the activity is not already finishing. On failure,
        // a toast is shown and the activity finishes.
        closeLoding();
        connected = state;
        if (state) {
            if (isFinishing()) {
                return;
            }
            if (bikeRowingFragment != null) {
                bikeRowingFragment.enableVoice(true);
            }
        } else {
            ToastUtils.show(ProjectContext.appContext, "连接失败");
            finish();
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onFristMessage(HashMap<String, Object> singleData) {
        // Null samples are ignored. Each fragment that exists gets the data whether it is visible
        // or hidden, so hidden screens stay current.
        if (singleData != null) {
            sportData = singleData;
            if (bikeRowingFragment != null) {
                bikeRowingFragment.updateRunData(singleData);
            }
            if (runRoomMapMoreFragment != null) {
                runRoomMapMoreFragment.updateStatus(singleData);
            }
            if (realVideoFragment != null) {
                realVideoFragment.updateStats(singleData);
            }
            if (teamRunFragment != null) {
                teamRunFragment.updateMetrics(singleData);
            }
        }
    }

    @Override
    public void onMessage(HashMap<String, Object> singleData) {
        // Updates the same fragments as onFristMessage and also replaces sportData. The read of
        // isStop casts the map value straight to boolean.
        if (singleData != null) {
            sportData = singleData;
            boolean isStop = (boolean) singleData.get("isStop");
            if (bikeRowingFragment != null) {
                bikeRowingFragment.updateRunData(singleData);
            }
            if (runRoomMapMoreFragment != null) {
                runRoomMapMoreFragment.updateStatus(singleData);
            }
            if (realVideoFragment != null) {
                realVideoFragment.updateStats(singleData);
            }
            if (teamRunFragment != null) {
                teamRunFragment.updateMetrics(singleData);
            }
        }
    }

    @Override
    public void onFinish(HashMap<String, Object> singleData) {
        finish();
    }

    @Override
    public void onFail(String err) {
        Log.i("Debug-I", "onFail:" + err);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket connection and heartbeat timer held by the base class; the Bluetooth
        // manager is not released here.
        releaseConnection();
    }

    public void showRunCheck() {
        // Every show method follows the same order: begin a transaction, create and add the
        // fragment on first use, hide the others, show the target, commit. Hide followed by show
        // in one transaction leaves the target visible.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (runCheckFragment == null) {
            runCheckFragment = new RunCheckFragment();
            runCheckFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, runCheckFragment, RunCheckFragment.TAG);
        }

        hideFragments("");
        fragmentTransaction.show(runCheckFragment);
        fragmentTransaction.commit();
        // hideFragments clears the tab selection, so the right tab is selected again after the
        // commit.
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showBikeRowing() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (bikeRowingFragment == null) {
            bikeRowingFragment = new BikeRowingRunFragment();
            bikeRowingFragment.setRunCallback(this);
            fragmentTransaction.add(R.id.contentView, bikeRowingFragment, BikeRowingRunFragment.TAG);
        }
        // Unlike the other show methods, this does not reselect the left tab; initData and onClick
        // do that after calling it.
        hideFragments("");
        fragmentTransaction.show(bikeRowingFragment);
        fragmentTransaction.commit();
    }

    public void showRunRoomMap(String macId) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (runRoomMapFragment == null) {
            runRoomMapFragment = new RunRoomMapFragment();
            runRoomMapFragment.setNavigator(this);
            fragmentTransaction.add(R.id.contentView, runRoomMapFragment, RunRoomMapFragment.TAG);
        }

        // The macId is passed on as the tag to remove. A removable fragment is removed only if the
        // string equals its TAG.
        hideFragments(macId);
        fragmentTransaction.show(runRoomMapFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showRunRoomMore(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();

        if (runRoomMapMoreFragment == null) {
            runRoomMapMoreFragment = new RunRoomMapMoreFragment();
            // The bundle is applied only when the fragment is created; later calls with another
            // bundle leave the existing fragment's arguments unchanged.
            runRoomMapMoreFragment.setArguments(bundle);
            runRoomMapMoreFragment.setListener(this);
            fragmentTransaction.add(R.id.contentView, runRoomMapMoreFragment, RunRoomMapMoreFragment.TAG);
        }

        hideFragments("");
        fragmentTransaction.show(runRoomMapMoreFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showRealVideo(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();

        if (realVideoFragment == null) {
            realVideoFragment = new RealVideoFragment();
            realVideoFragment.setArguments(bundle);
            realVideoFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, realVideoFragment, RealVideoFragment.TAG);
        }

        hideFragments("");
        fragmentTransaction.show(realVideoFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }


    public void showRealVideoCheck(String macId) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (realVideoCheckFragment == null) {
            realVideoCheckFragment = new RealVideoCheckFragment();
            realVideoCheckFragment.setRunCallback(this);
            fragmentTransaction.add(R.id.contentView, realVideoCheckFragment, RealVideoCheckFragment.TAG);
        }

        hideFragments(macId);
        fragmentTransaction.show(realVideoCheckFragment);
        fragmentTransaction.commit();//提交事务
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showTeamWait(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (teamWaitFragment == null) {
            teamWaitFragment = new TeamWaitFragment();
            teamWaitFragment.setArguments(bundle);
            teamWaitFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, teamWaitFragment, TeamWaitFragment.TAG);
        }

        hideFragments("");
        fragmentTransaction.show(teamWaitFragment);
        fragmentTransaction.commit();//提交事务
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    public void showTeamRun(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (teamRunFragment == null) {
            teamRunFragment = new TeamRunFragment();
            teamRunFragment.setArguments(bundle);
            teamRunFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, teamRunFragment, TeamRunFragment.TAG);
        }

        hideFragments("");
        fragmentTransaction.show(teamRunFragment);
        fragmentTransaction.commit();//提交事务
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    // -------------------------------- view callback function start ----------------------------------

    /**
     * 回退时提交数据
     */
    @Override
    public void uploadSportData() {
        // Uploads only when there is a sample, its distance is above 0 and its totalTime is above
        // 10, so the division below never divides by zero.
        String macId = MapUtils.getString(intentBean, "macId");
        String macType = MapUtils.getString(intentBean, "macType");
        if (sportData == null) {
            return;
        }
        float i = NumberUtils.toFloat(MapUtils.getString(sportData, "distance"));
        if (i <= 0) {
            return;
        }
        int totalTime = NumberUtils.toInt(MapUtils.getString(sportData, "totalTime"));
        if (totalTime <= 10) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message", "sportdata");
            JSONObject dataJObj = new JSONObject();
            dataJObj.put("speed", MapUtils.getString(sportData, "speed"));

            // The float distance divided by the int time is float division, scaled by 36 and then
            // truncated. For example, distance 500 and totalTime 100 give 500 / 100 * 36 = 180.
            int avg = (int) (NumberUtils.toFloat(MapUtils.getString(sportData, "distance"))
                    / NumberUtils.toInt(MapUtils.getString(sportData, "totalTime")) * 36);
            dataJObj.put("avg_speed", avg);

            dataJObj.put("incline", MapUtils.getString(sportData, "incline"));
            dataJObj.put("sport_time", MapUtils.getString(sportData, "totalTime"));
            dataJObj.put("run_distance", MapUtils.getString(sportData, "distance"));
            dataJObj.put("burn_cal", MapUtils.getString(sportData, "kcal"));
            json.put("data", dataJObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is passed to handleResult with an empty success handler, so nothing here
        // reacts to the response.
        ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, json.toString(), result -> {
            ApiClient.getInstance().handleResult(result, response -> {
            });
        });
    }

    @Override
    public void changeSpeed(boolean router) {
    }

    @Override
    public void changeIncline(boolean router) {

    }

    @Override
    public void onVoiceSwitch(boolean isVisible) {
    }


    @Override
    public void switchFragment(String macId, String from, Bundle bundle) {
        // The tabs are made visible first, and only the team screens hide them again. currentTab
        // records which right-hand screen onClick reopens. The codes are 0 for check, 3 for map, 4
        // for more, 5 for video check, 6 for video, 7 for team wait and 8 for team run; an unknown
        // tag changes nothing.
        setTabsVisible(true);
        if (RunRoomMapFragment.TAG.equals(from)) {
            currentTab = 3;
            showRunRoomMap(macId);
        } else if (RunRoomMapMoreFragment.TAG.equals(from)) {
            currentTab = 4;
            showRunRoomMore(bundle);
        } else if (RunCheckFragment.TAG.equals(from)) {
            currentTab = 0;
            showRunCheck();
        } else if (RealVideoCheckFragment.TAG.equals(from)) {
            currentTab = 5;
            showRealVideoCheck(macId);
        } else if (RealVideoFragment.TAG.equals(from)) {
            currentTab = 6;
            showRealVideo(bundle);
        } else if (TeamWaitFragment.TAG.equals(from)) {
            currentTab = 7;
            setTabsVisible(false);
            showTeamWait(bundle);
        } else if (TeamRunFragment.TAG.equals(from)) {
            currentTab = 8;
            setTabsVisible(false);
            showTeamRun(bundle);
        }
    }

    /**
     * Starts at 0, so the right tab opens the check screen until switchFragment picks another one.
     */
    private int currentTab = 0;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.CommonTab_Left) {
            showBikeRowing();
            viewUtils.setSelected(R.id.CommonTab_Left, true);
        } else if (view.getId() == R.id.CommonTab_Right) {
            // The screen is reopened with an empty macId or null bundle. If that fragment had been
            // removed by hideFragments, it is recreated here with null arguments.
            if (currentTab == 3) {
                showRunRoomMap("");
            } else if (currentTab == 4) {
                showRunRoomMore(null);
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

    public void setTabsVisible(boolean visible) {
        if (visible) {
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.VISIBLE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.VISIBLE);
        } else {
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.GONE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.GONE);
        }
    }

    @Override
    public void onReset(boolean rowing) {
        // The parameter decides whether data is uploaded first, while the rowing field set through
        // setRowing decides whether the reset is blocked with a toast or sent to the device.
        if (!rowing) {
            uploadSportData();
        }
        if (this.rowing) {
            ToastUtils.show(ProjectContext.appContext, "正在室内划船中，不能重置");
        } else {
            BluetoothDeviceManager.getInstance().resetSingleBike(true, 0, 0);
        }
    }

    @Override
    public void onEnd() {
        // Data is uploaded before the map fragment is told to stop, while sportData still holds
        // the last sample.
        uploadSportData();

        if (runRoomMapMoreFragment != null) {
            runRoomMapMoreFragment.stopAndFinish();
        }

        if (realVideoFragment != null) {
            if (realVideoFragment == null) {
                throw null;
            }
        }
    }

    @Override
    public void onBack() {
        // While connected, the session is kept alive in the background. Otherwise the data is
        // uploaded, the bike reset and the manager released before finishing.
        if (connected) {
            ensureFloatingAndExit();
        } else {
            uploadSportData();
            BluetoothDeviceManager.getInstance().resetSingleBike(false, 0, 0);
            BluetoothDeviceManager.getInstance().release();
            finish();
        }
    }

    @Override
    public void close() {
        // Only the right (confirm) button disconnects, releases and finishes; any other button
        // leaves the session running.
        DialogHelper.getInstance().showConfirmDialog(this, "是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm),
                buttonAction -> {
                    if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                        BluetoothDeviceManager.getInstance().disconnect();
                        BluetoothDeviceManager.getInstance().release();
                        finish();
                    }
                });
    }


    @Override
    public void ensureFloatingAndExit() {
        // With overlay permission, this override sets manager mode 3 and moves the task to the
        // back instead of finishing, unlike the base version. Without it, only the permission
        // request is made.
        if (com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().check(this)) {
            BluetoothDeviceManager.getInstance().setMode(3);
            moveTaskToBack(true);
        } else {
            com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().apply(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Same branching as onBack, except that the disconnected path does not upload sport data.
        if (connected) {
            ensureFloatingAndExit();
        } else {
            BluetoothDeviceManager.getInstance().resetSingleBike(false, 0, 0);
            BluetoothDeviceManager.getInstance().release();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key always sends the task to the
            // background here, whatever the connection state, and returns without calling super.
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // -------------------------------- view callback function end ----------------------------------

    // ----------------------------------- hide all fragment -----------------------------------------

    protected void hideFragments(String currentTag) {
        // The method only adds steps to the transaction begun by the caller; it does nothing if
        // none was ever begun.
        if (fragmentTransaction == null) {
            return;
        }
        // A fragment is hidden only when it is both attached under its tag and held in its field.
        if (fragmentManager.findFragmentByTag(BikeRowingRunFragment.TAG) != null && bikeRowingFragment != null) {
            fragmentTransaction.hide(bikeRowingFragment);
            viewUtils.setSelected(R.id.CommonTab_Left, false);
        }
        if (fragmentManager.findFragmentByTag(RunRoomMapFragment.TAG) != null && runRoomMapFragment != null) {
            fragmentTransaction.hide(runRoomMapFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RunRoomMapMoreFragment.TAG) != null && runRoomMapMoreFragment != null) {
            // Of all the screens, only this one and the video screen can be removed instead of
            // hidden. That happens only when currentTag equals its TAG, and the field is then
            // nulled so the next show creates a fresh instance.
            if (!TextUtils.isEmpty(currentTag) && RunRoomMapMoreFragment.TAG.equals(currentTag)) {
                fragmentTransaction.remove(runRoomMapMoreFragment);
                runRoomMapMoreFragment = null;
            } else {
                fragmentTransaction.hide(runRoomMapMoreFragment);
            }
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RunCheckFragment.TAG) != null && runCheckFragment != null) {
            fragmentTransaction.hide(runCheckFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RealVideoCheckFragment.TAG) != null && realVideoCheckFragment != null) {
            fragmentTransaction.hide(realVideoCheckFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(RealVideoFragment.TAG) != null && realVideoFragment != null) {
            if (!TextUtils.isEmpty(currentTag) && RealVideoFragment.TAG.equals(currentTag)) {
                fragmentTransaction.remove(realVideoFragment);
                realVideoFragment = null;
            } else {
                fragmentTransaction.hide(realVideoFragment);
            }
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(TeamWaitFragment.TAG) != null && teamWaitFragment != null) {
            fragmentTransaction.hide(teamWaitFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
        if (fragmentManager.findFragmentByTag(TeamRunFragment.TAG) != null && teamRunFragment != null) {
            fragmentTransaction.hide(teamRunFragment);
            viewUtils.setSelected(R.id.CommonTab_Right, false);
        }
    }
}

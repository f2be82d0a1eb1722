/*
 * Hosts a bike workout over a Bluetooth connection and swaps the training pages shown in one
 * content area. initData opens the bike page, saves the machine identifiers and connects through
 * BluetoothDeviceManager, which reports back through blueConnectState, onFristMessage, onMessage,
 * onEnd and onFinish. Each show method builds a transaction in the shared fragmentTransaction
 * field, adds its page once, hides the others through hideFragments, then commits. switchFragment
 * records the chosen page in tabType so the right tab can reopen it later. The latest data frame
 * is kept in runData, which uploadSportData sends to the server when the user closes the link,
 * resets or ends the workout.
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
import com.alnolin.train.fragment.BikeRunFragment;
import com.alnolin.train.fragment.RealVideoCheckFragment;
import com.alnolin.train.fragment.RealVideoFragment;
import com.alnolin.train.fragment.RoomRunFragment;
import com.alnolin.train.fragment.RunCheckFragment;
import com.alnolin.train.fragment.RunRoomFragment;
import com.alnolin.train.fragment.RunRoomMapFragment;
import com.alnolin.train.fragment.RunRoomMapMoreFragment;
import com.alnolin.train.fragment.TeamRunFragment;
import com.alnolin.train.fragment.TeamWaitFragment;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the device callback for the Bluetooth manager and as the navigator the hosted
 * fragments call to switch pages, reset, close or end the session.
 */
public class RunBikeActivity extends RunBaseActivity implements BluetoothDeviceManager.DeviceCallback , FragmentNavigator {
    private BikeRunFragment bikeRunFragment;
    private RunCheckFragment runCheckFragment;
    private RunRoomFragment  runRoomFragment;
    private RunRoomMapFragment runRoomMapFragment;
    private RunRoomMapMoreFragment runRoomMapMoreFragment;
    private RealVideoCheckFragment realVideoCheckFragment;
    private RealVideoFragment  realVideoFragment;
    private TeamWaitFragment teamWaitFragment;
    private TeamRunFragment teamRunFragment;
    private RoomRunFragment roomRunFragment;
    protected TextView leftTab;
    protected TextView rightTab;

    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    /**
     * Map read from the "intent_bean" extra in initData; it carries macId, macType and the other
     * connection details passed to the Bluetooth manager.
     */
    private HashMap<String,Object> intentBean;
    /**
     * Latest frame from onFristMessage or onMessage; it stays null until the first frame arrives,
     * and uploadSportData returns early while it is null.
     */
    private HashMap<String,Object> runData;
    /**
     * Right-tab target page, set by switchFragment: 0 run check, 1 run room, 2 room run, 3 room
     * map, 4 room map more, 5 real video check, 6 real video, 7 team wait, 8 team run.
     */
    private int tabType =0;
    /**
     * Set from blueConnectState; while true, the back paths keep the link alive through the
     * floating window instead of releasing the device.
     */
    private boolean connected = false;

    //蓝牙连接状态
    @Override
    public void blueConnectState(boolean s) {
        // The loading dialog opened in initData is closed on either outcome, before the result is
        // checked.
        closeLoding();
        connected = s;
        if(s){
            // A success report can arrive after the activity has started finishing, so the bike
            // page is not updated then.
            if (isFinishing()) return;
            if (bikeRunFragment != null){
                bikeRunFragment.setConnected(true);
            }
        }else{
            // A failed connection shows a toast and ends the activity, because no page here works
            // without the device.
            ToastUtils.show(ProjectContext.appContext, "连接失败");
            finish();
        }
    }

    public void showBikeRun(){
        fragmentTransaction = fragmentManager.beginTransaction();
        // The bike page is created and added only once; later calls reuse the same instance and
        // only show it.
        if(bikeRunFragment==null){
            bikeRunFragment = new BikeRunFragment();//动感单车
            bikeRunFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, bikeRunFragment, BikeRunFragment.TAG);
        }
        // An empty argument means no page is removed, only hidden. hideFragments runs inside the
        // transaction opened just above, so the show call that follows comes after the hide and
        // leaves this page visible.
        hideFragments("");
        fragmentTransaction.show(bikeRunFragment);
        fragmentTransaction.commit();
    }

    //开启团队跑步等待
    public void showTeamWait(Bundle extras){
        // The arguments are applied only when the page is first created; on later calls the extras
        // passed in are ignored and the existing page is shown as it was.
        fragmentTransaction = fragmentManager.beginTransaction();
        if(teamWaitFragment==null){
            teamWaitFragment = new TeamWaitFragment();
            teamWaitFragment.setArguments(extras);
            teamWaitFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, teamWaitFragment, TeamWaitFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(teamWaitFragment);
        fragmentTransaction.commit();
        // Runs after the commit because hideFragments cleared both tab selections while building
        // the transaction.
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //开启团队跑步
    public void showTeamRun(Bundle extras){
        fragmentTransaction = fragmentManager.beginTransaction();
        if(teamRunFragment==null){
            teamRunFragment = new TeamRunFragment();
            teamRunFragment.setArguments(extras);
            teamRunFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, teamRunFragment, TeamRunFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(teamRunFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //开启真实视频
    public void showRealVideo(Bundle extras){
        fragmentTransaction = fragmentManager.beginTransaction();
        if(realVideoFragment==null){
            realVideoFragment = new RealVideoFragment();
            realVideoFragment.setArguments(extras);
            realVideoFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, realVideoFragment, RealVideoFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(realVideoFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //开启真实视频准备页面
    public void showRealVideoCheck(String videoUrl){
        // videoUrl goes to hideFragments as a tag, not as content. Passing RoomRunFragment.TAG,
        // RunRoomMapMoreFragment.TAG or RealVideoFragment.TAG removes that page instead of hiding
        // it.
        fragmentTransaction = fragmentManager.beginTransaction();
        if(realVideoCheckFragment==null){
            realVideoCheckFragment = new RealVideoCheckFragment();
            realVideoCheckFragment.setRunCallback(this);
            fragmentTransaction.add(R.id.contentView, realVideoCheckFragment, RealVideoCheckFragment.TAG);
        }
        hideFragments(videoUrl);
        fragmentTransaction.show(realVideoCheckFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //开启运动设置跑步房
    public void showRunRoom(){
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runRoomFragment==null){
            runRoomFragment = new RunRoomFragment();
            runRoomFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, runRoomFragment, RunRoomFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(runRoomFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //运动模式跑步房
    public void showRoomRun(){
        fragmentTransaction = fragmentManager.beginTransaction();
        if(roomRunFragment ==null){
            roomRunFragment = new RoomRunFragment();
            roomRunFragment.setRunCallback(this);
            fragmentTransaction.add(R.id.contentView, roomRunFragment, RoomRunFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(roomRunFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //开启人员地图跑步房
    public void showRunRoomMap(String videoUrl){
        // Same rule as the video check page: a matching tag in videoUrl removes that page so it is
        // rebuilt fresh the next time it opens.
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runRoomMapFragment==null){
            runRoomMapFragment = new RunRoomMapFragment();
            runRoomMapFragment.setNavigator(this);
            fragmentTransaction.add(R.id.contentView, runRoomMapFragment, RunRoomMapFragment.TAG);
        }
        hideFragments(videoUrl);
        fragmentTransaction.show(runRoomMapFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //开启地图跑步房更多页面
    public void showRunRoomMapMore(Bundle bundle){
        // When reached from the right tab, bundle is null; it only matters the first time the page
        // is created.
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runRoomMapMoreFragment==null){
            runRoomMapMoreFragment = new RunRoomMapMoreFragment();
            runRoomMapMoreFragment.setArguments(bundle);
            runRoomMapMoreFragment.setListener(this);
            fragmentTransaction.add(R.id.contentView, runRoomMapMoreFragment, RunRoomMapMoreFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(runRoomMapMoreFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    //关闭蓝牙连接
    @Override
    public void close() {
        // Nothing happens on Cancel. Only the right-hand Confirm button uploads, disconnects and
        // closes.
        DialogHelper.getInstance().showConfirmDialog(this, "是否关闭蓝牙连接", getString(R.string.Cancel),
                getString(R.string.Confirm), type -> {
            if (type == DialogHelper.ButtonAction.RIGHT) {
                // The upload is started before the disconnect and uses the frame already held in
                // runData, so it does not need the link.
                uploadSportData();
                BluetoothDeviceManager.getInstance().disconnect();
                // The heartbeat is restarted after the disconnect; onBack and onBackPressed follow
                // the same order after a release.
                BluetoothDeviceManager.getInstance().startHeartbeat();
                finish();
            }
        });
    }

    @Override
    public void uploadSportData(){

        // Both identifiers are read from the intent map before the guards, so a missing map gives
        // whatever MapUtils returns for it, not an exception here.
        String macId = MapUtils.getString(intentBean,"macId");
        String macType = MapUtils.getString(intentBean,"macType");
        // Nothing is uploaded without a frame, with a distance of zero or less, or with a total
        // time of 10 or less. The time guard also keeps the average-speed division below from
        // dividing by zero.
        if (runData == null)
            return;
        if (NumberUtils.toFloat(MapUtils.getString(runData,"distance")) <= 0)
            return;

        if (NumberUtils.toInt(MapUtils.getString(runData,"totalTime")) <= 10)
            return;

        JSONObject jObjectBle = new JSONObject();
        try {
            jObjectBle.put("message", "sportdata");
            JSONObject jObjectSport = new JSONObject();
            jObjectSport.put("speed", MapUtils.getString(runData,"speed"));
            // The average is distance divided by totalTime, times 36, truncated to int. For
            // example, distance 500 and totalTime 100 give 5 × 36 = 180.
            jObjectSport.put("avg_speed", (int) (NumberUtils.toFloat(MapUtils.getString(runData,"distance"))/NumberUtils.toInt(MapUtils.getString(runData,"totalTime")) * 36.0f));
            jObjectSport.put("incline", MapUtils.getString(runData,"incline"));
            jObjectSport.put("sport_time", MapUtils.getString(runData,"totalTime"));
            jObjectSport.put("run_distance", MapUtils.getString(runData,"distance"));
            jObjectSport.put("burn_cal", MapUtils.getString(runData,"kcal"));

            jObjectBle.put("data", jObjectSport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is the outer object, with message "sportdata" and the nested data object,
        // sent as a string; the result handler does nothing with the response.
        ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, jObjectBle.toString(),
                result -> ApiClient.getInstance().handleResult(result, response -> {}));

    }

    //点击返回按钮
    @Override
    public void onBack(){
        // While connected, the back button keeps the session running in a floating window and
        // moves the app to the background instead of finishing.
        if(connected){
            ensureFloatingAndExit();
        }else{
            // When not connected, the data is uploaded, the device released and the heartbeat
            // restarted before finishing; onBackPressed skips the upload.
            uploadSportData();
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    @Override
    protected int setContentById() {
        // Keeps the screen awake for the whole workout; it is set here because this runs before
        // the layout id is used.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_bike_run;
    }

    @Override
    protected void initView()
    {
        leftTab = (TextView) viewUtils.getView(R.id.CommonTab_Left);
        rightTab = (TextView) viewUtils.getView(R.id.CommonTab_Right);
    }

    @Override
    protected void initData()
    {
        // The manager must be stored before showBikeRun, which starts a transaction on it.
        fragmentManager = getSupportFragmentManager();
        showBikeRun();
        viewUtils.setSelected(R.id.CommonTab_Left, true);

        // Read after showBikeRun; the bike page does not need the intent data to be created.
        intentBean = (HashMap) getIntent().getSerializableExtra("intent_bean");

        // Saves the machine id and type to preferences so other screens can read which machine is
        // in use.
        PrefsHelper.getInstance(this).put("MACHINE_macId", MapUtils.getString(intentBean,"macId"));
        PrefsHelper.getInstance(this).put("MACHINE_macType", MapUtils.getString(intentBean,"macType"));

        String ads = MapUtils.getString(intentBean,"ads");


        // The loading dialog stays up until blueConnectState closes it, once the connect call that
        // follows reports success or failure.
        DialogHelper.getInstance().showLoadingDialog(this,true);

        //蓝牙连接设备
        BluetoothDeviceManager.getInstance().connect(intentBean, 1, true, TrainType.BIKE1, this,2);
    }

    @Override
    public void changeSpeed(boolean pause) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void changeIncline(boolean lock) {

    }

    @Override
    public void onClick(View v) {
        // The left tab always goes back to the bike page; the right tab reopens whichever page
        // switchFragment chose last, using tabType.
        if(v.getId() == R.id.CommonTab_Left){
            showBikeRun();
            viewUtils.setSelected(R.id.CommonTab_Left, true);
        }else if(v.getId() == R.id.CommonTab_Right){
            // Pages reopened from this tab get an empty tag or null arguments, so nothing is
            // removed and already-created pages keep their original arguments.
            if(tabType == 1){
                showRunRoom();
            }else if(tabType == 2){
                showRoomRun();
            }else if(tabType == 3){
                showRunRoomMap("");
            }else if(tabType == 4){
                showRunRoomMapMore(null);
            }else if(tabType == 0){
                showRunCheck();
            }else if(tabType == 5){
                showRealVideoCheck("");
            }else if(tabType == 6){
                showRealVideo(null);
            }else if(tabType == 7){
                showTeamWait(null);
            }else if(tabType == 8){
                showTeamRun(null);
            }
        }
    }

    //开启跑步检测
    public void showRunCheck(){
        // This is also the right tab's default page, because tabType starts at 0.
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runCheckFragment==null){
            runCheckFragment = new RunCheckFragment();
            runCheckFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, runCheckFragment, RunCheckFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(runCheckFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    /**
     * Adds a hide for every page the manager already holds under its tag, plus the matching field,
     * and clears that tab's selection. Callers then call show on their own page in the same
     * transaction and select the tab again after commit.
     */
    protected void hideFragments(String videoUrl) {
        // A null transaction means no show method has run yet, and then nothing is hidden.
        if (fragmentTransaction != null) {
            // Both checks are needed: the tag lookup finds only fragments the manager already
            // holds, and the field must be non-null for hide to have a target.
            if (fragmentManager.findFragmentByTag(BikeRunFragment.TAG)  != null && bikeRunFragment != null) {
                fragmentTransaction.hide(bikeRunFragment);
                viewUtils.setSelected(R.id.CommonTab_Left, false);
            }
            if (fragmentManager.findFragmentByTag(RoomRunFragment.TAG)  != null && roomRunFragment != null) {
                // Removing and nulling the field makes the next showRoomRun build a new page
                // instead of showing the old one.
                if(!TextUtils.isEmpty(videoUrl) && RoomRunFragment.TAG.equals(videoUrl)){
                    fragmentTransaction.remove(roomRunFragment);
                    roomRunFragment = null;
                }else{
                    fragmentTransaction.hide(roomRunFragment);
                }
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(RunRoomFragment.TAG)  != null && runRoomFragment != null) {
                fragmentTransaction.hide(runRoomFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(RunRoomMapFragment.TAG)  != null && runRoomMapFragment != null) {
                fragmentTransaction.hide(runRoomMapFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(RunRoomMapMoreFragment.TAG)  != null && runRoomMapMoreFragment != null) {
                if(!TextUtils.isEmpty(videoUrl) && RunRoomMapMoreFragment.TAG.equals(videoUrl)){
                    fragmentTransaction.remove(runRoomMapMoreFragment);
                    runRoomMapMoreFragment = null;
                }else{
                    fragmentTransaction.hide(runRoomMapMoreFragment);
                }
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(RunCheckFragment.TAG)  != null && runCheckFragment != null) {
                fragmentTransaction.hide(runCheckFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(RealVideoCheckFragment.TAG)  != null && realVideoCheckFragment != null) {
                fragmentTransaction.hide(realVideoCheckFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(RealVideoFragment.TAG)  != null && realVideoFragment != null) {
                if(!TextUtils.isEmpty(videoUrl) && RealVideoFragment.TAG.equals(videoUrl)){
                    fragmentTransaction.remove(realVideoFragment);
                    realVideoFragment = null;
                }else{
                    fragmentTransaction.hide(realVideoFragment);
                }

                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(TeamWaitFragment.TAG)  != null && teamWaitFragment != null) {
                fragmentTransaction.hide(teamWaitFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if (fragmentManager.findFragmentByTag(TeamRunFragment.TAG)  != null && teamRunFragment != null) {
                fragmentTransaction.hide(teamRunFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
        }
    }
    @Override
    public void onReset(boolean e)
    {
        // With a false flag the current data is uploaded before the reset, even when the reset is
        // then refused.
        if(!e){
            uploadSportData();
        }
        // rowing is set through switchRun; while it is true the reset is refused with a toast.
        if (rowing) {
            ToastUtils.show(ProjectContext.appContext, "正在室内跑中，不能重置");
            return;
        }

        // The reset goes to the device itself rather than to the held runData; the next frame from
        // the device replaces that data.
        BluetoothDeviceManager.getInstance().resetSingleBike(true, 0, 0);
    }

    @Override
    public void switchRun(boolean e) {
        rowing = e;
    }
    @Override
    public void closeActivity() {
        finish();
    }
    //转发消息给当前显示的地图跑步房和团队跑页面
    @Override
    protected void handleMessageType(int type , String pr)
    {
        // Messages go only to pages that exist and are visible, so a hidden room map or team run
        // page misses them.
        if(runRoomMapMoreFragment!=null && !runRoomMapMoreFragment.isHidden()) {
                runRoomMapMoreFragment.handleMessage(type, pr);
        }
        if(teamRunFragment!=null && !teamRunFragment.isHidden()) {
            teamRunFragment.handleMessage(type, pr);
        }
    }

    //室内跑的第一条消息
    @Override
    public void onFristMessage(HashMap<String, Object> data){
        if(data!=null){
            // The frame is saved for uploadSportData, then given to every page that has been
            // created, hidden or not.
            runData = data;
            if(bikeRunFragment!=null){
                bikeRunFragment.updateData(data);
            }
            if(roomRunFragment!=null){
                roomRunFragment.updateRunData(data);
            }
            if(runRoomMapMoreFragment!=null){
                runRoomMapMoreFragment.updateStatus(data);
            }
            if(realVideoFragment!=null){
                realVideoFragment.updateStats(data);
            }
            if(teamRunFragment!=null){
                teamRunFragment.updateMetrics(data);
            }
        }
    }

    //室内跑中最新的消息
    @Override
    public void onMessage(HashMap<String, Object> data){
        if(data!=null){
            runData = data;
            boolean isStop = (boolean)data.get("isStop");
            if(bikeRunFragment!=null){
                bikeRunFragment.updateData(data);
            }
            if(roomRunFragment!=null){
                roomRunFragment.updateRunData(data);
            }
            if(runRoomMapMoreFragment!=null){
                runRoomMapMoreFragment.updateStatus(data);
            }
            if(realVideoFragment!=null){
                realVideoFragment.updateStats(data);
            }
            if(teamRunFragment!=null){
                teamRunFragment.updateMetrics(data);
            }
        }
    }

    //室内跑结束
    @Override
    public void onFinish(HashMap<String, Object> runMessage){
        // The activity finishes without uploading; onDestroy still calls releaseConnection.
        finish();
    }

    //室内跑连接错误
    @Override
    public void onFail(String e) {
        Log.i("Debug-I","onFail:" + e);
    }
    @Override
    public void onEnd() {
        // Uploads first, then asks each created page to stop. The video page is stopped by passing
        // its own end view to its click handler, as if the user tapped it.
        uploadSportData();
        if(roomRunFragment!=null){
            roomRunFragment.stopIfRunning();
        }
        if(runRoomMapMoreFragment!=null){
            runRoomMapMoreFragment.stopAndFinish();
        }
        if(realVideoFragment!=null){
            realVideoFragment.onClick(realVideoFragment.viewHelper.getView(R.id.endTv));
        }
    }

    //返回键将应用移到后台
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back moves the whole task to the background, so this key event never reaches
            // onBackPressed.
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //浮窗
    @Override
    public void ensureFloatingAndExit()
    {
        // If overlay permission is granted, the floating window is shown and the app goes to the
        // background; otherwise only the permission request runs and the activity stays in front.
        if (com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().check(this))
        {
            BluetoothDeviceManager.getInstance().showFloatWindow();
            moveTaskToBack(true);
        }
        else
        {
            com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().apply(this);
        }
    }


    //返回键事件
    @Override
    public void onBackPressed()
    {
        // Same choice as onBack, except the disconnected path finishes without uploading the sport
        // data.
        if(connected){
            ensureFloatingAndExit();
        }else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy path, including finish after a failed connection and onFinish.
        releaseConnection();
    }

    public void setTabsVisible(boolean visible) {
        if(visible){
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.VISIBLE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.VISIBLE);
        }else{
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.GONE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.GONE);
        }
    }

    //切换fragment
    @Override
    public void switchFragment(String intentString, String fragmentTag , Bundle extras) {
        // Tabs are shown again on every switch and then hidden only for the two team pages.
        setTabsVisible(true);
        if(RunRoomFragment.TAG.equals(fragmentTag)){
            tabType = 1;
            showRunRoom();
        }else if(RoomRunFragment.TAG.equals(fragmentTag)){
            tabType= 2;
            showRoomRun();
        }else if(RunRoomMapFragment.TAG.equals(fragmentTag)){
            tabType = 3;
            showRunRoomMap(intentString);
        }else if(RunRoomMapMoreFragment.TAG.equals(fragmentTag)){
            tabType = 4;
            showRunRoomMapMore(extras);
        }else if(RunCheckFragment.TAG.equals(fragmentTag)){
            tabType = 0;
            showRunCheck();
        }else if(RealVideoCheckFragment.TAG.equals(fragmentTag)){
            tabType = 5;
            showRealVideoCheck(intentString);
        }else if(RealVideoFragment.TAG.equals(fragmentTag)){
            tabType = 6;
            showRealVideo(extras);
        }else if(TeamWaitFragment.TAG.equals(fragmentTag)){
            tabType = 7;
            // The team pages hide both tabs, so tabType 7 and 8 can only be reached from the right
            // tab once switchFragment shows the tabs again.
            setTabsVisible(false);
            showTeamWait(extras);
        }else if(TeamRunFragment.TAG.equals(fragmentTag)){
            tabType = 8;
            setTabsVisible(false);
            showTeamRun(extras);
        }
    }

    //在UI线程刷新当前显示的地图跑步房或团队等待页面
    @Override
    protected void refreshCurrentFragment(){
        // Only visible pages act. Each call is posted to the UI thread so this method can be
        // called from a background thread.
        if(runRoomMapFragment!=null && !runRoomMapFragment.isHidden()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runRoomMapFragment.openMoreFragment();
                }
            });
        }

        if(teamWaitFragment!=null && !teamWaitFragment.isHidden()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    teamWaitFragment.enterRunRoom();
                }
            });
        }
    }
}

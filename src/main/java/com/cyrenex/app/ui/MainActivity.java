/*
 * initData waits for the stored NOT_FIRST flag or the user's agreement before starting the SDKs
 * and calling enter(). enter() returns early without a login. Otherwise it starts IM, services and
 * location, and shows the first tab. Tab pages are built by reflection from class names, cached in
 * pages, and hidden or shown in one fragment container. currentTab stays -1 until enter() shows a
 * tab, so new intents, resumes, IM updates and activity results do nothing until then.
 */
package com.cyrenex.app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import app.im.notify.NotificationHelper;
import app.util.CommonUtils;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.service.HeartService;
import com.alnolin.commonbase.service.IniIntentService;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.tlive.im.util.TimUtils;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.cyrenex.app.AppContext;
import com.cyrenex.app.R;
import com.cyrenex.app.protocol.ProtocolDialog;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;

/**
 * The launcher and the main screen. On the first start it asks for the agreement (ProtocolDialog)
 * before the SDKs start; without a login it hands over to the login screen; with one it logs in to
 * IM, loads the start-up data and shows the tab pages. It stays under every other screen.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * The tab pages by class name, in bar order; each is made the first time its tab is chosen.
     */
    private static final String[] TAB_PAGES = {
            "com.alnolin.live.fragment.HomeFragment",
            "com.alnolin.train.fragment.TrainsFragment",
            "com.alnolin.cricle.fragment.GroupFragment",
            "com.cyrenex.app.ui.fragment.ShopFragment",
            "com.alnolin.mine.ui.fragment.MineFragment"};
    /**
     * TAB_IDS[i] pairs with TAB_PAGES[i] and pages[i], so the two arrays must keep the same length
     * and order.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_train, R.id.tab_cricle, R.id.tab_shop, R.id.tab_mine};

    /**
     * Both codes fit in the low 16 bits, which support FragmentActivity requires and
     * onActivityResult tests for.
     */
    private static final int REQUEST_LOCATION = 0x121;
    private static final int REQUEST_SCAN = 0x122;
    /**
     * Milliseconds between location updates.
     */
    private static final long LOCATION_INTERVAL = 5000;

    /**
     * Null until a tab is first chosen, or when its class could not be created.
     */
    private final Fragment[] pages = new Fragment[TAB_PAGES.length];
    /**
     * -1 means no tab has been shown yet, that is, no agreement or no login.
     */
    private int currentTab = -1;
    private ProtocolDialog protocolDialog;
    private AMapLocationClient locationClient;

    @Override
    protected int setContentById() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        for (int id : TAB_IDS) {
            viewUtils.setOnClickListener(id, this);
        }
    }

    @Override
    protected void initData() {
        // The flag is written only after an agreement, so a decline shows the dialog again on the
        // next start.
        if (ProjectContext.preferences.getBoolean("NOT_FIRST")) {
            AppContext.instance2.initSdk();
            enter();
        } else {
            // first start: nothing starts before the user agrees
            protocolDialog = new ProtocolDialog(this, agree -> {
                // The dialog is closed before either branch; declining ends the activity without
                // starting any SDK.
                protocolDialog.dismiss();
                if (agree) {
                    ProjectContext.preferences.putBoolean("NOT_FIRST", true);
                    AppContext.instance2.initSdk();
                    enter();
                } else {
                    finish();
                }
            });
            protocolDialog.show();
        }
    }

    /**
     * After the agreement: the login gate, then the signed-in start.
     */
    private void enter() {
        // When this returns false nothing below runs, so tabs, services and location stay off and
        // currentTab stays -1.
        if (!LoginManager.getInstance().checkLogin(this)) {
            return;
        }
        // The stored "USER_SING" preference is passed on unchanged.
        TimUtils.getInstance().navToHome(LoginManager.getInstance().getPref("USER_SING"), BaseContext.instance, 0);
        BaseContext.instance.loadStartupData();
        // message notifications start with the helper's instance
        NotificationHelper.getInstance();
        startService(new Intent(this, HeartService.class));
        IniIntentService.start(this);

        viewUtils.setVisible(R.id.main_welcome, false);
        viewUtils.setVisible(R.id.main_tabs, true);
        // Showing the first tab sets currentTab, which turns on the badge updates and intent
        // handling in the other callbacks.
        showTab(0);
        showUnread();
        // When the call returns false, location starts later from onRequestPermissionsResult once
        // REQUEST_LOCATION is granted.
        if (CommonUtils.requestPermissionsIfNeeded(this, REQUEST_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocation();
        }
        // Handles a launch from a notification tap, which otherwise only onNewIntent would see.
        openMessages(getIntent());
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Choosing the current tab again does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0 && pages[currentTab] != null) {
            transaction.hide(pages[currentTab]);
        }
        if (pages[index] == null) {
            // After a recreation the fragment manager may already hold the page under its
            // class-name tag; reusing it avoids a duplicate.
            pages[index] = manager.findFragmentByTag(TAB_PAGES[index]);
        }
        if (pages[index] == null) {
            // If the class cannot be created, nothing is added, but the tab still becomes current
            // and selected.
            pages[index] = createPage(TAB_PAGES[index]);
            if (pages[index] != null) {
                transaction.add(R.id.main_content, pages[index], TAB_PAGES[index]);
            }
        } else {
            transaction.show(pages[index]);
        }
        // Allows a switch after the state is saved without throwing; such a change may be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            viewUtils.setSelected(TAB_IDS[i], i == index);
        }
        currentTab = index;
    }

    private Fragment createPage(String name) {
        try {
            // Needs a public no-argument constructor; any failure, including a missing class, is
            // logged and yields null.
            return (Fragment) Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.w(TAG, "tab page not available: " + name, e);
            return null;
        }
    }

    /**
     * The unread-message count on the mine tab.
     */
    private void showUnread() {
        long unread = TimUtils.getInstance().getUnreadNum();
        // For example, 150 shows "99+" and 7 shows "7"; at 0 the badge is hidden.
        viewUtils.setText(R.id.main_badge, unread > 99 ? "99+" : String.valueOf(unread));
        viewUtils.setVisible(R.id.main_badge, unread > 0);
    }

    /**
     * A tap on an offline-push notification starts the app with "intent_int" 1: open the messages.
     */
    private void openMessages(Intent intent) {
        if (intent != null && intent.getIntExtra("intent_int", 0) == 1) {
            // Removing the extra stops the same intent, kept by setIntent, from opening the
            // messages a second time.
            intent.removeExtra("intent_int");
            Class cls = getClass("com.alnolin.mine.ui.activity.MessageActivity");
            if (cls != null) {
                startActivity(new Intent(this, cls));
            }
        }
    }

    /**
     * The shop page starts its file chooser through this activity, so the pick comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a support Fragment carry its index in the upper 16 bits and are
        // routed by super. Only plain activity codes, such as 0x121, are forwarded to the current
        // page.
        if ((requestCode & 0xffff0000) == 0 && currentTab >= 0 && pages[currentTab] != null) {
            pages[currentTab].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest intent.
        setIntent(intent);
        // Before the tabs are shown, enter() reads the intent itself through getIntent().
        if (currentTab >= 0) {
            openMessages(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge when returning from other screens.
        if (currentTab >= 0) {
            showUnread();
        }
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        // Recounts unread messages when the IM update task result arrives.
        if ("updata_IM_message".equals(result.getTaskId()) && currentTab >= 0) {
            showUnread();
        }
    }

    /**
     * Asked by a page (TrainFragment's "add equipment"): scan an equipment QR code.
     */
    @Override
    public void notifyActivity() {
        // Scanning needs the camera plus both location permissions; a denial is answered in
        // onRequestPermissionsResult.
        if (CommonUtils.requestPermissionsIfNeeded(this, REQUEST_SCAN, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            openScanner();
        }
    }

    private void openScanner() {
        Class cls = getClass("com.alnolin.train.activity.QRCodeScanActivity");
        if (cls != null) {
            startActivity(new Intent(this, cls));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == REQUEST_SCAN) {
            if (granted) {
                openScanner();
            } else {
                toast(R.string.main_scan_permission);
            }
        } else if (requestCode == REQUEST_LOCATION && granted) {
            startLocation();
        }
    }

    /**
     * Keeps BaseContext.location current for the map pages and tells them with "locationResult".
     */
    private void startLocation() {
        // Only one client is ever started; later calls do nothing.
        if (locationClient != null) {
            return;
        }
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(location -> {
            // Error code 0 is a successful fix; other codes leave the last good location in place.
            if (location != null && location.getErrorCode() == 0) {
                BaseContext.instance.location = location;
                ApiResult result = new ApiResult();
                result.setTaskId("locationResult");
                BaseContext.instance.post(result);
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(LOCATION_INTERVAL);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Updates are stopped before the client is destroyed, and both steps run before
        // super.onDestroy.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}

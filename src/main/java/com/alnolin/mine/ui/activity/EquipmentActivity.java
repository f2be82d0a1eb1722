/*
 * Shows the signed-in user's devices in a paged list and opens a QR scanner to add one. initData
 * configures the list request and binds it to the list view found in initView. The list reloads
 * whenever a result with task id updata_user_device reaches onDateReceiver. Tapping the add row
 * first checks the camera permission. Without it, a dialog explains the need and, on confirm,
 * requests camera and fine location, plus the Bluetooth permissions on Android 12 and later.
 */
package com.alnolin.mine.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.DeviceAdapter;
import com.ralrolor.projectframe.base.model.ApiResult;

/**
 * @description 我的设备
 */
public class EquipmentActivity extends BaseActivity {

    private CommonNavBar navBar;
    private UniversalListView listView;
    private UniversalListParams listRequest;

    @Override
    protected void initData() {
        // Paging uses the page parameter, and items are taken from the equipments key of each
        // response; auto refresh is off.
        listRequest = new UniversalListParams();
        listRequest.setTag("EquipmentActivity");
        listRequest.setPageable(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new CharSequence[]{"equipments"});
        listRequest.setParams(ApiClient.getInstance().createTenParams());
        listRequest.setUrl("https://api.fitness.example/app/user/myEquipments");
        listRequest.setAutoRefresh(false);
        listView.setup(listRequest, new DeviceAdapter(this), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addLayout) {
            // Only the camera permission is checked, so with camera granted the scanner opens
            // whatever the location or Bluetooth state.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String tip = "";
                // The Bluetooth runtime permissions exist from Android 12 (API 31), so only there
                // does the explanation mention Bluetooth.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    tip = "应用需要请求相机、位置及蓝牙权限，调用相机进行扫描二维码，并搜索附近蓝牙设备，用于获取蓝牙设备实时运动数据";
                } else {
                    tip = "应用需要请求相机、位置权限，调用相机进行扫描二维码，并搜索附近蓝牙设备，用于获取蓝牙设备实时运动数据";
                }

                DialogHelper.getInstance().showMessageDialog(this, tip, "取消", "确定", new DialogHelper.DialogListener() {
                    @Override
                    public void onButtonClick(DialogHelper.ButtonAction action) {
                        if (action == DialogHelper.ButtonAction.RIGHT) {
                            DialogHelper.getInstance().dismissDialog();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                CommonUtils.requestPermissionsIfNeeded(EquipmentActivity.this, 100, Manifest.permission.BLUETOOTH_SCAN,
                                        Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                                        Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION);
                            } else {
                                CommonUtils.requestPermissionsIfNeeded(EquipmentActivity.this, 100, Manifest.permission.CAMERA,
                                        Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                        } else if (action == DialogHelper.ButtonAction.LEFT) {

                        }
                    }
                });
                // The scanner is not opened on this path; once permissions are granted, the user
                // must tap the add row again.
                return;
            } else {
                try {
                    // The scanner activity is looked up by class name at run time, so this module
                    // needs no compile-time reference to the class that holds it.
                    startActivity(new Intent(this, Class.forName("com.alnolin.train.activity.QRCodeScanActivity")));
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
        }
    }


    @Override
    public void onDateReceiver(ApiResult result) {
        // Any other task id is ignored here and only passed on to the base class.
        if ("updata_user_device".equals(result.getTaskId())) {
            listView.reload();
        }
        super.onDateReceiver(result);
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.EquipmentActivity_text1));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.hideLine();
        navBar.setOnNavBarClick(null);

        listView = viewUtils.getView(R.id.recycleView);

        // The header layout is inflated without a parent and added above the device rows.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_equipment_head, null);
        listView.getListView().addHeaderView(v);
    }


    @Override
    protected int setContentById() {
        return R.layout.activity_equipment;
    }
}

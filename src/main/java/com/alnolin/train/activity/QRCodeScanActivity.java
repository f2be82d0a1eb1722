/*
 * Scans QR codes with the camera and, based on the decoded text, connects to fitness equipment
 * over Bluetooth, authorizes a device, joins a chat group or opens a live broadcast. The scanner
 * view is built in initView, started in onResume and stopped in onPause, and each decoded code
 * reaches handleResult, which must call resumeCameraPreview (directly or through
 * resumeScanDelayed) before another code is delivered. Equipment codes usually flow handleResult →
 * parseDeviceCode → connectDevice → navigateByPanelType, with intentParams, panelType and response
 * carrying state between those steps. When Bluetooth is off, the enable request returns through
 * onActivityResult, which continues with navigateByPanelType, and wearable connections finish in
 * onDateReceiver.
 */
package com.alnolin.train.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.alnolin.tlive.activity.ForeshowLiveActivity;
import com.alnolin.tlive.play.TCLivePlayerActivity;
import com.alnolin.train.R;
import com.alnolin.train.tvdevice.BleDeviceDialog;
import com.tencent.imsdk.TIMConversationType;
import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import app.util.CommonUtils;

import java.util.HashMap;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;

/**
 * Implementing ResultHandler lets the scanner view hand each decoded code to handleResult once
 * this activity is registered in onResume or onCancel.
 */
public class QRCodeScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scanner;
    /**
     * Device parameters (macType, macId, ads, deviceId, panelNum and server extras) built from a
     * scan or a chosen device and passed on as the "intent_bean" extra; each path that fills it
     * first replaces it with a new map, so keys from an earlier scan are not carried over.
     */
    private HashMap<String, Object> intentParams;
    /**
     * Panel number from the getPanelNum reply, or set directly for JWHB codes; navigateByPanelType
     * compares it with the TrainType values.
     */
    private String panelType;
    /**
     * Last successful getPanelNum reply; navigateByPanelType reads the RUN2 and POWER extras from
     * its result map.
     */
    private ApiResult response;
    /**
     * These eight URLs are matched by exact string equality in handleResult, so http and https
     * forms are both listed; any extra text after them sends the code to the prefix checks
     * instead.
     */
    private String qrScanUrlHttp = "http://api.fitapp.example/fitapp/equ/qrscan/MBH";
    private String qrScanUrlPartnerHttp = "http://api.sportapp.example/fitapp/equ/qrscan/MBH";
    private String jwScanUrlMbhHttp = "http://api.fitapp.example/fitapp/equ/jwscan/MBH";
    private String jwScanUrlJwHttp = "http://api.fitapp.example/fitapp/equ/jwscan/JW";

    private String qrScanUrlHttps = "https://api.fitapp.example/fitapp/equ/qrscan/MBH";
    private String qrScanUrlPartnerHttps = "https://api.sportapp.example/fitapp/equ/qrscan/MBH";
    private String jwScanUrlMbhHttps = "https://api.fitapp.example/fitapp/equ/jwscan/MBH";
    private String jwScanUrlJwHttps = "https://api.fitapp.example/fitapp/equ/jwscan/JW";
    /**
     * Bluetooth device picker, created anew for each fixed-URL or ZTsmartBoat scan.
     */
    private BleDeviceDialog deviceDialog;


    /**
     * Shown when the GPS provider is off on API 23+; the right button opens the system location
     * settings, and returning from there runs onResume, which restarts the camera.
     */
    private void showLocationSettingsDialog() {
        DialogHelper.getInstance().showMessageDialog(this, "Android 6.0以上的系统需要授予对设备位置的访问才能扫描蓝牙设备", "取消",
                "开启", new DialogHelper.DialogListener() {
                    @Override
                    public void onButtonClick(DialogHelper.ButtonAction buttonAction) {
                        if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }
                });
    }

    /**
     * Resumes scanning after 2 s, once the current result has been handled.
     */
    private void resumeScanDelayed() {
        // resumeCameraPreview re-registers this activity as the handler and restarts the preview,
        // so the next code can be decoded 2000 ms after this call.
        new Handler().postDelayed(() -> scanner.resumeCameraPreview(QRCodeScanActivity.this), 2000);
    }

    /**
     * Acts only when the camera permission is missing; if it is already granted no dialog appears,
     * even when location or Bluetooth permissions are not.
     */
    @Override
    protected void initData() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            DialogHelper.getInstance().showMessageDialog(this, "应用需要请求相机、位置、蓝牙权限，通过扫描二维码连接附近外设的蓝牙", "取消", "确定", new DialogHelper.DialogListener() {
                @Override
                public void onButtonClick(DialogHelper.ButtonAction buttonAction) {
                    if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                        // From API 31 the Bluetooth scan, advertise and connect permissions are
                        // runtime permissions and are requested together with camera and location;
                        // below that only camera and fine location are requested. The result
                        // arrives in onRequestPermissionsResult under request code 4371.
                        if (Build.VERSION.SDK_INT >= 31) {
                            CommonUtils.requestPermissionsIfNeeded(QRCodeScanActivity.this, 4371,Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION);
                        }else {
                            CommonUtils.requestPermissionsIfNeeded(QRCodeScanActivity.this, 4371,Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                    } else if (buttonAction == DialogHelper.ButtonAction.LEFT) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Finds QRCode_NavBar and QRCode_FL in the layout from setContentById, sets up the navigation
     * bar and places a new scanner view inside the container.
     */
    @Override
    protected void initView() {
        //导航栏的设置
        CommonNavBar commonNavBar = (CommonNavBar) viewUtils.findView(R.id.QRCode_NavBar);
        commonNavBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        commonNavBar.setTitle("扫一扫");

        RelativeLayout relativeLayout = (RelativeLayout) viewUtils.findView(R.id.QRCode_FL);
        // Overriding createViewFinderView makes the library draw ScanViewFinder instead of its
        // default frame.
        scanner = new ZXingScannerView(QRCodeScanActivity.this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new ScanViewFinder(context);
            }
        };
        // Autofocus and the moving laser line are turned on before the view is attached; the
        // camera itself starts only in onResume.
        scanner.setAutoFocus(true);
        scanner.setLaserEnabled(true);
        relativeLayout.addView(scanner);
    }

    /**
     * Square viewfinder whose border takes the color_01 resource.
     */
    private class ScanViewFinder extends ViewFinderView {
        public ScanViewFinder(Context context) {
            super(context);
            this.setBorderColor(QRCodeScanActivity.this.getResources().getColor(R.color.color_01));
            this.setSquareViewFinder(true);
        }
    }

    /**
     * The returned layout has to contain the QRCode_NavBar and QRCode_FL views that initView looks
     * up.
     */
    @Override
    protected int setContentById() {
        return R.layout.activity_qrcode_scan;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Request code 0x1001 is used by every Bluetooth enable request in this class. On RESULT_OK
     * navigation continues with whatever panelType holds; a null or unmatched panelType makes
     * navigateByPanelType do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x1001) {
            if (resultCode == Activity.RESULT_OK) {
                navigateByPanelType();
            } else {
                Toast.makeText(this, "蓝牙未启用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles GATT events posted by task id after a wearable connection was started with
     * scanAndConnect; both branches close the loading indicator shown before that call.
     */
    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(result.getTaskId())) {
            closeLoding();
            // Any open WearFitHomeActivity is finished first, so the one started next is a fresh
            // instance.
            AppManager.getInstance().finishActivity(WearFitHomeActivity.class);
            startActivity(new Intent(this, WearFitHomeActivity.class));
            finish();
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(result.getTaskId())) {
            ToastUtils.showToast(ProjectContext.appContext, "连接失败");
            closeLoding();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanner.resumeCameraPreview(QRCodeScanActivity.this);
                }
            }, 2000);

        }
    }

    /**
     * Stopping the camera here and starting it in onResume keeps the camera released while the
     * screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    /**
     * For request 4371 each denied entry calls finish, so a single denial closes the screen; an
     * empty grantResults (request cancelled) leaves it open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (4371 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    finish();
                }
            }
        }
    }

    /**
     * The handler is set before the camera starts so the first decoded code reaches handleResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    /**
     * 链接设备
     */
    public void connectDevice() {
        // Reads macType and macId from intentParams, so parseDeviceCode or the ZTsmartBoat picker
        // must have filled the map first.
        showLoding();
        final String macType = MapUtils.getString(intentParams, "macType");
        final String macId = MapUtils.getString(intentParams, "macId");
        // The connect request's reply is ignored; getPanelNum is sent 1000 ms later whether or not
        // this request has answered.
        ApiClient.getInstance().bluetoothConnect("bluetoothConnect", macId, 1, reply -> {
        });
        new Handler().postDelayed(() -> {
            ApiClient.getInstance().getPanelNum("getPanelNum", macType, macId, reply -> {
                ApiClient.getInstance().checkResult(reply, code -> {
                    closeLoding();
                    if (code != ResultCode.SUCCESS) {
                        ToastUtils.showError(code);
                        return;
                    }
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // response and panelType are stored before the Bluetooth checks, so when the
                    // user enables Bluetooth, onActivityResult can call navigateByPanelType with
                    // them.
                    response = reply;
                    panelType = MapUtils.getString(reply.getResultMap(), "panelNum");
                    if (bluetoothAdapter == null) {
                        ToastUtils.showToast(ProjectContext.appContext, "该设备不支持蓝牙");
                        return;
                    }
                    //检查设备上是否支持蓝牙,如果不支持显示消息提示
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtils.showToast(ProjectContext.appContext, "该设备不支持蓝牙");
                    } else {
                        if (!bluetoothAdapter.isEnabled()) {//未开启蓝牙，进行调起
                            // The answer to this request arrives in onActivityResult under 0x1001,
                            // which continues with navigateByPanelType.
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0x1001);
                        } else {
                            navigateByPanelType();
                        }
                    }
                });

            });
        }, 1000);

    }

    /**
     * Chooses the training screen from panelType. Every branch except WEAR_FIT stops the
     * BluetoothDeviceManager heartbeat, releases it, starts the target with intentParams as
     * "intent_bean" and finishes this screen; when no branch matches, nothing happens.
     */
    public void navigateByPanelType() {
        if (TrainType.RUN.getType().equals(panelType)) {
            // deviceId is present after a code with modul "01" (even as "") or when the JSON code
            // supplied it, so such RUN codes go to RunActivity with RUN1; others go to
            // TrainRunActivity.
            if (intentParams.containsKey("deviceId")) {
                intentParams.put("panelNum", TrainType.RUN1.getType());
                // setType2 changes the shared TrainType.RUN1 value, which other screens reading
                // RUN1 will see.
                TrainType.RUN1.setType2("01");
                BluetoothDeviceManager.getInstance().stopHeartbeat();
                BluetoothDeviceManager.getInstance().release();
                startActivity(new Intent(QRCodeScanActivity.this, RunActivity.class).putExtra("intent_bean", intentParams));
                finish();
            } else {
                intentParams.put("panelNum", TrainType.RUN.getType());
                BluetoothDeviceManager.getInstance().stopHeartbeat();
                BluetoothDeviceManager.getInstance().release();
                startActivity(new Intent(QRCodeScanActivity.this, TrainRunActivity.class).putExtra("intent_bean", intentParams));
                finish();
            }
        } else if (TrainType.RUN2.getType().equals(panelType)) {
            intentParams.put("panelNum", TrainType.RUN2.getType());
            // RUN2 and POWER copy extra values from the stored getPanelNum reply into
            // intentParams.
            intentParams.put("circle_distance", MapUtils.getString(response.getResultMap(), "circle_distance"));
            intentParams.put("circle_calorie", MapUtils.getString(response.getResultMap(), "circle_calorie"));
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            Intent run2 = new Intent(QRCodeScanActivity.this, TrainRun2Activity.class);
            run2.putExtra("intent_bean", intentParams);
            startActivity(run2);
            finish();
        } else if (TrainType.POWER.getType().equals(panelType)) {
            intentParams.put("panelNum", TrainType.POWER.getType());
            intentParams.put("unit_weight", MapUtils.getString(response.getResultMap(), "unit_weight"));
            intentParams.put("unit_calorie", MapUtils.getString(response.getResultMap(), "unit_calorie"));
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            Intent action = new Intent(QRCodeScanActivity.this, TrainPowerActivity.class);
            action.putExtra("intent_bean", intentParams);
            startActivity(action);
            finish();
        } else if (TrainType.WEAR_FIT.getType().equals(panelType)) {//可穿戴设备
            // Wearables connect using the "ads" address, with no screen change here; the result
            // comes back through onDateReceiver.
            String macId = MapUtils.getString(intentParams, "ads");
            Log.i("Debug-I", "macId   " + macId);
            showLoding();
            BleManager.getInstance().scanAndConnect(false, macId);
        } else if (TrainType.BIKE.getType().equals(panelType)) {
            // BIKE and CIRCLE send the RUN panel number, while BIKE1 leaves whatever panelNum
            // intentParams already holds.
            intentParams.put("panelNum", TrainType.RUN.getType());
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            startActivity(new Intent(QRCodeScanActivity.this, TrainRunActivity.class).putExtra("intent_bean", intentParams));
            finish();
        }else if (TrainType.BIKE1.getType().equals(panelType)) {
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            startActivity(new Intent(QRCodeScanActivity.this, RunBikeActivity.class).putExtra("intent_bean", intentParams));
            finish();
        } else if (TrainType.ROWING2.getType().equals(panelType)) {
            intentParams.put("panelNum", TrainType.ROWING2.getType());
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            startActivity(new Intent(QRCodeScanActivity.this, RowingActivity2.class).putExtra("intent_bean", intentParams));
            finish();
        } else if (TrainType.ROWING.getType().equals(panelType)) {
            intentParams.put("panelNum", TrainType.ROWING.getType());
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            startActivity(new Intent(QRCodeScanActivity.this, RowingActivity.class).putExtra("intent_bean", intentParams));
            finish();
        }else if (TrainType.CIRCLE.getType().equals(panelType)) {
            intentParams.put("panelNum", TrainType.RUN.getType());
            BluetoothDeviceManager.getInstance().stopHeartbeat();
            BluetoothDeviceManager.getInstance().release();
            startActivity(new Intent(QRCodeScanActivity.this, RunCircleActivity.class).putExtra("intent_bean", intentParams));
            finish();
        }
    }

    /**
     * Checks are ordered: empty text, the fixed URLs, device authorization, host prefixes, the
     * bare wx URL, JWHB, chatroom, live, ZTsmartBoat, then anything else as unrecognized. Paths
     * ending in an unrecognized code resume scanning after 2000 ms.
     */
    @Override
    public void handleResult(Result result) {
        if (!NumberUtils.isEmpty(result.getText())) {
            Log.i("Debug-I", "扫描的信息是:" + result.getText());
            // Only an exact match opens the Bluetooth picker; a URL with extra text after it, for
            // example ".../qrscan/MBH/…", falls to the host prefix checks below.
            if (result.getText().equals(qrScanUrlHttp) || result.getText().equals(qrScanUrlPartnerHttp) || result.getText().equals(jwScanUrlMbhHttp) || result.getText().equals(jwScanUrlJwHttp)
                    || result.getText().equals(qrScanUrlHttps) || result.getText().equals(qrScanUrlPartnerHttps) || result.getText().equals(jwScanUrlMbhHttps) || result.getText().equals(jwScanUrlJwHttps)) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // On API 23+ the GPS provider must be on before Bluetooth scanning, matching the
                // dialog's message; each Bluetooth path repeats this check and returns early when
                // it fails.
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!gps) {
                        showLocationSettingsDialog();
                        return;
                    }
                }

                // A null default adapter means the device has no Bluetooth; BLE support is checked
                // separately below.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    ToastUtils.showToast(ProjectContext.appContext, "该设备不支持蓝牙");
                    return;
                }
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    ToastUtils.showToast(ProjectContext.appContext, "该设备不支持蓝牙");
                } else {
                    // With Bluetooth off, the enable request's result leads to navigateByPanelType
                    // rather than reopening the picker.
                    if (bluetoothAdapter.isEnabled()) {
                        deviceDialog = new BleDeviceDialog(QRCodeScanActivity.this,R.style.BaseDialog);
                        deviceDialog.setListener(new BleDeviceDialog.BleDeviceListener() {
                            @Override
                            public void onDeviceMatched(String deviceName, final String deviceAddress) {}
                            @Override
                            public void onDeviceChosen(String deviceName, String deviceAddress) {
                                // A ZTsmartBoat device is connected by its address as both macId
                                // and ads; any other name is treated as a device code, and names
                                // under 11 characters are ignored so the index ranges in
                                // parseDeviceCode stay valid.
                                if ("ZTsmartBoat".equals(deviceName)) {
                                    intentParams = new HashMap<>();
                                    intentParams.put("macType", "ZTsmartBoat");
                                    intentParams.put("macId", deviceAddress);
                                    intentParams.put("ads", deviceAddress);
                                    connectDevice();
                                } else {
                                    Log.e("Debug-E","******222："+"name: "+deviceName.length() + " | address: " + deviceAddress);
                                    if(deviceName.length()<11){
                                        return;
                                    }
                                    parseDeviceCode(deviceName);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the picker registers this activity again and restarts
                                // the camera so scanning continues.
                                scanner.setResultHandler(QRCodeScanActivity.this);
                                scanner.startCamera();
                            }
                        });
                        // Scanning starts before the dialog is shown, so matches can arrive while
                        // it opens.
                        deviceDialog.scanDevices(true);
                        deviceDialog.show();

                    } else {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0x1001);
                    }
                }
            } else {
                // The auth code is everything after the first '=', e.g. "...wx?qrcode_id=abc"
                // gives "abc"; text after any later '=' is kept as part of it.
                if (result.getText().contains("fitapp.example/fitapp/wx") && result.getText().contains("qrcode_id")) {
                    showLoding();
                    String authCode = result.getText().substring(result.getText().indexOf("=") + 1, result.getText().length());
                    ApiClient.getInstance().authEquipment("getCalorielist", authCode, reply -> {
                        ApiClient.getInstance().checkResult(reply, code -> {
                            closeLoding();
                            if (code == ResultCode.SUCCESS) {
                                ToastUtils.showToast(ProjectContext.appContext, "添加设备成功");
                                ApiResult apiResult = new ApiResult();
                                apiResult.setTaskId("updata_user_device");
                                // On success an ApiResult tagged "updata_user_device" is posted
                                // through BaseContext.instance before this screen closes.
                                BaseContext.instance.post(apiResult);
                                finish();
                            } else {
                                ToastUtils.showError(code);
                            }
                        });
                    });
                    // Returning here keeps the host prefix checks from also handling a URL that
                    // contains the wx path.
                    return;
                }

                // The http and https forms of both hosts are accepted; within them the "##J_W**="
                // marker is checked first, then "MBH", then "JW".
                if (result.getText().startsWith("https://api.fitapp.example") || result.getText().startsWith("http://api.fitapp.example")||
                        result.getText().startsWith("https://api.sportapp.example") || result.getText().startsWith("http://api.sportapp.example")) {
                    if (result.getText().contains("##J_W**=")) {
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (!gps) {
                                showLocationSettingsDialog();
                                return;
                            }
                        }

                        //带##J_W**=参数的二维码
                        String data = result.getText().substring(result.getText().indexOf("=") + 1, result.getText().length());
                        Log.i("Debug-I", "msg:" + data);
                        try {
                            intentParams = MapUtils.jsonToMap(data);
                            connectDevice();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (result.getText().contains("MBH")) {
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (!gps) {
                                showLocationSettingsDialog();
                                return;
                            }
                        }
                        //不带##J_W**=参数的二维码

                        String data = result.getText().substring(result.getText().lastIndexOf("/") + 1, result.getText().length());
                        data = data.replace(" ", "");
                        if (data.length() > 10) {
                            parseDeviceCode(data);
                        } else {
                            ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                            resumeScanDelayed();
                        }

                    } else {
                        // URLs containing "JW" use the same last-segment rule as the MBH branch.
                        if (result.getText().contains("JW")) {
                            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= 23) {
                                boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                if (!gps) {
                                    showLocationSettingsDialog();
                                    return;
                                }
                            }
                            String data = result.getText().substring(result.getText().lastIndexOf("/") + 1, result.getText().length());
                            data = data.replace(" ", "");
                            if (data.length() > 10) {
                                parseDeviceCode(data);
                            } else {
                                ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                                resumeScanDelayed();
                            }
                        } else {
                            ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                            resumeScanDelayed();
                        }
                    }
                } else if (result.getText().equals("https://wx.fitapp.example/fitapp/wx")
                        || result.getText().equals("http://wx.fitapp.example/fitapp/wx")) {
                    // The bare wx URL only shows a "device not connected to network" message;
                    // scanning is not resumed here.
                    ToastUtils.showToast(ProjectContext.appContext, "设备未连接网络");
                } else if (result.getText().startsWith("JWHB")) {
                    // JWHB codes set panelType to "101" directly, with no server lookup, before
                    // the location check.
                    intentParams = new HashMap<>();
                    panelType = "101";

                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!gps) {
                            showLocationSettingsDialog();
                            return;
                        }
                    }

                    // replace removes every "JWHB" occurrence; exactly 12 characters must remain
                    // to form a MAC address.
                    String macIds = result.getText().replace("JWHB", "");
                    if (macIds.length() != 12) {
                        Log.i("Debug-I", "macIds:" + macIds.length());
                        ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                        resumeScanDelayed();
                        return;
                    }

                    // 每两位插入一个冒号，拼成 MAC 地址
                    StringBuffer sb = new StringBuffer();
                    // For "AABBCCDDEEFF": each pass appends two characters and a colon while end <
                    // 12; at start 10, end is 12, so "FF" is appended without a colon and the loop
                    // ends, giving "AA:BB:CC:DD:EE:FF".
                    int start = 0, end = 0;
                    while (end < macIds.length()) {
                        end = start + 2;
                        if (end < macIds.length()) {
                            sb.append(macIds.substring(start, end));
                            sb.append(":");
                            start = end;
                        } else {
                            sb.append(macIds.substring(start, macIds.length()));
                        }
                    }
                    intentParams.put("ads", sb.toString());
                    showLoding();
                    // The wearable connection starts directly from the address; onDateReceiver
                    // handles the result.
                    BleManager.getInstance().scanAndConnect(false, sb.toString());
                }else if(result.getText().startsWith("https://wx.fitapp.example/#/circle/chatroom/")){
                    Log.i("Debug-I","result:  "+ result.getText());
                    String groupId = "";
                    if (result.getText().contains("?fuid=")){
                         groupId = result.getText().substring(result.getText().indexOf("chatroom/") + 9 , result.getText().indexOf("?"));
                    }else {
                         groupId = result.getText().substring(result.getText().indexOf("chatroom/") + 9);
                    }
                    Log.i("Debug-I","groupId:  "+ groupId);

                    Intent intent = null;
                    try {
                        // AddGroupActivity is loaded by name; if the class is not found the
                        // exception is printed and this screen stays open.
                        intent = new Intent(QRCodeScanActivity.this, Class.forName("com.alnolin.cricle.activity.AddGroupActivity"));
                        intent.putExtra("intent_int", groupId);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }else if(result.getText().startsWith("https://wx.fitapp.example/#/live/")){
                    Log.i("Debug-I","result:  "+ result.getText());
                    // The stream id runs from just after "/#/live/" (8 characters) up to '?' when
                    // "?fuid=" is present, otherwise to the end.
                    String stream_id ="";
                    if (result.getText().contains("?fuid=")){
                        stream_id = result.getText().substring(result.getText().indexOf("/#/live/") + 8 , result.getText().indexOf("?"));
                    }else {
                        stream_id = result.getText().substring(result.getText().indexOf("/#/live/") + 8);
                    }
                    Log.i("Debug-I","stream_id:  "+ stream_id);
                    showLoding();
                    ApiClient.getInstance().getBroadcastDetail("broadcastDetail", stream_id, reply -> {
                        ApiClient.getInstance().checkResult(reply, code -> {
                            closeLoding();
                            if (code == ResultCode.SUCCESS) {
                                Intent intent = null;
                                HashMap<String, Object> data = reply.getResultMap();
                                // Status "1" or "4" with a chat_group_id goes to the chat:
                                // AddGroupActivity when ismember is "0", the group chat otherwise.
                                // Without a group, "1" opens the live player with flv_url and "4"
                                // opens playback_url in the browser.
                                if ("1".equals(MapUtils.getString(data, "status")) || "4".equals(MapUtils.getString(data, "status"))){
                                    if (!TextUtils.isEmpty(MapUtils.getString(data, "chat_group_id"))){//跳转到IM
                                        if ("0".equals(MapUtils.getString(data, "ismember"))){
                                            try {
                                                Intent intentGroup = new Intent(QRCodeScanActivity.this, Class.forName("com.alnolin.cricle.activity.AddGroupActivity"));
                                                intentGroup.putExtra("intent_string", MapUtils.getString(data, "chat_group_id"));
                                                startActivity(intentGroup);
                                            } catch (ClassNotFoundException ex) {
                                                ex.printStackTrace();
                                            }
                                        }else {
                                            ChatLiveActivity.navToChat(QRCodeScanActivity.this, MapUtils.getString(data, "chat_group_id"), TIMConversationType.Group, MapUtils.getString(data, "room_name"), "");
                                        }
                                        // Returning skips the shared extras and finish, so this
                                        // screen stays under the chat screen.
                                        return;
                                    }else {
                                        if ("1".equals(MapUtils.getString(data, "status"))){
                                            intent = new Intent(QRCodeScanActivity.this, TCLivePlayerActivity.class);
                                            intent.putExtra("play_url", MapUtils.getString(data, "flv_url"));
                                            intent.putExtra("intent_string", MapUtils.getString(data, "user_id"));
                                        }else {
                                            //回放地址使用H5打开
                                            intent = new Intent(QRCodeScanActivity.this, BrowserActivity.class);
                                            intent.putExtra("intent_string", MapUtils.getString(data, "playback_url"));
                                        }
                                    }

                                }else if("3".equals(MapUtils.getString(data, "status"))){
                                    try {
                                        intent = new Intent(QRCodeScanActivity.this, Class.forName("com.alnolin.tlive.play.TCVodPlayerActivity"));
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("play_url", MapUtils.getString(data, "playback_url"));
                                }else {
                                    intent = new Intent(QRCodeScanActivity.this, ForeshowLiveActivity.class);
                                    intent.putExtra("intent_string", MapUtils.getString(data, "begin_time"));
                                }

                                // The extras below are added to whichever intent was chosen;
                                // play_type is true only when orientation is "1".
                                intent.putExtra("play_type","1".equals(MapUtils.getString(data, "orientation")));
                                intent.putExtra("pusher_id",MapUtils.getString(data, "broadcast_id"));
                                intent.putExtra("pusher_name", MapUtils.getString(data, "username"));
                                intent.putExtra("pusher_avatar", MapUtils.getString(data, "icon_url"));
                                intent.putExtra("member_count", MapUtils.getString(data, "view_count"));
                                intent.putExtra("group_id", MapUtils.getString(data, "group_id"));
                                intent.putExtra("cover_pic", MapUtils.getString(data, "cover_pic"));
                                intent.putExtra("timestamp", MapUtils.getString(data, "begin_time"));
                                intent.putExtra("room_title", MapUtils.getString(data, "title"));
                                intent.putExtra("file_id", MapUtils.getString(data, "stream_id"));
                                intent.putExtra("panelNum", MapUtils.getString(data, "panelNum"));
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.showError(code);
                            }
                        });
                    });
                }else if (result.getText().equals("ZTsmartBoat")){
                    // panelType is cleared so no earlier panel number is used; the chosen device
                    // name is parsed as a device code, with no ZTsmartBoat special case as in the
                    // fixed-URL picker.
                    panelType = null;
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!gps) {
                            showLocationSettingsDialog();
                            return;
                        }
                    }

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtils.showToast(ProjectContext.appContext, "该设备不支持蓝牙");
                    } else {
                        if(bluetoothAdapter.isEnabled()){
                            deviceDialog = new BleDeviceDialog(QRCodeScanActivity.this,R.style.BaseDialog);
                            deviceDialog.setListener(new BleDeviceDialog.BleDeviceListener() {
                                @Override
                                public void onDeviceMatched(String deviceName, final String deviceAddress) {}
                                @Override
                                public void onDeviceChosen(String deviceName, String deviceAddress) {
                                    Log.e("Debug-E","******222："+"name: "+deviceName.length() + " | address: " + deviceAddress);
                                    if(deviceName.length()<11){
                                        return;
                                    }
                                    parseDeviceCode(deviceName);
                                }

                                @Override
                                public void onCancel() {
                                    scanner.setResultHandler(QRCodeScanActivity.this);
                                    scanner.startCamera();
                                }
                            });
                            deviceDialog.scanDevices(true);
                            deviceDialog.show();
                        }else {
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0x1001);
                        }
                    }
                    navigateByPanelType();
                } else {
                    // Text matching no rule shows "unrecognized code" and scanning resumes after
                    // 2000 ms.
                    ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                    resumeScanDelayed();
                }
            }
        } else {
            // Empty text is ignored and scanning resumes after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanner.resumeCameraPreview(QRCodeScanActivity.this);
                }
            }, 2000);
        }
    }

    /**
     * Splits a device code into modul, type and MAC part: with "JW" anywhere in it, modul is chars
     * 2–4, type 4–8 and the MAC part starts at 8; otherwise the ranges shift right by one. Callers
     * pass more than 10 characters. E.g. "JW01TTTT"+12 MAC chars+"DDDD" gives modul "01", macType
     * "btTTTT", macId the 12 chars, deviceId "DDDD" and ads the first 20 chars.
     */
    public void parseDeviceCode(String data) {
        String type = "";
        if (data.contains("JW")) {
            type = data.substring(4, 8);
            String macId = data.substring(8, data.length());
            String modul = data.substring(2, 4);
            Log.e("Debug-E","msg:"+data+" macType "+type +"   macId  "+macId+"  type: "+modul);
            intentParams = new HashMap<>();
            String ads = "";
            // Modul "01" needs at least 20 characters: the first 12 MAC-part characters are macId,
            // the rest is deviceId ("" at exactly 20), and ads is the first 20 characters. On a
            // too-short code the method returns before connectDevice, leaving intentParams as a
            // new empty map.
            if ("01".equals(modul)) {
                if (data.length() < 20) {
                    ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                    resumeScanDelayed();
                    return;
                }
                if (data.length() > 20) {
                    intentParams.put("deviceId", macId.substring(12));
                } else {
                    intentParams.put("deviceId", "");
                }
                intentParams.put("macId", macId.substring(0, 12));
                ads = data.substring(0, 20);
                Log.i("Debug-I", "macId   " + macId.substring(0, 12));
                Log.i("Debug-I", "deviceId   " + macId.substring(12));
            } else {
                intentParams.put("macId", macId);
                ads = data.replace(" ", "");
            }
            Log.i("Debug-I", "ads :" + ads);
            intentParams.put("macType", "bt" + type);
            intentParams.put("ads", ads);
        } else {
            type = data.substring(5, 9);
            String macId = data.substring(9, data.length());
            String modul = data.substring(3, 5);
            intentParams = new HashMap<>();
            String ads = "";
            // Same split as the JW branch, shifted by one: modul "01" needs at least 21
            // characters, and ads is the first 21.
            if ("01".equals(modul)) {
                if (data.length() < 21) {
                    ToastUtils.showToast(ProjectContext.appContext, "未能识别的二维码");
                    resumeScanDelayed();
                    return;
                }
                if (data.length() > 21) {
                    intentParams.put("deviceId", macId.substring(12));
                } else {
                    intentParams.put("deviceId", "");
                }
                intentParams.put("macId", macId.substring(0, 12));
                ads = data.substring(0, 21);
                Log.i("Debug-I", "macId   " + macId.substring(0, 12));
                Log.i("Debug-I", "deviceId   " + macId.substring(12));
            } else {
                intentParams.put("macId", macId);
                ads = data.replace(" ", "");
            }
            Log.i("Debug-I", "ads :" + ads);
            intentParams.put("macType", "bt" + type);
            intentParams.put("ads", ads);
        }
        // Reached only when no length check returned early; connectDevice reads the macType and
        // macId just stored.
        connectDevice();
    }
}

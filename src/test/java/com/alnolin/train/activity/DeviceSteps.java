package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.device.FitnessMachine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the device-training job tests. */
public final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Lets the given time pass on the main looper (device frames come every second). */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Forgets the Bluetooth managers of earlier tests (they hold the phone adapter and Application
     * of the test that made them), then puts a machine in range.
     */
    public static FitnessMachine install(FitnessMachine.Kind kind, String mac) throws Exception {
        forget(com.alnolin.commonbase.api.BluetoothDeviceManager.class, "INSTANCE");
        forget(com.tormeria.mylibrary.ble.BleManager.class, "instance");
        return FitnessMachine.install(kind, mac);
    }

    /** The treadmill's workout screen, opened for the machine as the scan screen does, on its right tab (the modes). */
    static View treadmillModes(FitnessMachine treadmill) {
        RunActivity screen = org.robolectric.Robolectric.buildActivity(RunActivity.class,
                machineIntent(RunActivity.class, treadmill, "btMBH1")).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        idle(2);
        root.findViewById(com.alnolin.train.R.id.CommonTab_Right).performClick();
        return root;
    }

    static void forget(Class<?> singleton, String field) throws Exception {
        java.lang.reflect.Field f = singleton.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static final String BAND = "C8:0F:10:3A:5B:7C";

    /** The band stand-in in range and a fresh band manager whose service binds; linked as the band pairing does when link. */
    public static stubs.band.Wristband band(boolean link) throws Exception {
        forget(com.tormeria.mylibrary.ble.BleManager.class, "instance");
        com.tormeria.mylibrary.ble.BleManager.isConnected = false;
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.tormeria.mylibrary.service.BluetoothService.class), org.robolectric.Robolectric.setupService(
                com.tormeria.mylibrary.service.BluetoothService.class).onBind(null));
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        stubs.band.Wristband band = new stubs.band.Wristband(BAND, "JWHB-B1");
        band.advertise();
        com.tormeria.mylibrary.ble.BleManager.getInstance();
        idle(1);    // the band service binds
        if (link) {
            com.tormeria.mylibrary.ble.BleManager.getInstance().scanAndConnect(false, BAND);
            TestBackend.idleUntil(() -> com.tormeria.mylibrary.ble.BleManager.isConnected);
            idle(2);
        }
        return band;
    }

    /**
     * Scans the machine's code from the Exercise tab (the phone's camera, location and Bluetooth LE
     * ready), picking the machine from the list where the code is the plain equipment address, and
     * returns what the scan screen starts: screen, for that machine.
     */
    static Intent scan(FitnessMachine machine, Class<?> screen) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        stored.clear();
        for (Map<String, Object> s : sports()) {
            stored.add(s.get("sport_id"));
        }
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        com.cyrenex.app.ui.MainActivity main = org.robolectric.Robolectric.buildActivity(com.cyrenex.app.ui.MainActivity.class).setup().visible().get();
        main.findViewById(com.cyrenex.app.R.id.tab_train).performClick();
        idle(1);
        main.findViewById(com.alnolin.train.R.id.publish).performClick();
        QRCodeScanActivity scanner = org.robolectric.Robolectric.buildActivity(QRCodeScanActivity.class,
                started(main, QRCodeScanActivity.class)).setup().get();
        scanner.handleResult(new com.google.zxing.Result(machine.code(), null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        if (machine.kind == FitnessMachine.Kind.ROWER) {
            machine.advertise();
            idle(1);
            android.widget.ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.alnolin.train.R.id.listview);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        return started(scanner, screen);
    }

    /** The workout screen for the scanned machine, shown. */
    static <T extends android.app.Activity> T open(FitnessMachine machine, Class<T> screen) throws Exception {
        T workout = org.robolectric.Robolectric.buildActivity(screen, scan(machine, screen)).setup().visible().get();
        idle(2);
        return workout;
    }

    /** What the scan screen hands a workout screen for this machine. */
    public static Intent machineIntent(Class<?> screen, FitnessMachine machine, String macType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("macId", machine.device.getAddress().replace(":", ""));
        params.put("macType", macType);
        params.put("ads", machine.name);
        params.put("deviceId", "01");
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_bean", params);
    }

    /** The next screen the activity started whose class is screen, skipping others. */
    static Intent started(android.app.Activity from, Class<?> screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // time moves on too: some screens open after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** The last frame the machine received. */
    static byte[] last(FitnessMachine machine) {
        List<byte[]> commands = machine.commands();
        assertTrue("no command", commands.size() > 0);
        return commands.get(commands.size() - 1);
    }

    /** The backend's answer to one call of the app's network layer (with the logged-in token). */
    public static HashMap<String, Object> fetch(String url, Map<String, Object> extra) throws InterruptedException {
        Map<String, Object> params = ApiClient.getInstance().getCommonParams();
        params.putAll(extra);
        final ApiResult[] got = {null};
        ApiClient.getInstance().request("m3b_fetch", url, params, result -> got[0] = result);
        TestBackend.idleUntil(() -> got[0] != null);
        return got[0].getResultMap();
    }

    /** Another member of a room (user 13800000002) on a raw socket; heard collects what the room sends them. */
    static final class Racer {
        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.WebSocket socket;

        /** Joins the room with the given password (empty for the map rooms). */
        static Racer join(String room, String password) throws Exception {
            HashMap<String, Object> login = new HashMap<>();
            login.put("phone", "13800000002");
            login.put("password", app.util.CommonUtils.md5Hex("123456"));
            HashMap<String, Object> ask = new HashMap<>();
            ask.put("token", com.ralrolor.projectframe.util.MapUtils.getString(
                    fetch("https://api.sportapp.example/sportapp/login/phoneLogin", login), "token"));
            if (!password.isEmpty()) {
                ask.put("gameroom_id", room);
                ask.put("room_pass", app.util.CommonUtils.md5Hex(password));
            }
            String ticket = com.ralrolor.projectframe.util.MapUtils.getString(
                    fetch("https://api.sportapp.example/sportapp/online/getAuthorization", ask), "authorization");
            final Racer racer = new Racer();
            racer.socket = new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder()
                    .url(com.ralrolor.projectframe.FrameConfig.serverUrl + "/server/onlineSocket/" + room + "/" + ticket).build(),
                    new okhttp3.WebSocketListener() {
                        @Override
                        public void onMessage(okhttp3.WebSocket socket, String text) {
                            racer.heard.add(text);
                        }
                    });
            TestBackend.idleUntil(() -> racer.heard.contains("{\"type\":10}"));
            return racer;
        }

        /** Waits until the room told this member something containing part, and returns it. */
        String waitFor(String part) throws InterruptedException {
            TestBackend.idleUntil(() -> heard.stream().anyMatch(m -> m.contains(part)));
            return heard.stream().filter(m -> m.contains(part)).findFirst().get();
        }
    }

    /** The signed-in user's workouts, newest first. */
    static List<Map<String, Object>> sports() throws InterruptedException {
        HashMap<String, Object> page = new HashMap<>();
        page.put("page", 1);
        return com.ralrolor.projectframe.util.MapUtils.getList(
                fetch("https://api.fitness.example/fitness/index/getSportlist", page), "sportList");
    }

    /** The workouts stored when the last machine code was scanned. */
    private static final java.util.Set<Object> stored = new java.util.HashSet<>();

    /** The signed-in user's newest workout on a machine of that name stored since the scan, once the upload has landed. */
    static Map<String, Object> newestSport(String equName) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Map<String, Object> s : sports()) {
                if (equName.equals(s.get("equ_name")) && !stored.contains(s.get("sport_id"))) {
                    return s;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no workout on " + equName);
    }
}

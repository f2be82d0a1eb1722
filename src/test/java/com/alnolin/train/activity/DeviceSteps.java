package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Looper;

import com.alnolin.commonbase.api.ApiClient;
import com.cyrenex.app.TestBackend;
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
final class DeviceSteps {
    private DeviceSteps() {
    }

    /** Lets the given time pass on the main looper (device frames come every second). */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the scan screen hands a workout screen for this machine. */
    static Intent machineIntent(Class<?> screen, FitnessMachine machine, String macType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("macId", machine.device.getAddress().replace(":", ""));
        params.put("macType", macType);
        params.put("ads", machine.name);
        params.put("deviceId", "01");
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_bean", params);
    }

    /** The last frame the machine received. */
    static byte[] last(FitnessMachine machine) {
        List<byte[]> commands = machine.commands();
        assertTrue("no command", commands.size() > 0);
        return commands.get(commands.size() - 1);
    }

    /** The backend's answer to one call of the app's network layer (with the logged-in token). */
    static HashMap<String, Object> fetch(String url, Map<String, Object> extra) throws InterruptedException {
        Map<String, Object> params = ApiClient.getInstance().getCommonParams();
        params.putAll(extra);
        final ApiResult[] got = {null};
        ApiClient.getInstance().request("m3b_fetch", url, params, result -> got[0] = result);
        TestBackend.idleUntil(() -> got[0] != null);
        return got[0].getResultMap();
    }

    /** The signed-in user's workouts, newest first. */
    static List<Map<String, Object>> sports() throws InterruptedException {
        HashMap<String, Object> page = new HashMap<>();
        page.put("page", 1);
        return com.ralrolor.projectframe.util.MapUtils.getList(
                fetch("https://api.fitness.example/fitness/index/getSportlist", page), "sportList");
    }
}

package com.cyrenex.app;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.api.BaseApiHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.tormeria.mylibrary.service.BluetoothService;

import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the backend replacement in-process on a free port, from a fresh copy of its
 * seed, and points the app's network layer at it. Also plays the part of Android that binds the
 * app's local band service, which Robolectric leaves to the test.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            File data = File.createTempFile("backend", ".json");
            data.delete();
            System.setProperty("backend.data", data.getAbsolutePath());
            server = BackendServer.start(0);
        }
        FrameConfig.serverUrl = "http://127.0.0.1:" + server.port();
        dropLateAnswers();
        Application app = RuntimeEnvironment.getApplication();
        // asked for by the login screen; the user has granted them
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.setupService(BluetoothService.class).onBind(null));
        return server;
    }

    /** The backend started by start(). */
    public static BackendServer server() {
        return server;
    }

    /**
     * Requests that an earlier test left open must not answer into this one: wait for them, then
     * drop the answers that the network layer has queued for the main thread.
     */
    private static void dropLateAnswers() throws Exception {
        Field clientField = BaseApiHandler.class.getDeclaredField("client");
        Field handlerField = BaseApiHandler.class.getDeclaredField("mainHandler");
        clientField.setAccessible(true);
        handlerField.setAccessible(true);
        OkHttpClient client = (OkHttpClient) clientField.get(null);
        long end = System.currentTimeMillis() + 10000;
        while (client != null && client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ((Handler) handlerField.get(null)).removeCallbacksAndMessages(null);
    }

    /** The body of a GET of url by a fresh client, as another phone would fetch it; it must answer 200. */
    public static byte[] fetch(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().bytes();
        }
    }

    /** Runs the main looper until the condition holds (network callbacks arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}

package com.cyrenex.app;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.ralrolor.projectframe.FrameConfig;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.tormeria.mylibrary.service.BluetoothService;

import stubs.server.BackendServer;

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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.setupService(BluetoothService.class).onBind(null));
        return server;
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

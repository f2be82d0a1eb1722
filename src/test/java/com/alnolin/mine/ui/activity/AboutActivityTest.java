/*
 * Tests the About screen against the test backend. The first test lowers the installed version,
 * lets the screen find a newer one, and opens the update dialog. It then drives the enqueued
 * download through Robolectric's DownloadManager shadow, from progress to completion. The second
 * test shows that a forced update cannot be dismissed and that cancelling it finishes the screen.
 * The Before hook gives each test cleared preferences and a running backend.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.alnolin.mine.R;
import com.alnolin.mine.dialog2.UpdateDialog;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.ProjectContext;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * About, the version check, and downloading an update.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void backend() throws Exception {
        ProjectContext.preferences.clear();
        TestBackend.start();
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedWithProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting versionCode to 0 makes any version the backend offers count as newer, while
        // versionsTv still shows the version name 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // the system download provider the updater checks for
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // Registering this package in the shadow package manager lets the update go through
        // DownloadManager, which the assertions below read.
        shadowOf(app.getPackageManager()).installPackage(provider);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionsTv)).getText().toString());
        TextView check = about.findViewById(R.id.checkTv);
        // The check label changes to the new-version text only after the backend's version answer
        // arrives.
        TestBackend.idleUntil(() -> about.getString(R.string.There_is_a_new_version).contentEquals(check.getText()));
        about.findViewById(R.id.checkLayout).performClick();
        // The dialog shows the version name the backend offered.
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.0.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());

        // the screen's own offer: the package the backend serves
        dialog.findViewById(R.id.tv_update_ok).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // Exactly one request was enqueued, and its id comes from the first row of an unfiltered
        // query.
        assertEquals(1, downloads.getRequestCount());
        long id;
        try (Cursor all = manager.query(new DownloadManager.Query())) {
            assertTrue(all.moveToFirst());
            id = all.getLong(all.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = downloads.getRequest(id);
        String link = shadowOf(request).getUri().toString();
        assertEquals(FrameConfig.serverUrl + "/static/cyrenex-1.0.0.apk", link);
        // Confirms that the backend really serves the file at the link, not just that the link was
        // built.
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        // Drives the shadow request to 420 of 1000 bytes while running, which the dialog shows as
        // 420 × 100 / 1000 = 42%.
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(420);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        TextView progress = dialog.findViewById(R.id.tv_progress);
        TestBackend.idleUntil(() -> "42%".contentEquals(progress.getText()));
        // A successful status closes the dialog and shows the download-complete toast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestBackend.idleUntil(() -> !dialog.isShowing());
        assertEquals(about.getString(R.string.The_download_is_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAForcedUpdateLeavesTheApp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Map<String, Object> forced = new HashMap<>();
        forced.put("version_name", "2.0.0");
        forced.put("force_update", "1");
        // Builds the dialog straight from a map in which force_update "1" marks the update as
        // forced, with no backend call.
        UpdateDialog dialog = new UpdateDialog(about, forced);
        dialog.show();
        // Pressing back on a forced update leaves the dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        Button cancel = dialog.findViewById(R.id.tv_update_cancel);
        assertEquals("退出程序", cancel.getText().toString());
        // The cancel button reads as exiting the program, and clicking it finishes the screen.
        cancel.performClick();
        assertTrue(about.isFinishing());
    }
}

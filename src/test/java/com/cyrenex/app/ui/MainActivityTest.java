/*
 * Drives MainActivity under Robolectric against the in-process backend, covering the first-run
 * agreement dialog, the redirect to login when nobody is signed in, and the signed-in screen with
 * its tabs, badge, services, location and scanner. Before each test, firstInstall points the
 * network layer at the backend and clears ProjectContext preferences, so NOT_FIRST is unset and
 * every test starts as a fresh install unless it sets the flag itself. started reads what an
 * activity launched. loaded fetches a web view's address again with a separate HTTP client, so
 * page content is checked without depending on the shadow web view rendering anything.
 */
package com.cyrenex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.live.LiveTests;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.cyrenex.app.R;
import com.cyrenex.app.protocol.ProtocolDialog;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.tencent.imsdk.TIMConversationType;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import com.cyrenex.app.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: agreement on the first run, the login gate, and
 * the signed-in main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void firstInstall() throws Exception {
        // TestBackend.start keeps one server for the whole run. On each call it resets the server
        // URL, drops answers still queued by earlier tests, grants the login permissions and binds
        // the band service.
        TestBackend.start();
        // Clearing the preferences removes NOT_FIRST, which decides whether the agreement dialog
        // appears.
        ProjectContext.preferences.clear();
    }

    /**
     * Each call pops one intent from the activity's started queue, so a second call returns the
     * next start, or null once none is left. The intent is assumed to name a component.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The page a web view loads, fetched from the address it was given. */
    private static String loaded(WebView web) throws Exception {
        // The URL is whatever was last passed to loadUrl. fetch asserts a 200 answer, so a page
        // the backend does not serve fails the test here.
        return new String(TestBackend.fetch(shadowOf(web).getLastLoadedUrl()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartAsksForTheAgreementBeforeAnythingElse() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        // A back press leaves the dialog showing, which is how the test shows that the agreement
        // cannot be dismissed with back.
        dialog.onBackPressed();
        assertTrue("the agreement can't be dismissed", dialog.isShowing());

        // The agreement link starts the browser activity with its title in the extra "intent_int".
        // Building that activity from the same intent lets the loaded page be checked.
        dialog.findViewById(R.id.dealTv).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("用户协议", page.getStringExtra("intent_int"));
        // the agreement page comes from the backend
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertTrue(loaded(browser.findViewById(R.id.Browser_WV)).contains("本应用仅供演示"));

        // Rejecting finishes MainActivity, starts nothing and leaves NOT_FIRST false, so the next
        // launch asks again, as the block below shows.
        dialog.findViewById(R.id.rejectTv).performClick();
        assertTrue(main.isFinishing());
        assertNull(started(main));
        assertFalse(ProjectContext.preferences.getBoolean("NOT_FIRST"));

        // next start: agree, and with nobody logged in the login screen takes over
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        // Agreeing stores NOT_FIRST and closes the dialog. With no user logged in, MainActivity
        // then forwards to LoginActivity and finishes itself.
        dialog.findViewById(R.id.submitTv).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ProjectContext.preferences.getBoolean("NOT_FIRST"));
        assertEquals("com.alnolin.mine.ui.activity.LoginActivity", started(main));
        assertTrue(main.isFinishing());

        // later starts don't ask again
        Dialog shown = ShadowDialog.getLatestDialog();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Had the third launch shown a new dialog, getLatestDialog would return it and this
        // equality would fail; comparing against the earlier latest dialog is how the test proves
        // nothing new was asked.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertEquals("com.alnolin.mine.ui.activity.LoginActivity", started(main));
    }

    @Test
    public void signedInStartShowsTheTabsAndRunsTheBackgroundParts() throws Exception {
        // A signed-in user plus a set NOT_FIRST flag skip both the agreement and the login
        // redirect.
        AccountSteps.newUserLoggedIn();
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granting location and camera ahead of time lets the location and scanner paths below
        // proceed without a permission request.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);

        // started from an offline-push notification
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("intent_int", 1)).setup().get();
        // An "intent_int" value of 1 makes MainActivity open MessageActivity while staying open
        // itself, unlike the login redirect, which finishes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals("com.alnolin.mine.ui.activity.MessageActivity", started(main));
        assertEquals(View.GONE, main.findViewById(R.id.main_welcome).getVisibility());

        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        // each tab page is made the first time its tab is chosen
        int[] tabs = {R.id.tab_cricle, R.id.tab_shop, R.id.tab_mine};
        // The fragment tags are the page class names; pages[i] is the page that tabs[i] should
        // create and show.
        String[] pages = {"com.alnolin.cricle.fragment.GroupFragment", "com.cyrenex.app.ui.fragment.ShopFragment",
                "com.alnolin.mine.ui.fragment.MineFragment"};
        // Each click is followed by an idle, so the fragment transaction commits before the tab's
        // selected state and the page's visibility are checked.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(pages[i]);
            assertTrue(pages[i], page != null && page.isVisible());
        }
        // After the loop the last tab is current, so home is deselected and the first page shown
        // in the loop is hidden again; only the current tab's page stays visible.
        assertFalse(main.findViewById(R.id.tab_home).isSelected());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(pages[0]).isVisible());
        // the shop tab shows the backend's shop page
        View shop = main.getSupportFragmentManager().findFragmentByTag(pages[1]).getView();
        assertTrue(loaded(shop.findViewById(R.id.Browser_WV)).contains("瑜伽垫"));

        // The signed-in user's id becomes the recipient of the message sent further down.
        String me = LoginManager.getInstance().getPref("user_id");
        assertTrue(LiveTests.imLoggedIn());
        Set<String> services = new HashSet<>();
        // getNextStartedService pops one intent per call, so the loop drains the queue. The set
        // ignores order and duplicates, and the checks only require that both services were
        // started.
        for (Intent service; (service = app.getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains("com.alnolin.commonbase.service.HeartService"));
        assertTrue(services.contains("com.alnolin.commonbase.service.IniIntentService"));

        // the location the map pages read
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered location listeners, and the idle runs
        // those callbacks before BaseContext is read; the latitude must match within 1e-6.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.2304, BaseContext.instance.location.getLatitude(), 1e-6);

        // a message from someone else shows on the badge when the IM event arrives
        LiveTests.sendAs("13800000001", TIMConversationType.C2C, me, LiveTests.textMessage("hello"));
        shadowOf(Looper.getMainLooper()).idle();
        // The badge is checked after an ApiResult with task id "updata_IM_message" is posted
        // through BaseContext. With one unread message from the other account, the badge shows
        // "1".
        ApiResult event = new ApiResult();
        event.setTaskId("updata_IM_message");
        BaseContext.instance.post(event);
        TextView badge = main.findViewById(R.id.main_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // "add equipment" from a page: the scanner opens (permissions held)
        main.notifyActivity();
        // With camera permission already granted, notifyActivity opens the scanner directly,
        // without a permission request.
        assertEquals("com.alnolin.train.activity.QRCodeScanActivity", started(main));
    }

    @Test
    public void scannerIsNotOpenedWithoutCameraPermission() throws Exception {
        AccountSteps.newUserLoggedIn();
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This discards whatever start setup queued, so started() below sees only what the
        // permission answer triggers.
        shadowOf(main).getNextStartedActivity();
        main.notifyActivity();
        // The request code and permission list are read back from the last request, so the denial
        // answers exactly the request that notifyActivity made.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so without the fill to
        // PERMISSION_DENIED (-1) this would grant every permission.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(code, asked, denied);
        assertNull(started(main));
        // On denial, no activity starts and the toast shows the main_scan_permission string.
        assertEquals(main.getString(R.string.main_scan_permission), ShadowToast.getTextOfLatestToast());
    }
}

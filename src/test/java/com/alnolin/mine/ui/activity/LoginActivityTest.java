/*
 * Tests phone-and-password login on LoginActivity against the test backend. The screen is rebuilt
 * before each test with preferences cleared. The first test logs in successfully and checks the
 * main-screen intent, the stored account and the IM sign-in. The second checks the toast shown
 * when a permission is denied, the server's rejection of a wrong password, and the local checks
 * for a missing agreement, a short phone number and an empty password. Every failed attempt must
 * leave the screen open and the user logged out.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.R;
import com.alnolin.live.LiveTests;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in with phone and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built again before each test. refusedOrIncompleteLoginsStayOnTheScreen replaces it with a
     * screen built after a permission is denied.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        ProjectContext.preferences.clear();
        TestBackend.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Each call overwrites the phone, password and agreement box before tapping login, so earlier
     * attempts leave nothing behind in the fields.
     */
    private void enter(String phone, String password, boolean agree) {
        ((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
        ((EditText) login.findViewById(R.id.pswEt)).setText(password);
        ((CheckBox) login.findViewById(R.id.check_pr)).setChecked(agree);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginOpensTheMainScreenAndSignsInToIm() throws Exception {
        enter("13800000001", "123456", true);
        // The screen finishes only after the server accepts the login, so the started intent is
        // read after the wait.
        TestBackend.idleUntil(() -> login.isFinishing());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals("com.cyrenex.app.ui.MainActivity", main.getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("13800000001", LoginManager.getInstance().getPref("user_account"));
        // The IM sign-in is posted to the main looper after login, so the looper is drained before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LiveTests.imLoggedIn());
    }

    @Test
    public void refusedOrIncompleteLoginsStayOnTheScreen() throws Exception {
        // the screen asks for storage and phone state, and says so when they are denied
        shadowOf(login.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(0x111f, asked.requestCode);
        // Taking the system permission screen out of the queue keeps the final null check about
        // login attempts only.
        shadowOf(login).getNextStartedActivity();    // the system's permission screen
        // The denial is delivered by hand with the same request code and permissions, which
        // triggers the toast checked next.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要开启存储、状态权限", ShadowToast.getTextOfLatestToast());

        enter("13800000001", "654321", true);
        // The wrong password is rejected by the server, so the test waits for the toast instead of
        // asserting at once.
        TestBackend.idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isLoggedIn());

        // These three checks happen on the device, so each toast is already shown when
        // performClick returns.
        enter("13800000001", "123456", false);
        assertEquals("请勾选并同意用户协议与隐私政策！", ShadowToast.getTextOfLatestToast());
        enter("1380000", "123456", true);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        enter("13800000001", "", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Draining the looper first lets any delayed work finish, so the checks below also catch a
        // screen started later.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}

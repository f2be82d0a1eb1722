/*
 * Covers the settings screens against the test backend. Logout must end the local session, the IM
 * session and the server token. The tests also cover the cache size display and clearing, feedback
 * checks and sending, and the notification switches stored in preferences. Before each test the
 * preferences are cleared, the BLE manager singleton and its connected flag are reset by
 * reflection, and a fresh user is registered and logged in.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.R;
import com.alnolin.tlive.im.util.TimUtils;
import com.alnolin.live.LiveTests;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.FileUtils;
import com.tormeria.mylibrary.ble.BleManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log out; clear cache, feedback, notification switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Phone number of the account that signedIn logs in; after logout it must remain the saved
     * user_account.
     */
    private String phone;

    @Before
    public void signedIn() throws Exception {
        ProjectContext.preferences.clear();
        // a test is a new app process: no band manager and no band link survive from an earlier one
        Field instance = BleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static instance field to null means the next getInstance call starts
        // without an earlier test's manager.
        instance.set(null, null);
        BleManager.isConnected = false;
        phone = AccountSteps.newUserLoggedIn();
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        // navToHome is called with the stored USER_SING value and the main looper is idled, so the
        // IM login has run before logout is tested.
        TimUtils.getInstance().navToHome(LoginManager.getInstance().getPref("USER_SING"), ProjectContext.appContext, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The token is kept so the server can be asked afterwards whether it still works.
        String token = LoginManager.getInstance().getToken();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.loginOut).performClick();
        // The dialog's right button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // NOT_FIRST and the saved account phone survive logout, so only the session is dropped.
        assertTrue(ProjectContext.preferences.getBoolean("NOT_FIRST"));
        assertEquals(phone, ProjectContext.preferences.getString("user_account"));
        shadowOf(Looper.getMainLooper()).idle();
        // The logout work needs a main-looper pass before the IM login state is checked.
        assertFalse(LiveTests.imLoggedIn());
        // the server forgets the token
        TestBackend.idleUntil(() -> {
            try {
                return !"200".equals(AccountSteps.call("user/getUserinfo", "token", token).get("code"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void clearCacheShowsTheSizeAndEmptiesTheFolders() throws Exception {
        // The size shown before the file is added is the baseline.
        double before = shownMegabytes(Robolectric.buildActivity(ClearCacheActivity.class).setup().get());
        File cached = new File(FileUtils.getSaveFilePath("TempImage"), "old.jpg");
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // setLength creates a 3 MB file without writing its contents.
            file.setLength(3 * 1024 * 1024);
        }
        ClearCacheActivity screen = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        // the temp folder lies under the app folder, so it is counted in both
        assertEquals(before + 6.0, shownMegabytes(screen), 0.011);
        screen.findViewById(R.id.size).performClick();
        // Clicking the size starts the clearing; the test waits until the file is gone and the
        // latest dialog has closed.
        TestBackend.idleUntil(() -> !cached.exists() && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Parses text of the form "<number>MB"; if the suffix is missing, the assertion fails with the
     * whole text as its message.
     */
    private static double shownMegabytes(ClearCacheActivity screen) {
        String text = ((TextView) screen.findViewById(R.id.size)).getText().toString();
        assertTrue(text, text.endsWith("MB"));
        return Double.parseDouble(text.substring(0, text.length() - 2));
    }

    @Test
    public void feedbackNeedsBothFieldsThenReachesTheServer() throws Exception {
        IdeaActivity idea = Robolectric.buildActivity(IdeaActivity.class).setup().get();
        idea.findViewById(R.id.NavBar_RightText).performClick();
        // An empty form shows the IdeaActivity_text2 toast; once the content is typed,
        // IdeaActivity_text3 asks for the email that is still missing.
        assertEquals(idea.getString(R.string.IdeaActivity_text2), ShadowToast.getTextOfLatestToast());
        ((EditText) idea.findViewById(R.id.contentEt)).setText("跑步机界面字太小");
        idea.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(idea.getString(R.string.IdeaActivity_text3), ShadowToast.getTextOfLatestToast());
        ((EditText) idea.findViewById(R.id.emailEt)).setText("me@example.com");
        idea.findViewById(R.id.NavBar_RightText).performClick();
        // With both fields filled, the feedback is sent and the thank-you toast marks the server's
        // reply.
        TestBackend.idleUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationSwitchesWriteThePrefsTheNotificationsRead() {
        NotifySettingActivity screen = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        ToggleButton sound = screen.findViewById(R.id.soundTb);
        // With no stored values, both switches start checked.
        assertTrue(sound.isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.notifyTb)).isChecked());
        sound.performClick();
        // Turning sound off stores UPDATA_SOUND as 1, while an unset key reads as 0 and matches
        // the checked default.
        assertEquals(1, ProjectContext.preferences.getInt("UPDATA_SOUND", 0));
        screen.findViewById(R.id.notifyTb).performClick();
        assertEquals(1, ProjectContext.preferences.getInt("SAVE_NOTIFY", 0));
        // SAVE_SHAKE was never touched and still reads 0.
        assertEquals(0, ProjectContext.preferences.getInt("SAVE_SHAKE", 0));

        // A new screen reads the stored values, so sound now starts unchecked; turning it back on
        // stores 0 and leaves SAVE_NOTIFY set.
        NotifySettingActivity again = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.soundTb)).isChecked());
        again.findViewById(R.id.soundTb).performClick();
        assertEquals(0, ProjectContext.preferences.getInt("UPDATA_SOUND", 0));
        assertNotEquals(0, ProjectContext.preferences.getInt("SAVE_NOTIFY", 0));
    }
}

/*
 * Tests the SMS-code screen in the two modes chosen by the intent_int extra: 2 opens registration
 * and 1 opens password reset, as the title checks show. Each test starts with cleared preferences
 * and a started TestBackend. requestCode types a phone number and waits for the toast that the
 * code request produces. submit fills in the code, the password and the agreement box, then
 * presses the button. Real codes are read back from the backend with AccountSteps.smsCode, so both
 * right and wrong codes can be entered.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Register, or reset a forgotten password, with an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Runs before each test, so no stored login or toast state from an earlier test affects the
     * screens.
     */
    @Before
    public void backend() throws Exception {
        ProjectContext.preferences.clear();
        TestBackend.start();
    }

    private static RegisterActivity open(int type) {
        // intent_int chooses the mode: 2 for registration and 1 for password reset.
        return Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("intent_int", type)).setup().get();
    }

    private static void requestCode(RegisterActivity screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.phoneEt)).setText(phone);
        screen.findViewById(R.id.checkcodeTv).performClick();
        // Any toast ends the wait, success or error, so the caller checks which text arrived.
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void submit(RegisterActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.validationEt)).setText(code);
        ((EditText) screen.findViewById(R.id.pswEt)).setText(password);
        ((CheckBox) screen.findViewById(R.id.check_pr)).setChecked(true);
        screen.findViewById(R.id.registerTv).performClick();
    }

    @Test
    public void newAccountCanLogInAfterRegistering() throws Exception {
        String phone = AccountSteps.newPhone();
        RegisterActivity screen = open(2);
        assertEquals("注册", ((TextView) screen.findViewById(R.id.titleTv)).getText().toString());
        requestCode(screen, phone);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Right after a code is sent, the button shows a countdown starting at "59s" and stays
        // disabled.
        assertEquals("59s", ((TextView) screen.findViewById(R.id.checkcodeTv)).getText().toString());
        assertFalse(screen.findViewById(R.id.checkcodeTv).isEnabled());

        // Picks a code that cannot match the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        submit(screen, "000000".equals(AccountSteps.smsCode(phone)) ? "111111" : "000000", "abcdef");
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code shows the error toast and keeps the screen open.
        assertFalse(screen.isFinishing());

        submit(screen, AccountSteps.smsCode(phone), "abcdef");
        TestBackend.idleUntil(screen::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        AccountSteps.login(phone, "abcdef");
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void unregisteredPhoneInResetLeavesTheScreenUsable() throws Exception {
        RegisterActivity screen = open(1);
        requestCode(screen, AccountSteps.newPhone());
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // After the refusal, the latest dialog must be closed and the code button enabled again,
        // so another number can be tried.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.findViewById(R.id.checkcodeTv).isEnabled());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String unknown = AccountSteps.newPhone();
        RegisterActivity screen = open(1);
        assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.titleTv)).getText().toString());
        requestCode(screen, unknown);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // An unregistered number must receive no code from the backend.
        assertNull("no code is sent", AccountSteps.smsCode(unknown));

        String phone = AccountSteps.newPhone();
        AccountSteps.register(phone, "123456");
        // The earlier toast is cleared, otherwise it would end requestCode's wait at once.
        ShadowToast.reset();
        requestCode(screen, phone);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        submit(screen, AccountSteps.smsCode(phone), "newpass1");
        TestBackend.idleUntil(screen::isFinishing);
        // Logging in with the new password shows that the reset replaced the old one.
        AccountSteps.login(phone, "newpass1");
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }
}

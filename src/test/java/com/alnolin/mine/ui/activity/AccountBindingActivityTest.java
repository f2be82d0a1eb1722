/*
 * Tests the account screen's phone change and account cancellation against the test backend.
 * Before each test, a fresh user is registered and logged in, and the account screen is opened
 * showing that phone. The phone change goes through two screens in order: the old number is
 * confirmed with an SMS code, then the new number with its own code. Success closes every screen
 * and changes the phone on the backend. Cancelling, after a code and a confirm dialog, opens the
 * login screen, and the old credentials stop working. codeFor is the shared step that requests a
 * code and types in the one the backend recorded.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
 * Change the phone number (old number first, then the new one) and cancel the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {
    /**
     * Set in the Before hook for every test: the fresh user's phone and the account screen opened
     * for them.
     */
    private String phone;
    private AccountBindingActivity account;

    @Before
    public void openAccountScreen() throws Exception {
        // Preferences are cleared before registering, so the new login replaces any session saved
        // by an earlier test.
        ProjectContext.preferences.clear();
        phone = AccountSteps.newUserLoggedIn();
        account = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        assertEquals(phone, ((TextView) account.findViewById(R.id.phonetV)).getText().toString());
    }

    /**
     * Resets toasts first, so the wait matches the code-sent toast from this request and not an
     * earlier one. It then types in the code the backend recorded for number.
     */
    private static void codeFor(android.app.Activity screen, String number) throws Exception {
        ShadowToast.reset();
        screen.findViewById(R.id.checkcodeTv).performClick();
        TestBackend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.validationEt)).setText(AccountSteps.smsCode(number));
    }

    @Test
    public void phoneNumberIsChangedAfterTheOldOneIsConfirmed() throws Exception {
        account.findViewById(R.id.changePhoneTV).performClick();
        ChangePhonePreActivity pre = Robolectric.buildActivity(ChangePhonePreActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        assertEquals(phone, ((TextView) pre.findViewById(R.id.phoneEt)).getText().toString());
        // The binding button stays disabled until a code has been entered.
        assertFalse(pre.findViewById(R.id.bindingTv).isEnabled());
        codeFor(pre, phone);
        pre.findViewById(R.id.bindingTv).performClick();
        // Once the backend accepts the old number's code, the screen starts the change screen for
        // a result.
        TestBackend.idleUntil(() -> shadowOf(pre).peekNextStartedActivityForResult() != null);
        Intent toChange = shadowOf(pre).getNextStartedActivityForResult().intent;

        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, toChange).setup().get();
        String newPhone = AccountSteps.newPhone();
        ((EditText) change.findViewById(R.id.phoneEt)).setText(newPhone);
        codeFor(change, newPhone);
        change.findViewById(R.id.bindingTv).performClick();
        // The change screen finishes only after the backend accepts the new number.
        TestBackend.idleUntil(change::isFinishing);
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
        assertTrue("the screens before close too", pre.isFinishing() && account.isFinishing());
        // Reads the user info straight from the backend with the app's token, to confirm the
        // number changed on the server and not only on screen.
        assertEquals(newPhone, String.valueOf(AccountSteps.call("user/getUserinfo", "token",
                LoginManager.getInstance().getToken()).get("phone")));
    }

    @Test
    public void cancelledAccountIsGoneAndTheLoginScreenOpens() throws Exception {
        account.findViewById(R.id.cut_user).performClick();
        AccountCancleActivity cancel = Robolectric.buildActivity(AccountCancleActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        assertEquals(phone, ((TextView) cancel.findViewById(R.id.phoneEt)).getText().toString());
        codeFor(cancel, phone);
        cancel.findViewById(R.id.sureTv).performClick();
        // The right button of the confirm dialog confirms the cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        TestBackend.idleUntil(() -> shadowOf(cancel).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cancel.isFinishing() && account.isFinishing());
        // Logging in with the old phone and password no longer returns code 200, so the account is
        // gone.
        assertFalse("200".equals(AccountSteps.call("login/phoneLogin", "phone", phone,
                "password", app.util.CommonUtils.md5Hex("123456")).get("code")));
    }
}

/*
 * Tests the WeChat login through ShareSDK, with a new WeChat identity on each run. On the first
 * login the backend knows no account for that identity, so LoginActivity starts BindingActivity
 * with a ThirdLoginBean. The test binds a fresh phone by SMS code, then checks the login state,
 * the stored phone and the IM sign-in. A second WeChat login, made after preferences are cleared,
 * must reach the main screen without binding.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.bean.ThirdLoginBean;
import com.alnolin.mine.R;
import com.alnolin.live.LiveTests;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The first WeChat login binds a phone number; later ones log straight in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {

    /**
     * The agreement box is ticked first, because without it the login screen stops at a toast.
     */
    private static LoginActivity weChatLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.check_pr)).setChecked(true);
        login.findViewById(R.id.weChatLogin).performClick();
        return login;
    }

    @Test
    public void firstWeChatLoginBindsAPhone() throws Exception {
        ProjectContext.preferences.clear();
        TestBackend.start();
        // The nanoTime-based id gives each run a WeChat identity the backend has never seen, so
        // the first login cannot already be bound.
        ShareSDK.setAccount(Wechat.NAME, null, "wx" + System.nanoTime(), "微信用户", "");

        LoginActivity login = weChatLogin();
        // Peeking leaves the intent in the queue, so getNextStartedActivity below still returns
        // it.
        TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toBinding = shadowOf(login).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), toBinding.getComponent().getClassName());
        assertEquals(Wechat.NAME, ((ThirdLoginBean) toBinding.getSerializableExtra("intent_bean")).platName);

        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, toBinding).setup().get();
        String phone = AccountSteps.newPhone();
        ((EditText) binding.findViewById(R.id.phoneEt)).setText(phone);
        binding.findViewById(R.id.checkcodeTv).performClick();
        // The code exists only after this request succeeds, so the test waits for the toast before
        // reading the code through AccountSteps.smsCode.
        TestBackend.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) binding.findViewById(R.id.validationEt)).setText(AccountSteps.smsCode(phone));
        binding.findViewById(R.id.bindingTv).performClick();
        TestBackend.idleUntil(binding::isFinishing);
        assertEquals("com.cyrenex.app.ui.MainActivity", shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals(phone, LoginManager.getInstance().getPref("phone"));
        // Draining the main looper runs the IM sign-in that login posts, before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LiveTests.imLoggedIn());

        // the account is bound now: the next WeChat login goes straight to the main screen
        ProjectContext.preferences.clear();
        // Clearing preferences logs the app out only locally. The backend keeps the binding for
        // the same ShareSDK account, which is why this login finishes directly.
        LoginActivity again = weChatLogin();
        TestBackend.idleUntil(again::isFinishing);
        assertEquals("com.cyrenex.app.ui.MainActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, LoginManager.getInstance().getPref("phone"));
    }
}

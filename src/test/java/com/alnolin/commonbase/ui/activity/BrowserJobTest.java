/*
 * Opens the order page from the Mine tab and checks the intent's address, the address the WebView
 * loads, and that the backend's page script uses the bridge. It then calls JSInterface methods
 * directly for the title, both payment choices and dialing. Finally it feeds page-finished and
 * login requests, each of which starts another screen and closes the browser, so a second browser
 * is built for the login case.
 */
package com.alnolin.commonbase.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnolin.commonbase.api.AlipaySteps;
import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.interf.JSInterface;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.mine.ui.activity.CoachSteps;
import com.alnolin.mine.ui.activity.LoginActivity;
import com.alnolin.mine.ui.activity.MyWalletActivity;
import com.cyrenex.app.TestBackend;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account web pages from the Mine tab in BrowserActivity, and the page's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    @Test
    public void orderPageAndItsBridge() throws Exception {
        ProjectContext.preferences.clear();
        AccountSteps.newUserLoggedIn();
        // The expected address carries the login token as AppToken, so it is built only after
        // login.
        String url = "https://wx.coachapp.example/#/shop/order?AppToken=" + LoginManager.getInstance().getToken();
        MainActivity main = CoachSteps.mineTab().get();
        CoachSteps.mineView(main, com.alnolin.mine.R.id.mineOrder).performClick();
        Intent page = CoachSteps.started(main);
        assertEquals(url, page.getStringExtra("intent_string"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        WebView web = browser.findViewById(R.id.Browser_WV);
        // the page comes from the backend (its path is "/"); its script talks to window.JSInterface
        assertEquals(url.replace("https://wx.coachapp.example", FrameConfig.serverUrl), shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView neither loads nor runs pages, so the HTML is fetched from the
        // backend directly to check its content.
        String html = new String(TestBackend.fetch(shadowOf(web).getLastLoadedUrl()), StandardCharsets.UTF_8);
        assertTrue(html.contains("id=\"order\" data-title=\"我的订单\"") && html.contains("window.JSInterface"));

        JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        // The title is set through the bridge as the page script would set it; idling then runs
        // the UI update before the nav bar is read.
        bridge.setAPPTitle("我的订单");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的订单", ((TextView) browser.findViewById(R.id.NavBar_Title)).getText().toString());

        // paying an order: without the chat app the user is told to install it; the backend's Alipay order stays unpaid
        bridge.getOrderId("P1", "wechat_app");
        // This toast is read with no idling, so it is shown within the bridge call itself.
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        AlipaySteps.install(browser);
        bridge.getOrderId("P1", "alipay_app");
        // The Alipay reply arrives asynchronously, so the test waits for the failure toast instead
        // of checking once.
        TestBackend.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());

        // The number becomes a tel: URI on an ACTION_DIAL intent, which opens the dialer without
        // placing a call.
        bridge.callPhone("4000000000");
        Intent dial = CoachSteps.started(browser);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());

        // the web wallet, reached on the backend's page, is shown natively
        shadowOf(web).getWebViewClient().onPageFinished(web, FrameConfig.serverUrl + "/#/mine/wallet");
        // Once the wallet address has finished loading, MyWalletActivity starts and the browser
        // finishes, so the browser cannot be reused below.
        assertEquals(MyWalletActivity.class.getName(), CoachSteps.started(browser).getComponent().getClassName());
        assertTrue(browser.isFinishing());

        // a page asking for a login opens the login screen and closes the rest
        BrowserActivity other = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        ((JSInterface) shadowOf((WebView) other.findViewById(R.id.Browser_WV)).getJavascriptInterface("JSInterface")).toAppLogin();
        // main is checked too, because the login path also closes activities other than the
        // browser that asked for it.
        assertEquals(LoginActivity.class.getName(), CoachSteps.started(other).getComponent().getClassName());
        assertTrue(other.isFinishing());
        assertTrue(main.isFinishing());
    }
}

/*
 * Drives a logged-in user from the Mine tab into BrowserActivity, then calls the page's JavaScript
 * bridge from the test to open the share popup, as the page script would. Each share platform gets
 * a fixed outcome before anything is shared, so pressing each popup button must produce the
 * matching toast. The second part passes product share data through the bridge and checks that the
 * bar's share button appears and shares that data.
 */
package com.alnolin.commonbase.api;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.interf.JSInterface;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.mine.ui.activity.CoachSteps;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing from a web page (partner invitation and product share) through the share popup. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void shareToEachPlatformAndSeeTheOutcome() throws Exception {
        // Clearing preferences first keeps state left by an earlier test out of this run.
        ProjectContext.preferences.clear();
        AccountSteps.newUserLoggedIn();
        // Outcomes are keyed by platform name and set before any share, so the loop's buttons map
        // to fixed results: WeChat completes, Moments errors, QQ cancels.
        ShareSDK.setOutcome(Wechat.NAME, ShareSDK.OUTCOME_COMPLETE);
        ShareSDK.setOutcome(WechatMoments.NAME, ShareSDK.OUTCOME_ERROR);
        ShareSDK.setOutcome(QQ.NAME, ShareSDK.OUTCOME_CANCEL);
        MainActivity main = CoachSteps.mineTab().get();
        CoachSteps.mineView(main, com.alnolin.mine.R.id.mineSEO).performClick();
        Intent page = CoachSteps.started(main);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        // The bridge is fetched from the WebView under the name the page script uses, so its
        // methods can be called without running any JavaScript.
        JSInterface bridge = (JSInterface) shadowOf((WebView) browser.findViewById(R.id.Browser_WV)).getJavascriptInterface("JSInterface");

        // the partner page's "invite friends" calls openShare with its own address
        int[] buttons = {R.id.Share_WeChat, R.id.Share_WeChatFriends, R.id.Share_QQFriends};
        String[] outcomes = {"分享成功", "分享失败", "分享已取消"};
        // Buttons and toasts are paired by index; for example, i = 1 presses Share_WeChatFriends
        // and expects the second toast. The popup is opened again on every pass.
        for (int i = 0; i < buttons.length; i++) {
            bridge.openShare(page.getStringExtra("intent_string"));
            // Lets any work the bridge posted to the main thread run, so the popup exists before
            // its views are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("no Weibo button in this popup", CoachSteps.popupView(R.id.Share_WeiBo).isShown());
            CoachSteps.popupView(buttons[i]).performClick();
            // Drained again so the outcome toast has been shown before the latest toast is read.
            ShadowLooper.idleMainLooper();
            assertEquals(outcomes[i], ShadowToast.getTextOfLatestToast());
        }

        // a product page offers its share data; the bar's share button then shares it
        assertFalse(browser.findViewById(R.id.NavBar_RightFirst).isShown());
        // The JSON carries the detail text, image path and product address, in the form the page
        // passes them.
        bridge.setShare("{\"detail\":\"瑜伽垫\",\"imagUrl\":\"static/p1.png\",\"url\":\"https://wx.mall.example/#/shop/productDetail/1\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(browser.findViewById(R.id.NavBar_RightFirst).isShown());
        browser.findViewById(R.id.NavBar_RightFirst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CoachSteps.popupView(R.id.Share_WeChat).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests that drive the wallet screens (balance, log, recharge, withdraw binding,
 * coupons and calorie-to-credit conversion) against TestBackend. Before each test the shared
 * preferences are cleared and a new user is logged in, whose phone is kept for reading SMS codes.
 * Backend answers come back asynchronously, so each step that needs one lets a callback fill a
 * one-element array or change a view, and then waits in TestBackend.idleUntil. The helpers workout
 * and walletInfo call ApiClient directly to set up or read backend state, and type and text read
 * or write TextViews by id.
 */
package com.alnolin.mine.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alnolin.commonbase.api.AlipaySteps;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet and its log, recharge, withdraw to a bound account, coupons and credits. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    /**
     * Phone number of the user created for the current test; the withdraw test reads the SMS code
     * the backend sent to it.
     */
    private String phone;

    @Before
    public void freshUser() throws Exception {
        // Preferences are cleared before the login so that no session or setting from an earlier
        // test carries over into this one.
        ProjectContext.preferences.clear();
        phone = AccountSteps.newUserLoggedIn();
    }

    @Test
    public void walletShowsTheLedgerAndOpensTheLog() throws Exception {
        // Reporting 250 kcal first means the wallet should load with 250 kcal, a 0.0 balance and 0
        // credits.
        workout(250);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Wallet info arrives from the backend after setup, so the test waits for the calorie text
        // instead of reading it at once.
        TestBackend.idleUntil(() -> "250".equals(text(wallet, R.id.kcalTv)));
        assertEquals("0.0", text(wallet, R.id.walletTv));
        assertEquals("0", text(wallet, R.id.integralTv));

        wallet.findViewById(R.id.NavBar_RightText).performClick();
        Intent log = CoachSteps.started(wallet);
        assertEquals(WalletDetailActivity.class.getName(), log.getComponent().getClassName());
        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class, log).setup().get();
        // A new user has no log entries, so the log screen shows its empty text "暂无数据" (no data
        // yet).
        CoachSteps.waitText(detail.getWindow().getDecorView(), "暂无数据");

        // calories converted elsewhere: the wallet reloads when another screen posts updata_my_wallet
        ApiResult[] done = {null};
        // Converting 100 of the 250 kcal should leave 150 kcal and give 10 credits, which the
        // assertions below expect once the wallet reloads.
        ApiClient.getInstance().convertCredit("convertCredit", 1, "100", r -> done[0] = r);
        TestBackend.idleUntil(() -> done[0] != null);
        // Posting an ApiResult whose task id is updata_my_wallet on ProjectContext.instance is the
        // only thing that tells the open wallet to reload; without it kcalTv would keep showing
        // 250.
        ApiResult task = new ApiResult();
        task.setTaskId("updata_my_wallet");
        ProjectContext.instance.post(task);
        TestBackend.idleUntil(() -> "150".equals(text(wallet, R.id.kcalTv)));
        assertEquals("10", text(wallet, R.id.integralTv));
    }

    /** The backend's order goes to the Alipay app; unpaid nothing happens, paid the wallet and its log show it. */
    @Test
    public void rechargeThroughTheBackendsOrder() throws Exception {
        WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class).setup().visible().get();
        // An amount of 0 is refused locally with the toast "充值金额需大于0" (amount must be above 0),
        // before any order is requested.
        type(recharge, R.id.moneyEt, "0");
        recharge.findViewById(R.id.payTv).performClick();
        assertEquals("充值金额需大于0", ShadowToast.getTextOfLatestToast());

        // the pay-type popup offers the other type
        recharge.findViewById(R.id.payType).performClick();
        // The main looper is idled so the pay-type popup is shown before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CoachSteps.popupView(R.id.payTypeLayout).performClick();
        assertEquals("支付宝支付", text(recharge, R.id.payTypeTv));

        // An Alipay app is installed so the backend's order can be handed to it.
        AlipaySteps.install(recharge);
        type(recharge, R.id.moneyEt, "100");
        recharge.findViewById(R.id.payTv).performClick();
        // No result status is set on the stubbed PayTask, so the payment comes back as failed and
        // only a toast appears.
        TestBackend.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // After a failed payment no screen is started, and the backend still reports a wallet of
        // "0".
        assertNull(CoachSteps.started(recharge));
        assertEquals("0", MapUtils.getString(walletInfo().getResultMap(), "wallet"));

        // Status "9000" is set for this click only; the finally block clears it so later tests
        // again see unpaid orders.
        PayTask.setResultStatus("9000");
        try {
            recharge.findViewById(R.id.payTv).performClick();
            // A paid recharge finishes the recharge screen and starts RechargeDetailActivity.
            TestBackend.idleUntil(recharge::isFinishing);
        } finally {
            PayTask.setResultStatus(null);
        }
        assertEquals(RechargeDetailActivity.class.getName(), CoachSteps.started(recharge).getComponent().getClassName());
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TestBackend.idleUntil(() -> "100.0".equals(text(wallet, R.id.walletTv)));
        WalletDetailActivity log = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
        // The log gets a "充值" (recharge) row, and its amount reads "+ 100.0".
        CoachSteps.waitText(log.getWindow().getDecorView(), "充值");
        assertEquals("+ 100.0", CoachSteps.texts(log.getWindow().getDecorView(), "+ 100.0").get(0).getText().toString());
    }

    /** Authorize the chat account, give name and SMS code to bind it; then the withdraw screen. */
    @Test
    public void withdrawNeedsABoundAccount() throws Exception {
        // The ShareSDK stub completes authorization for Wechat with an account whose nickname
        // "微信昵称" later shows on the bind-info screen.
        ShareSDK.setOutcome(Wechat.NAME, ShareSDK.OUTCOME_COMPLETE);
        ShareSDK.setAccount(Wechat.NAME, null, "wx-open-id", "微信昵称", "");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The test waits for the wallet info to load before clicking withdraw; for a user with no
        // bound account that click opens the bind screen.
        TestBackend.idleUntil(() -> "0.0".equals(text(wallet, R.id.walletTv)));
        wallet.findViewById(R.id.withdrawTv).performClick();
        Intent bind = CoachSteps.started(wallet);
        assertEquals(WithdrawBandActivity.class.getName(), bind.getComponent().getClassName());

        WithdrawBandActivity band = Robolectric.buildActivity(WithdrawBandActivity.class, bind).setup().get();
        // Tapping bind runs the stubbed authorization, after which the bind screen finishes and
        // starts the info screen.
        band.findViewById(R.id.bandTv).performClick();
        TestBackend.idleUntil(band::isFinishing);
        Intent infoIntent = CoachSteps.started(band);
        WithdrawBandInfoActivity info = Robolectric.buildActivity(WithdrawBandInfoActivity.class, infoIntent).setup().get();
        assertEquals("微信昵称", text(info, R.id.nickTv));

        info.findViewById(R.id.sendTv).performClick();
        // Once the code is sent, the hint starts with "验证码已通过短信发送至" (code sent by SMS to) and the
        // send button is disabled.
        TestBackend.idleUntil(() -> text(info, R.id.hintTv).startsWith("验证码已通过短信发送至"));
        assertFalse(info.findViewById(R.id.sendTv).isEnabled());
        info.findViewById(R.id.nextTv).performClick();
        // Going on without a name is refused with "请输入微信认证的真实姓名" (enter the real name).
        assertEquals("请输入微信认证的真实姓名", ShadowToast.getTextOfLatestToast());
        type(info, R.id.nameTv, "张三");
        // The code comes from AccountSteps.smsCode for this test's phone, i.e. the code the
        // backend sent.
        type(info, R.id.verifyTv, AccountSteps.smsCode(phone));
        info.findViewById(R.id.nextTv).performClick();
        TestBackend.idleUntil(info::isFinishing);
        WithdrawBindSuccActivity bound = Robolectric.buildActivity(WithdrawBindSuccActivity.class, CoachSteps.started(info)).setup().get();
        // The success screen shows the username stored by LoginManager.
        assertEquals(LoginManager.getInstance().getPref("username"), text(bound, R.id.nickTv));

        // the wallet now leads to the withdraw screen: under 1 yuan nothing is sent; unbinding leads back to the bind screen
        MyWalletActivity again = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // With the account now bound, the same withdraw button leads to WithdrawActivity instead
        // of the bind screen.
        TestBackend.idleUntil(() -> "0.0".equals(text(again, R.id.walletTv)));
        again.findViewById(R.id.withdrawTv).performClick();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, CoachSteps.started(again)).setup().get();
        TestBackend.idleUntil(() -> "0.0元".equals(text(withdraw, R.id.moneyTv)));
        type(withdraw, R.id.moneyEt, "5");
        withdraw.findViewById(R.id.payTv).performClick();
        // The balance is 0.0, so asking for 5 is refused locally with "余额大于1元才能提现" (balance must
        // exceed 1 yuan) and nothing is sent.
        assertEquals("余额大于1元才能提现", ShadowToast.getTextOfLatestToast());
        withdraw.findViewById(R.id.delTv).performClick();
        // Unbinding is confirmed through the right button of the message dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        TestBackend.idleUntil(withdraw::isFinishing);
        // After unbinding, the withdraw screen finishes and opens the bind screen again.
        assertEquals(WithdrawBandActivity.class.getName(), CoachSteps.started(withdraw).getComponent().getClassName());
    }

    @Test
    public void couponsAndCredits() throws Exception {
        DiscountsActivity coupons = Robolectric.buildActivity(DiscountsActivity.class).setup().get();
        View root = coupons.getWindow().getDecorView();
        CoachSteps.waitText(root, "暂无数据");
        coupons.findViewById(R.id.convertTv).performClick();
        // An empty code is refused with "请输入兑换码" (enter a code) before any request.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        redeem(coupons, "NOPE");
        // The backend refuses an unknown code asynchronously; String.valueOf lets the condition
        // run while no toast exists yet.
        TestBackend.idleUntil(() -> "兑换码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        redeem(coupons, "welcome10");
        // "welcome10" adds a ¥10 coupon to the list and clears the input field.
        CoachSteps.waitText(root, "¥10");
        assertEquals("", text(coupons, R.id.convertEt));
        assertEquals("满99元可用", CoachSteps.texts(root, "满99元可用").get(0).getText().toString());
        redeem(coupons, "WELCOME10");
        // "WELCOME10" differs only in case and is refused as "你已领取过" (already claimed), so the
        // backend treats both spellings as one code.
        TestBackend.idleUntil(() -> "你已领取过".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // calories to credits: preview, local limit, then the conversion lands in the credit log
        workout(250);
        // The credit screen takes the backend's wallet map as its intent_bean extra, which is why
        // the wallet info is fetched first.
        Intent intent = new Intent().putExtra("intent_bean", walletInfo().getResultMap());
        MyIntegralActivity credits = Robolectric.buildActivity(MyIntegralActivity.class, intent).setup().get();
        assertEquals("0", text(credits, R.id.walletTv));
        credits.findViewById(R.id.kcalTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog kcal = ShadowDialog.getLatestDialog();
        // The calorie dialog shows the 250 kcal from workout as available to convert.
        assertEquals("可兑换卡路里:250kcal", ((TextView) kcal.findViewById(R.id.haveKcalTv)).getText().toString());
        ((TextView) kcal.findViewById(R.id.moneyEt)).setText("300");
        kcal.findViewById(R.id.payTv).performClick();
        // 300 kcal is more than the 250 available, so it is refused locally with "卡路里不足" (not
        // enough calories).
        assertEquals("卡路里不足", ShadowToast.getTextOfLatestToast());
        ((TextView) kcal.findViewById(R.id.moneyEt)).setText("100");
        // The clock is moved 600 ms on before waiting, after which the preview for 100 kcal shows
        // "10积分" (10 credits).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestBackend.idleUntil(() -> "10积分".contentEquals(((TextView) kcal.findViewById(R.id.creditsTv)).getText()));
        kcal.findViewById(R.id.payTv).performClick();
        // A successful conversion opens a result dialog with a close button; closing it leaves the
        // credit count at 10.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.closeTv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTv).performClick();
        assertEquals("10", text(credits, R.id.walletTv));
        // The credit log gains a row "卡路里兑换100kcal" (100 kcal converted) with "+ 10".
        CoachSteps.waitText(credits.getWindow().getDecorView(), "卡路里兑换100kcal");
        assertEquals("+ 10", CoachSteps.texts(credits.getWindow().getDecorView(), "+ 10").get(0).getText().toString());

        // the wallet balance is 0, so a balance conversion stops before any request
        credits.findViewById(R.id.payTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog money = ShadowDialog.getLatestDialog();
        ((TextView) money.findViewById(R.id.moneyEt)).setText("5");
        // With a 0 balance, converting 5 is refused with "余额不足" (balance too low) and the dialog
        // stays open.
        money.findViewById(R.id.payTv).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(money.isShowing());
    }

    /**
     * Reports a sport record with the given calories through ApiClient and waits for the answer,
     * failing unless its code is "200"; the calories become the user's convertible kcal.
     */
    private static void workout(int kcal) throws Exception {
        ApiResult[] done = {null};
        ApiClient.getInstance().reportSport("reportSport", "2", "1800", String.valueOf(kcal), "3000", "60", "4000", "",
                r -> done[0] = r);
        TestBackend.idleUntil(() -> done[0] != null);
        assertEquals("200", MapUtils.getString(done[0].getResultMap(), "code"));
    }

    /**
     * Fetches wallet info from the backend and blocks, by idling, until the callback has stored
     * the result.
     */
    private static ApiResult walletInfo() throws Exception {
        ApiResult[] info = {null};
        ApiClient.getInstance().getWalletInfo("walletInfo", r -> info[0] = r);
        TestBackend.idleUntil(() -> info[0] != null);
        return info[0];
    }

    /**
     * Types the code into the redeem field and taps redeem; the test then waits for the outcome
     * itself.
     */
    private static void redeem(DiscountsActivity a, String code) {
        type(a, R.id.convertEt, code);
        a.findViewById(R.id.convertTv).performClick();
    }

    /**
     * Casts to TextView, which also covers EditText fields, and replaces the text.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

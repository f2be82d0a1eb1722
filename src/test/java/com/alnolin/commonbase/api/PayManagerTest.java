/*
 * Drives PayManager.payByResult with recharge orders from TestBackend. Without the client apps it
 * only shows a toast. With the Alipay package installed, the SDK result status set through PayTask
 * decides both the toast and the ResultCode reported. The test then checks that only the paid
 * answer credits the wallet. recharge() fetches each order through ApiClient.
 */
package com.alnolin.commonbase.api;


import com.alipay.sdk.app.PayTask;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.mine.ui.activity.WalletRechargeActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** PayManager with the backend's orders: no client app, then the unpaid, pending and paid answers of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * PayTask's result status is static; resetting it to null after each test keeps the unpaid
     * answer for later tests.
     */
    @After
    public void unpaidAgain() {
        PayTask.setResultStatus(null);
    }

    @Test
    public void alipayAnswersDecideTheOutcome() throws Exception {
        ProjectContext.preferences.clear();
        AccountSteps.newUserLoggedIn();
        WalletRechargeActivity host = Robolectric.buildActivity(WalletRechargeActivity.class).setup().get();
        List<ResultCode> calls = new ArrayList<>();

        // a WeChat order goes to the chat app, which this phone lacks
        PayManager.getInstance().payByResult(host, PayManager.PayType.WECHAT, recharge(1), calls::add);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        // One Alipay order is reused for the missing-app call and for all three SDK answers.
        ApiResult order = recharge(2);
        PayManager.getInstance().payByResult(host, PayManager.PayType.ALI, order, calls::add);
        assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast());

        AlipaySteps.install(host);
        String[] statuses = {null, "8000", "9000"};
        String[] toasts = {"支付失败", "支付结果确认中", "支付成功"};
        // Each status is set before its call, and the wait on the matching toast keeps the next
        // pass from starting early.
        for (int i = 0; i < statuses.length; i++) {
            PayTask.setResultStatus(statuses[i]);
            String toast = toasts[i];
            PayManager.getInstance().payByResult(host, PayManager.PayType.ALI, order, calls::add);
            TestBackend.idleUntil(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
        // unpaid reports FAIL, pending reports nothing, paid reports SUCCESS; only the paid notice credits
        assertEquals(List.of(ResultCode.FAIL, ResultCode.SUCCESS), calls);
        // After all five calls, the host activity is not finishing.
        assertFalse(host.isFinishing());
        ApiResult[] info = {null};
        ApiClient.getInstance().getWalletInfo("walletInfo", r -> info[0] = r);
        TestBackend.idleUntil(() -> info[0] != null);
        // The wallet shows 100, the amount of a single recharge, so two orders and three attempts
        // credited it only once.
        assertEquals("100", MapUtils.getString(info[0].getResultMap(), "wallet"));
    }

    /** The backend's order for a 1-yuan recharge paid by WeChat (1) or Alipay (2). */
    private static ApiResult recharge(int payType) throws Exception {
        ApiResult[] order = {null};
        // Asks for an order of 100 with the given pay type and checks that the backend answered
        // with code 200.
        ApiClient.getInstance().walletRecharge("walletRecharge", payType, 100, r -> order[0] = r);
        TestBackend.idleUntil(() -> order[0] != null);
        assertEquals("200", MapUtils.getString(order[0].getResultMap(), "code"));
        return order[0];
    }
}

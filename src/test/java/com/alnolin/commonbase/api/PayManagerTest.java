package com.alnolin.commonbase.api;

import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.alnolin.mine.ui.activity.WalletRechargeActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Alipay branch of PayManager: no client app, unpaid, pending and paid answers of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @After
    public void unpaidAgain() {
        PayTask.setResultStatus(null);
    }

    @Test
    public void alipayAnswersDecideTheOutcome() throws Exception {
        WalletRechargeActivity host = Robolectric.buildActivity(WalletRechargeActivity.class).setup().get();
        ApiResult order = new ApiResult();
        HashMap<String, Object> map = new HashMap<>();
        map.put("alipay", "app_id=demo&biz_content=order-1");
        order.setResultMap(map);
        List<ResultCode> calls = new ArrayList<>();

        PayManager.getInstance().payByResult(host, PayManager.PayType.ALI, order, calls::add);
        assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(host.getPackageManager()).installPackage(alipay);
        String[] statuses = {null, "8000", "9000"};
        String[] toasts = {"支付失败", "支付结果确认中", "支付成功"};
        for (int i = 0; i < statuses.length; i++) {
            PayTask.setResultStatus(statuses[i]);
            String toast = toasts[i];
            PayManager.getInstance().payByResult(host, PayManager.PayType.ALI, order, calls::add);
            TestBackend.idleUntil(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
        // unpaid reports FAIL, pending reports nothing, paid reports SUCCESS
        assertEquals(List.of(ResultCode.FAIL, ResultCode.SUCCESS), calls);
        assertFalse(host.isFinishing());
    }
}

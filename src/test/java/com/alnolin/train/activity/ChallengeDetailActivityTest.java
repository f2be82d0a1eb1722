/*
 * Checks that a paid challenge is not joined without a successful payment. The challenge row is
 * fetched from the backend's list and passed to the detail screen as its intent bean. Two payment
 * attempts are then made from the pay-type dialog. With an empty balance the first is refused with
 * a toast, and with the Alipay steps installed the order stays unpaid and a failure toast appears.
 * After each attempt the join button stays enabled, and leaving the screen reports
 * RESULT_CANCELED.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alnolin.commonbase.api.AlipaySteps;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paid challenge is joined only when the payment goes through: from the balance, or by the Alipay app. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailActivityTest {

    @Test
    public void aPaidChallengeNeedsTheMoney() throws Exception {
        TrainTests.login("13800000002");   // an empty wallet
        // A one-element array lets the callback lambda store the result; until polls until it is
        // set.
        ApiResult[] list = {null};
        ApiClient.getInstance().request("list", "https://api.trainapp.example/trainapp/challenge/challengeList",
                ApiClient.getInstance().getCommonParams(), r -> list[0] = r);
        TrainTests.until(() -> list[0] != null);
        HashMap<String, Object> ride = null;
        for (Map<String, Object> row : MapUtils.<Map<String, Object>>getList(list[0].getResultMap(), "challengeList")) {
            if ("周末骑行赛".equals(MapUtils.getString(row, "title"))) {
                // The row is copied into a HashMap, which is Serializable and so can travel as the
                // intent extra.
                ride = new HashMap<>(row);
            }
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChallengeDetailActivity.class).putExtra("intent_bean", ride);
        ChallengeDetailActivity detail = Robolectric.buildActivity(ChallengeDetailActivity.class, open).setup().visible().get();
        assertEquals("挑战契约金：5.00", ((TextView) detail.findViewById(R.id.momeyTv)).getText().toString());

        // paid from the balance: 5 yuan are not there
        detail.findViewById(R.id.joinTv).performClick();
        // A dialog counts as the payment dialog only once it contains the payType view, so an
        // earlier unrelated dialog is never clicked.
        TrainTests.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.payType) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rewardTv).performClick();
        TrainTests.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The enabled join button shows the refused payment did not mark the challenge as joined.
        assertTrue(detail.findViewById(R.id.joinTv).isEnabled());

        // paid by Alipay: the backend's order goes to the Alipay app, where it stays unpaid
        AlipaySteps.install(detail);
        detail.findViewById(R.id.joinTv).performClick();
        TrainTests.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.payType) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        // Alipay is selected before confirming; the first attempt confirmed without a choice and
        // was paid from the balance.
        AlipaySteps.choose(pay);
        pay.findViewById(R.id.rewardTv).performClick();
        // showedToast looks at every toast shown, not only the latest, so the wait ends even if
        // another toast follows; the next assertion then requires this one to be last.
        TrainTests.until(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.joinTv).isEnabled());
        detail.onBackPressed();
        // With no join, the screen keeps RESULT_CANCELED as its result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }
}

// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no wallet app or payment page here,
// so every payment answers unpaid (6001, cancelled by the user) unless a test sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Status a payment answers when no test has set one: the user left the payment unpaid. */
    public static final String STATUS_UNPAID = "6001";

    private static volatile String resultStatus = STATUS_UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus the next payments answer ("9000" paid, "8000" pending, ...); null restores 6001. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? STATUS_UNPAID : status;
    }

    /** Runs the payment for the signed order string and answers "resultStatus={..};result={..};memo={..}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        String memo = STATUS_UNPAID.equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};result={};memo={" + memo + "}";
    }
}

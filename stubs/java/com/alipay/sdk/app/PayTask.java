// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no wallet app or payment page here,
// so every payment answers unpaid (6001, cancelled by the user) unless a test sets another status. A paid
// answer (9000) first sends the order's notify address the payment service's notice, as the service does.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
        if ("9000".equals(status)) {
            try {
                notifyPaid(orderInfo);
            } catch (Exception e) {
                status = "6002";
            }
        }
        String memo = STATUS_UNPAID.equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};result={};memo={" + memo + "}";
    }

    /** Posts the notice of a paid trade (out_trade_no, total_amount, trade_status) to the order's notify_url. */
    private static void notifyPaid(String orderInfo) throws Exception {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int i = pair.indexOf('=');
            order.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        JSONObject content = new JSONObject(order.get("biz_content"));
        String notice = "app_id=" + URLEncoder.encode(order.get("app_id"), "UTF-8")
                + "&out_trade_no=" + URLEncoder.encode(content.getString("out_trade_no"), "UTF-8")
                + "&total_amount=" + content.getString("total_amount") + "&trade_status=TRADE_SUCCESS";
        HttpURLConnection http = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(notice.getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            throw new IllegalStateException("notice refused: " + http.getResponseCode());
        }
        http.disconnect();
    }
}

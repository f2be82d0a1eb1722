/*
 * Starts a payment through one of two flows. `payByType` (recharge) and `payByOrder` each check
 * login, store the activity and callback in the singleton and request payment parameters from
 * `ApiClient`. `payByResult` skips that request and uses a result the caller already has.
 * `handlePayResult` then launches the Alipay SDK on a worker thread or sends a WeChat `PayReq`.
 * `onPaySuccess`, `onPayFailed` and `onPayCancel` close the loading view and report the outcome
 * through the stored activity and callback. Because those fields are shared, a new payment started
 * before the previous one reports replaces the target of its outcome.
 */
package com.alnolin.commonbase.api;

import android.text.TextUtils;
import android.util.Log;

import app.util.CommonUtils;

import com.alipay.sdk.app.PayTask;
import com.alnolin.commonbase.R;
import com.alnolin.commonbase.bean.PayData;
import com.alnolin.commonbase.pay.PayResult;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;

/**
 * Singleton whose `activity` and `callback` are set at the start of each payment and read by the
 * outcome methods. Those methods must not run before a pay method has set them.
 */
public class PayManager extends ApiResultHandler {
    private static PayManager instance;
    private BaseActivity activity;
    private ResultCallback callback;

    /**
     * The `type` integer is what is sent to the server in both payment requests.
     */
    public enum PayType {
        BALANCE(0), WECHAT(1), ALI(2);
        public int type;

        PayType(int type) {
            this.type = type;
        }
    }

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * 根据int获取paytype
     *
     * @param type
     * @return
     */
    public PayType getPayType(int type) {
        // Only 0 and 1 are matched exactly, and every other value becomes ALI. For example, 2 →
        // ALI, 7 → ALI and -1 → ALI.
        return type == 0
                ? PayType.BALANCE
                : type == 1
                ? PayType.WECHAT
                : PayType.ALI;
    }

    /**
     * 充值
     *
     * @param activity activity
     * @param type     pay type
     */
    public void payByType(BaseActivity activity, final PayType type, int rechargeId, ResultCallback callback) {
        // Not logged in means the login screen is opened and the method returns without any
        // callback.
        if (!LoginManager.getInstance().checkLogin(activity))
            return;
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        // Stored before the request so that the asynchronous outcome methods can reach the caller.
        this.activity = activity;
        this.callback = callback;
        activity.showLoding(true);
        ApiClient.getInstance().walletRecharge("com.alnolin.commonbase.e.c0", type.type, rechargeId, result -> {
            ApiClient.getInstance().handleResult(result, code -> {
                // Only SUCCESS and FAIL are handled, so any other code leaves the loading view
                // open with no callback.
                switch (code) {
                    case SUCCESS:
                        handlePayResult(type, result);
                        break;
                    case FAIL:
                        onPayFailed();
                        break;
                }
            });
        });
    }

    /**
     * 支付
     *
     * @param activity
     * @param type
     * @param orderId
     */
    public void payByOrder(BaseActivity activity, final PayType type, String orderId, ResultCallback callback) {
        if (!LoginManager.getInstance().checkLogin(activity))
            return;
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        this.activity = activity;
        this.callback = callback;
        activity.showLoding(true);
        // Same flow as the recharge request, with an order id in place of the recharge id.
        ApiClient.getInstance().payOrder("com.alnolin.commonbase.e.c0", type.type, orderId, result -> {
            ApiClient.getInstance().handleResult(result, code -> {
                switch (code) {
                    case SUCCESS:
                        handlePayResult(type, result);
                        break;
                    case FAIL:
                        onPayFailed();
                        break;
                }
            });
        });
    }

    /**
     * 使用已有的结果支付
     *
     * @param activity
     * @param type
     * @param result
     */
    public void payByResult(BaseActivity activity, final PayType type, ApiResult result, ResultCallback callback) {
        // No login check and no null check. The given result must already hold the "alipay" field
        // or the WeChat fields read below.
        this.activity = activity;
        this.callback = callback;
        activity.showLoding(true);
        handlePayResult(type, result);


    }

    private void handlePayResult(PayType type, ApiResult result) {
        // A null result map does nothing here, and no outcome method is called.
        if (result.getResultMap() != null) {
            switch (type) {
                case ALI:
                    // When the client is missing, only the dialog is dismissed and no callback is
                    // made, so the caller is not told of the failure.
                    if (!CommonUtils.isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
                        activity.toast("请安装支付宝客户端");
                        DialogHelper.getInstance().dismissDialog();
                    } else {
                        final BaseActivity currentActivity = this.activity;
                        final String alipayInfo = MapUtils.getString(result.getResultMap(), "alipay");
                        // The SDK's `pay` call blocks until the user finishes, so it runs on a new
                        // thread. The outcome is then posted back with `runOnUiThread`.
                        Runnable payRunnable = () -> {
                            PayTask alipay = new PayTask(currentActivity);
                            String mResult = alipay.pay(alipayInfo, true);
                            Log.e("Debug-E", "返回信息11：" + mResult);
                            currentActivity.runOnUiThread(() -> {
                                PayResult payResult = new PayResult(mResult);
                                String resultStatus = payResult.getResultStatus();
                                Log.e("Debug-E", "返回信息：" + resultStatus);
                                // Status "9000" counts as success. "8000" closes the loading view
                                // and shows the `pay_result_lod` text without calling the
                                // callback. Any other status fails.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    onPaySuccess();
                                } else {
                                    if (TextUtils.equals(resultStatus, "8000")) {
                                        activity.closeLoding();
                                        activity.toast(ProjectContext.resources.getString(R.string.pay_result_lod));
                                    } else {
                                        onPayFailed();
                                    }
                                }
                            });
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                    break;
                case WECHAT:
                    if (!CommonUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                        activity.toast("请安装微信客户端");
                        DialogHelper.getInstance().dismissDialog();
                    } else {
                        BaseActivity currentActivity = this.activity;
                        HashMap<String, Object> detail = result.getResultMap();
                        // The same "appid" is used to create the API, register it and fill the
                        // request. This branch calls neither `onPaySuccess` nor `onPayFailed`.
                        IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, MapUtils.getString(detail, "appid"));
                        api.registerApp(MapUtils.getString(detail, "appid"));
                        PayReq request = new PayReq();
                        request.appId = MapUtils.getString(detail, "appid");
                        request.partnerId = MapUtils.getString(detail, "partnerid");
                        request.prepayId = MapUtils.getString(detail, "prepayid");
                        request.nonceStr = MapUtils.getString(detail, "noncestr");
                        request.timeStamp = MapUtils.getString(detail, "timestamp");
                        request.packageValue = MapUtils.getString(detail, "package");
                        request.sign = MapUtils.getString(detail, "sign");
                        request.extData = "app data"; // optional
                        PayData r = MapUtils.getObject(detail, "data", PayData.class);
                        api.sendReq(request);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 支付失败回调
     */
    public void onPayFailed() {
        // The failure message is both shown as a toast and passed to the callback as FAIL.
        activity.closeLoding();
        activity.toast(ProjectContext.resources.getString(R.string.pay_fail));
        if (callback != null) {
            callback.onResult(ResultCode.FAIL.setMessage(ProjectContext.resources.getString(R.string.pay_fail), ""));
        }
    }

    /**
     * 支付成功回调
     */
    public void onPaySuccess() {
        // Reports plain SUCCESS to the stored callback, with no message attached.
        activity.closeLoding();
        activity.toast(ProjectContext.resources.getString(R.string.pay_success));
        if (callback != null) {
            callback.onResult(ResultCode.SUCCESS);
        }
    }

    /**
     * 支付取消回调
     */
    public void onPayCancel() {
        // Only closes the loading view and shows a toast, and the stored callback is not called.
        activity.closeLoding();
        activity.toast(ProjectContext.resources.getString(R.string.pay_cancel));
    }
}

/*
 * Receives WeChat Open SDK callbacks for the app and turns a payment result into a PayManager
 * success, failure or cancel call. Each incoming intent, at creation or later through onNewIntent,
 * is passed to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. The
 * activity has no view of its own and finishes after any response.
 */
package com.cyrenex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alnolin.commonbase.api.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //支付回调
        if (baseResp.getType() == 5) {
            switch (baseResp.errCode) {
                case 0:             //支付成功
                    PayManager.getInstance().onPaySuccess();
                    break;
                case -1:             //支付失败
                    // Logs the SDK's error text before reporting the failure.
                    Log.i("Debug-I", baseResp.errStr);
                    PayManager.getInstance().onPayFailed();
                    break;
                case -2:            //用户取消支付
                    PayManager.getInstance().onPayCancel();
                    break;
                // Other error codes reach no PayManager callback.
                default:
                    break;
            }
        }
        // Runs for every response, so the activity always closes once a result has been relayed.
        finish();
    }


}

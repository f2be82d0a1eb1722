/*
 * Turns a network result into a ResultCode for the caller's callback, or treats a "code" of "-1"
 * as a forced logout. In the logout case it resets the BLE manager, logs out, opens the login
 * activity from the current activity, closes every other activity and returns without calling the
 * callback. A successful connection maps to SUCCESS only when "code" equals "200" and carries the
 * server's "message" and "message_en". A failed connection maps to FAIL or FAIL_HAS_CACHE with the
 * connection type's own message. Requests go straight to the base class's request.
 */
package com.alnolin.commonbase.api;

import android.content.Intent;

import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.api.BaseApiHandler;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.NetResultType;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.MapUtils;

import app.text.TextBuilder;

import java.util.Map;

public class ApiResultHandler extends BaseApiHandler {

    @Override
    public void handleResult(ApiResult result, ResultCallback callback) {
        // Checked before the connection type, so a "-1" code takes priority over every other
        // outcome.
        if (TextBuilder.valueEquals(result, "code", "-1")) {
            // code -1: clear the login state and open the login screen
            LoginManager loginManager = LoginManager.getInstance();
            try {
                BleManager.getInstance().reset();
                loginManager.logout();
                // Opening the login screen needs a current activity as context; with none, this
                // step is skipped but the other activities are still finished below.
                if (AppManager.getInstance().currentActivity() != null) {
                    AppManager.getInstance().currentActivity()
                            .startActivity(new Intent(AppManager.getInstance().currentActivity(),
                                    Class.forName("com.alnolin.mine.ui.activity.LoginActivity")));
                }
                // The login activity is looked up by class name at runtime; if that class can't be
                // loaded, the catch below rethrows as a NullPointerException with a message.
                AppManager.getInstance().finishAllExcept(
                        new Class[]{Class.forName("com.alnolin.mine.ui.activity.LoginActivity")});
                return;
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("Can not find LoginActivity");
            }
        }

        if (result.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
            // Any value other than "200", including a missing "code", yields FAIL.
            ResultCode code = TextBuilder.valueEquals(result, "code", "200") ? ResultCode.SUCCESS : ResultCode.FAIL;
            callback.onResult(code.setMessage(MapUtils.getString(result.getResultMap(), "message"),
                    MapUtils.getString(result.getResultMap(), "message_en")));
        } else {
            // FAIL_HAS_CACHE tells the caller that the result reports a cached copy.
            ResultCode code = result.isHasCach() ? ResultCode.FAIL_HAS_CACHE : ResultCode.FAIL;
            // The connection type has a single message, so it is passed for both language slots.
            callback.onResult(code.setMessage(result.getNetResultType().getMessage(),
                    result.getNetResultType().getMessage()));
        }
    }

    @Override
    public void sendRequest(String name, String method, Map<String, Object> params, RequestCallback callback) {
        request(name, method, params, callback);
    }
}

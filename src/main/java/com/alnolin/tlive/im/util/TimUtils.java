package com.alnolin.tlive.im.util;

import android.content.Context;
import android.util.Log;

import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

/**
 * The app's link to the IM service: SDK start, login of the signed-in user, logout and the unread
 * count shown on the message badges.
 */
public class TimUtils {
    private static final String TAG = "TimUtils";
    // The IM account's app id is not in the code.
    private static final int SDK_APP_ID = 0;
    // navToHome tries the IM login this many times in all.
    private static final int MAX_LOGIN_TRIES = 3;

    private static TimUtils instance;

    private TimUtils() {
    }

    public static synchronized TimUtils getInstance() {
        if (instance == null) {
            instance = new TimUtils();
        }
        return instance;
    }

    /**
     * Starts the IM SDK (after the user has accepted the agreement).
     */
    public void initImsdk(Context app) {
        TIMManager.getInstance().init(app, new TIMSdkConfig(SDK_APP_ID));
    }

    /**
     * Logs the signed-in user (pref "user_id") in to IM with userSig. Runs in the background; the
     * caller opens the main screen itself. tries counts the attempts made so far (0 at first).
     */
    public void navToHome(String userSig, Context context, int tries) {
        String userId = ProjectContext.preferences.getString("user_id");
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.w(TAG, "IM login failed: " + code + " " + desc);
                if (tries + 1 < MAX_LOGIN_TRIES) {
                    navToHome(userSig, context, tries + 1);
                }
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "IM login " + userId);
                // the unread counts of the user's conversations are known now
                ApiResult result = new ApiResult();
                result.setTaskId("updata_IM_message");
                ProjectContext.appContext.post(result);
            }
        });
    }

    public void imLogout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.w(TAG, "IM logout failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "IM logout");
            }
        });
    }

    /**
     * Unread messages over all conversations of the IM user.
     */
    public long getUnreadNum() {
        long count = 0;
        for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
            count += new TIMConversationExt(conversation).getUnreadMessageNum();
        }
        return count;
    }
}

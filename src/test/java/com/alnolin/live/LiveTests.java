package com.alnolin.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.tlive.im.util.TimUtils;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the live/activity job tests: the app's own login (server, then IM), a text
 * message from another user, and finding views by their text.
 */
public final class LiveTests {
    private LiveTests() {
    }

    /** Logs in with the app's calls (password "123456") and waits for the IM login. */
    public static void login(String phone) throws Exception {
        TestBackend.start();
        final boolean[] done = {false};
        ApiClient.getInstance().loginByPhone("updata_login", phone, "123456", result ->
                LoginManager.getInstance().loginWithSession(null, phone, code -> {
                    if (code == ResultCode.SUCCESS) {
                        TimUtils.getInstance().navToHome(LoginManager.getInstance().getPref("USER_SING"),
                                ProjectContext.appContext, 0);
                    }
                    done[0] = true;
                }, result));
        TestBackend.idleUntil(() -> done[0]);
        String uid = LoginManager.getInstance().getPref("user_id");
        TestBackend.idleUntil(() -> uid.equals(TIMManager.getInstance().getLoginUser()));
    }

    /** A plain text message, as another user sends it. */
    public static TIMMessage textMessage(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem element = new TIMTextElem();
        element.setText(text);
        message.addElement(element);
        return message;
    }

    /** The shown views whose text is text. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    /** Waits until a shown view has text, then returns it. */
    public static TextView waitText(View root, String text) throws InterruptedException {
        TestBackend.idleUntil(() -> !withText(root, text).isEmpty());
        return withText(root, text).get(0);
    }

    private static void collect(View v, String text, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}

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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrolor.projectframe.FrameConfig;
import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * Shared steps of the live/activity job tests: the app's own login (server, then IM), a text
 * message from another user's phone, IM group membership, and finding views by their text.
 */
public final class LiveTests {
    private LiveTests() {
    }

    /** Logs in with the app's calls (password "123456"), the IM login included. */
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
    }

    /**
     * The other phone: user uid sends msg to peer through the IM service over the network, as that
     * user's own app does, while this app stays logged in as itself.
     */
    public static void sendAs(String uid, TIMConversationType type, String peer, TIMMessage msg) throws IOException {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < msg.getElementCount(); i++) {
            elems.add(msg.getElement(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("user", uid);
        body.addProperty("ctype", type.name());
        body.addProperty("peer", peer);
        body.add("elems", IMCore.encode(elems));
        Request send = new Request.Builder().url(FrameConfig.serverUrl + "/v4/im/send")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response answer = new OkHttpClient().newCall(send).execute()) {
            assertEquals(0, JsonParser.parseString(answer.body().string()).getAsJsonObject().get("code").getAsInt());
        }
    }

    /** Whether the logged-in user is a member of the IM group, as the IM service answers. */
    public static boolean imMember(String group) throws InterruptedException {
        return LiveTests.<TIMGroupSelfInfo>answers(cb -> TIMGroupManagerExt.getInstance().getSelfInfo(group, cb));
    }

    /** Whether the app is logged in to IM: the service answers a call that only a logged-in user may make. */
    public static boolean imLoggedIn() throws InterruptedException {
        return LiveTests.<TIMGroupPendencyListGetSucc>answers(cb -> TIMGroupManagerExt.getInstance().getGroupPendencyList(new TIMGroupPendencyGetParam(), cb));
    }

    private static <T> boolean answers(Consumer<TIMValueCallBack<T>> call) throws InterruptedException {
        int[] ok = {-1};
        call.accept(new TIMValueCallBack<T>() {
            @Override
            public void onError(int code, String desc) {
                ok[0] = 0;
            }

            @Override
            public void onSuccess(T value) {
                ok[0] = 1;
            }
        });
        TestBackend.idleUntil(() -> ok[0] >= 0);
        return ok[0] == 1;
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

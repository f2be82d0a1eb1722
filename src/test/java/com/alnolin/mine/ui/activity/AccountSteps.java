package com.alnolin.mine.ui.activity;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.cyrenex.app.TestBackend;
import com.google.gson.Gson;
import com.ralrolor.projectframe.FrameConfig;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import app.util.CommonUtils;

/**
 * Test steps shared by the account tests: fresh accounts on the backend replacement, the SMS code
 * it would have sent, and a login through the app's own login call.
 */
public final class AccountSteps {
    private static final Random RND = new Random();

    private AccountSteps() {
    }

    /** A phone number nobody has registered yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", RND.nextInt(100000000));
    }

    /** Calls an endpoint of the backend directly (not through the app) and returns its answer. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> call(String route, String... keyValues) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(FrameConfig.serverUrl + "/sportapp/" + route + query).openConnection();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Map.class);
        }
    }

    /** The SMS code the backend issued last for phone (null when none): the server logs it in place of an SMS. */
    public static String smsCode(String phone) {
        return TestBackend.server().smsCode(phone);
    }

    /** Registers phone with password on the backend, as a user who did it earlier. */
    public static void register(String phone, String password) throws Exception {
        call("login/getPhoneCode", "phone", phone);
        Map<String, Object> answer = call("login/phoneRegister", "phone", phone,
                "password", CommonUtils.md5Hex(password), "code", smsCode(phone));
        if (!"200".equals(answer.get("code"))) {
            throw new AssertionError(answer);
        }
    }

    /** Logs in through ApiClient and LoginManager as the login screen does, and waits for it. */
    public static void login(String phone, String password) throws Exception {
        TestBackend.start();
        ApiClient.getInstance().loginByPhone("updata_login", phone, password,
                result -> LoginManager.getInstance().loginWithSession(null, phone, null, result));
        TestBackend.idleUntil(() -> LoginManager.getInstance().isLoggedIn());
    }

    /** A fresh registered and logged-in user; returns the phone. */
    public static String newUserLoggedIn() throws Exception {
        TestBackend.start();
        String phone = newPhone();
        register(phone, "123456");
        login(phone, "123456");
        return phone;
    }
}

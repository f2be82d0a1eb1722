package com.alnolin.mine.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.mine.ui.fragment.MineFragment;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.ProjectContext;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.model.ApiResult;

import app.util.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the coach, wallet and shop tests: picking a picture the way the system screens
 * answer, finding shown texts, and calling the backend through the app's own ApiClient.
 */
public final class CoachSteps {
    private CoachSteps() {
    }

    /** Taps v, picks "album" in the source dialog, answers the gallery and crop screens; returns the crop file. */
    public static File pickPicture(Activity activity, View v) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        Intent pick = started(activity);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = started(activity);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write(picture());
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return file;
    }

    /** The cropped picture's bytes (a 64x36 JPEG), as pickPicture writes them. */
    public static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The signed-in main screen with its Mine tab open; returns the controller (for pause/resume). */
    public static ActivityController<MainActivity> mineTab() {
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(com.cyrenex.app.R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The Mine tab's own view with this id. */
    public static View mineView(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("the Mine tab is not open");
    }

    /** The next screen the app started (permission prompts of the main screen are skipped), or null. */
    public static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Calls an endpoint through ApiClient.sendRequest with the given params and waits for the answer. */
    public static ApiResult call(String url, Map<String, Object> params) throws Exception {
        ApiResult[] answer = {null};
        ApiClient.getInstance().sendRequest("check", url, params, r -> answer[0] = r);
        TestBackend.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers a new user on the backend and logs it in there (not in the app); returns {phone, token, user_id, username}. */
    @SuppressWarnings("unchecked")
    public static String[] otherUser() throws Exception {
        String phone = AccountSteps.newPhone();
        AccountSteps.register(phone, "123456");
        Map<String, Object> user = (Map<String, Object>) AccountSteps.call("login/phoneLogin", "phone", phone,
                "password", CommonUtils.md5Hex("123456")).get("user");
        return new String[]{phone, String.valueOf(user.get("token")), String.valueOf(user.get("user_id")),
                String.valueOf(user.get("username"))};
    }

    /** Sends a key press (down) to v, as the soft keyboard's Enter does. */
    public static void pressEnter(View v) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The view with this id in the newest window that has one (popups are windows of their own). */
    public static View popupView(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no window shows view " + id);
    }

    /** The shown text views under root whose text contains text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    /** Waits until a shown view under root contains text, and returns the first one. */
    public static TextView waitText(View root, String text) throws InterruptedException {
        try {
            TestBackend.idleUntil(() -> !texts(root, text).isEmpty());
        } catch (AssertionError e) {
            List<String> shown = new ArrayList<>();
            for (TextView v : texts(root, "")) {
                shown.add(v.getText().toString());
            }
            throw new AssertionError("\"" + text + "\" not shown; shown: " + shown);
        }
        return texts(root, text).get(0);
    }

    private static void collect(View v, String text, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}

package com.alnolin.mine.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.model.ApiResult;

import org.robolectric.shadows.ShadowAlertDialog;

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
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return file;
    }

    /** Calls an endpoint through ApiClient.sendRequest with the given params and waits for the answer. */
    public static ApiResult call(String url, Map<String, Object> params) throws Exception {
        ApiResult[] answer = {null};
        ApiClient.getInstance().sendRequest("check", url, params, r -> answer[0] = r);
        TestBackend.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** The shown text views under root whose text contains text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    /** Waits until a shown view under root contains text, and returns the first one. */
    public static TextView waitText(View root, String text) throws InterruptedException {
        TestBackend.idleUntil(() -> !texts(root, text).isEmpty());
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

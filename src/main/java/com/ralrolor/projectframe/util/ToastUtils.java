/*
 * Shows short toasts with the application context. Calls made off the main thread are posted to a
 * handler on the main looper. The ResultCode variants show the code's message through
 * ProjectContext.appContext.
 */
package com.ralrolor.projectframe.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;

/**
 * Short toasts, shown on the main thread from any thread. Empty texts show nothing.
 */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, so anything posted to it runs on the main
     * thread whichever thread posts.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The toast keeps no reference to an activity passed in; the given context is used only
        // when getApplicationContext returns null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main thread the toast shows at once; from any other thread it shows later, when
        // the post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The code's message, e.g. the server's "message" after handleResult.
     */
    public static void showError(ResultCode code) {
        // A code whose message was never set holds "", which show ignores, so nothing appears.
        if (code != null) {
            show(ProjectContext.appContext, code.getMessage());
        }
    }

    public static void showRes(int resId) {
        // Before appContext is set nothing is shown, and the resource is not looked up.
        if (ProjectContext.appContext != null) {
            show(ProjectContext.appContext, ProjectContext.appContext.getString(resId));
        }
    }

    // Other names the callers use for the members above.
    public static void showToast(Context context, CharSequence text) { show(context, text); }
    public static void showText(Context context, CharSequence text) { show(context, text); }
    public static void show(ResultCode code) { showError(code); }
    public static void showToast(ResultCode code) { showError(code); }
    public static void showResult(ResultCode code) { showError(code); }
    public static void showResultError(ResultCode code) { showError(code); }
    public static void showResultToast(ResultCode code) { showError(code); }
}

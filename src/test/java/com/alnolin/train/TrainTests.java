package com.alnolin.train;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.cyrenex.app.TestBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the training job tests: the app's own login against the backend replacement and
 * finding shown views by their text.
 */
public final class TrainTests {
    private TrainTests() {
    }

    /** Logs in with the app's calls (password "123456"), as the login screen does. */
    public static void login(String phone) throws Exception {
        TestBackend.start();
        final boolean[] done = {false};
        ApiClient.getInstance().loginByPhone("updata_login", phone, "123456", result ->
                LoginManager.getInstance().loginWithSession(null, phone, code -> done[0] = true, result));
        TestBackend.idleUntil(() -> done[0]);
    }

    /** Waits until a shown view has text, then returns it. */
    public static TextView waitText(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (find(root, text) == null) {
            // advancing the clock lets the pending layout passes run as well
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" in:" + dump(root, ""));
            }
            Thread.sleep(5);
        }
        return find(root, text);
    }

    /** The first shown text view whose text is text, or null. */
    public static TextView find(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out.isEmpty() ? null : out.get(0);
    }

    public static String dumpAll(View v) { return dump(v, ""); }

    /** The shown texts under v, one per line, for a failure message. */
    static String dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder("\n" + indent + v.getClass().getSimpleName());
        if (v instanceof TextView) {
            sb.append(" '").append(((TextView) v).getText()).append("'");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(dump(((ViewGroup) v).getChildAt(i), indent + " "));
            }
        }
        return sb.toString();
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

package com.alnolin.train;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.live.LiveTests;
import com.cyrenex.app.TestBackend;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.ProjectContext;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /**
     * Runs the main looper, moving its clock on, until the condition holds: network answers come
     * from other threads, and delayed steps (layout passes, timers) need the time to pass.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Signed in as phone, opens the main screen's Exercise tab and returns the main screen. */
    public static MainActivity openExerciseTab(String phone) throws Exception {
        login(phone);
        ProjectContext.preferences.putBoolean("NOT_FIRST", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(com.cyrenex.app.R.id.tab_train).performClick();
        waitText(main.getWindow().getDecorView(), "开始");
        return main;
    }

    /** The view itself or its nearest ancestor with the id (the row a text belongs to). */
    public static View up(View v, int id) {
        while (v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Waits until a shown view has text, then returns it. */
    public static TextView waitText(View root, String text) throws InterruptedException {
        try {
            until(() -> find(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:" + dump(root, ""));
        }
        return find(root, text);
    }

    /** The first shown text view whose text is text, or null. */
    public static TextView find(View root, String text) {
        List<TextView> out = LiveTests.withText(root, text);
        return out.isEmpty() ? null : out.get(0);
    }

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
}

/*
 * Drives the activity and course screens end to end under Robolectric against the test backend.
 * Each test logs in, builds a detail screen from a list row or from an Intent carrying an id and a
 * title, and waits for the join button. It then clicks through the sign-up or pay dialog and
 * checks the toast, the join button and the detail screen that opens again. payWithAlipay,
 * openLesson and open are the shared steps: the last two climb from a visible title to its
 * clickable row and return what the click started. PayTask's result status is static state shared
 * across tests, so the After hook clears it after each one.
 */
package com.alnolin.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alnolin.commonbase.api.AlipaySteps;
import com.alnolin.live.LiveTests;
import com.alnolin.live.R;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.tlive.play.TCVodPlayerActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse activities and courses, sign up, pay, watch video lessons and listen to audio lessons. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {

    @After
    public void unpaidAgain() {
        // Clears the status that aPaidAlipaySignUpOpensEveryLesson sets.
        // anUnpaidAlipaySignUpSignsNobodyUp sets none of its own and counts on this cleared status
        // to get a failed payment.
        PayTask.setResultStatus(null);
    }

    @Test
    public void signUpForAFreeActivity() throws Exception {
        // Logs in with a fixed account the backend already knows, so the participant counts
        // asserted below depend on that account's state on the backend.
        LiveTests.login("13800000003");
        CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().visible().get();
        // open finds the row by its title text and clicks it. It builds the screen from the Intent
        // the click started, and fails if that Intent names another class.
        ActivityDetailActivity detail = open(courses, "周末公园晨跑", ActivityDetailActivity.class);
        View join = detail.findViewById(R.id.joinTv);
        // The join button shows only once the detail has loaded from the backend, so clicking it
        // at once would hit a hidden view.
        TestBackend.idleUntil(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        // Waits for the dialog shown after the sign-up succeeds; its close button is what starts
        // the detail screen again.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTv).performClick();
        // the detail opens again, now as signed up: no join button, one more participant
        Intent again = shadowOf(detail).getNextStartedActivity();
        // setup runs create, start and resume on the started Intent, so the reopened screen
        // fetches the detail afresh rather than reusing the old screen's data.
        ActivityDetailActivity reopened = Robolectric.buildActivity(ActivityDetailActivity.class, again).setup().get();
        TextView num = reopened.findViewById(R.id.numTv);
        // The count text stays empty until the detail answer arrives, so asserting earlier would
        // compare against an empty string.
        TestBackend.idleUntil(() -> num.getText().length() > 0);
        assertEquals(View.GONE, reopened.findViewById(R.id.joinTv).getVisibility());
        assertEquals("1人", num.getText().toString());
    }

    @Test
    public void aPaidCourseIsRefusedWithoutBalance() throws Exception {
        LiveTests.login("13800000003");
        // The course id travels as a String under intent_int, and the title under intent_string.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent()
                .putExtra("intent_int", "3").putExtra("intent_string", "居家拉伸课（线上）")).setup().get();
        TextView join = detail.findViewById(R.id.joinTv);
        TestBackend.idleUntil(() -> join.getVisibility() == View.VISIBLE);
        // The price in the label shows the course is paid, so the click leads to the pay dialog
        // rather than a free sign-up.
        assertEquals("加入学习 ¥9.9", join.getText().toString());
        join.performClick();
        // Runs the main-thread work the click posted, so the pay dialog is already showing when it
        // is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        // No pay type is chosen, so the payment goes against the account balance. The backend
        // refuses it with the insufficient-balance toast, and the join button must stay visible.
        pay.findViewById(R.id.payTv).performClick();
        TestBackend.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, join.getVisibility());
    }

    @Test
    public void anUnpaidAlipaySignUpSignsNobodyUp() throws Exception {
        LiveTests.login("13800000003");
        ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent()
                .putExtra("intent_int", "2").putExtra("intent_string", "减脂训练营（线下课）")).setup().get();
        View join = detail.findViewById(R.id.joinTv);
        TestBackend.idleUntil(() -> join.getVisibility() == View.VISIBLE);
        // No result status is set for PayTask here, so the Alipay step ends in the payment-failed
        // toast.
        payWithAlipay(detail, join);
        TestBackend.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, join.getVisibility());
        // Nothing was started and the count is still zero: a failed payment must not sign the user
        // up.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("0人", ((TextView) detail.findViewById(R.id.numTv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aPaidAlipaySignUpOpensEveryLesson() throws Exception {
        // Clears saved preferences so the new user's session is not mixed with one left behind by
        // an earlier test.
        ProjectContext.preferences.clear();
        // A freshly registered user has not bought the course, so the whole pay flow runs from the
        // start.
        AccountSteps.newUserLoggedIn();
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent()
                .putExtra("intent_int", "3").putExtra("intent_string", "居家拉伸课（线上）")).setup().get();
        View join = detail.findViewById(R.id.joinTv);
        TestBackend.idleUntil(() -> join.getVisibility() == View.VISIBLE);
        // Sets the status PayTask reports for the next payment; with it, the screen shows the
        // success toast and then the signed-up dialog.
        PayTask.setResultStatus("9000");
        payWithAlipay(detail, join);
        // Both conditions are needed: the toast shows the payment was accepted, and the dialog's
        // close button is what starts the reopened detail.
        TestBackend.idleUntil(() -> ShadowToast.showedToast("支付成功") && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTv).performClick();
        // the detail opens again as signed up: no join button, and every lesson plays in full, with no trial label
        Intent again = shadowOf(detail).getNextStartedActivity();
        CourseDetailActivity reopened = Robolectric.buildActivity(CourseDetailActivity.class, again).setup().visible().get();
        // Once signed up, the second lesson plays its full video. Before purchase it opens
        // nothing, as eachLessonOpensInItsOwnPlayer shows.
        Intent watch = openLesson(reopened, "第二节 下肢拉伸");
        assertEquals("static/video/stretch2.mp4", watch.getStringExtra("play_url"));
        // An empty result means no view left anywhere in the window carries the trial label.
        assertTrue(LiveTests.withText(reopened.getWindow().getDecorView(), "免费试看 · 60min").isEmpty());
        assertEquals("static/video/stretch1.mp4", openLesson(reopened, "第一节 上肢拉伸").getStringExtra("play_url"));
        assertEquals(View.GONE, reopened.findViewById(R.id.joinTv).getVisibility());
    }

    /** With the Alipay app on the phone: join, pick Alipay in the pay dialog, pay. */
    private static void payWithAlipay(Activity screen, View join) {
        // Puts the Alipay app on the phone for this screen before the pay dialog opens, as the
        // payment path expects.
        AlipaySteps.install(screen);
        join.performClick();
        // Idles so that the dialog the click opened is the latest dialog when it is fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        AlipaySteps.choose(pay);
        // Confirms the choice took effect before paying, so a later result cannot come from the
        // wrong pay type.
        assertEquals("支付宝", ((TextView) pay.findViewById(R.id.payTypeTv)).getText().toString());
        pay.findViewById(R.id.payTv).performClick();
    }

    /**
     * The h2000dp qualifier gives the screen a 2000dp height, so that lesson rows lower in the
     * list are laid out and can be found by their text.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void eachLessonOpensInItsOwnPlayer() throws Exception {
        // Logs in with an account not signed up to this course, which the trial-clip assertions
        // below require.
        LiveTests.login("13800000002");
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent()
                .putExtra("intent_int", "3").putExtra("intent_string", "居家拉伸课（线上）")).setup().visible().get();
        // not signed up: the trial clips, and a lesson without one stays shut
        LiveTests.waitText(detail.getWindow().getDecorView(), "免费试看 · 60min");
        Intent watch = openLesson(detail, "第一节 上肢拉伸");
        // A video lesson starts TCVodPlayerActivity and passes its clip in the play_url extra.
        assertEquals(TCVodPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("static/video/stretch1_try.mp4", watch.getStringExtra("play_url"));
        // A null Intent means the click started nothing: without sign-up, the second lesson has no
        // trial clip to open.
        assertNull(openLesson(detail, "第二节 下肢拉伸"));
        Intent listen = openLesson(detail, "第三节 放松冥想");
        // Defaulting to true means a missing extra fails the check, so the audio lesson's Intent
        // must carry false explicitly.
        assertFalse(listen.getBooleanExtra("intent_boolean", true));
        VoiceDetailActivity voice = Robolectric.buildActivity(VoiceDetailActivity.class, listen).setup().get();
        assertEquals("第三节 放松冥想", ((TextView) voice.findViewById(R.id.titleTv)).getText().toString());
        assertFalse(voice.findViewById(R.id.nextTv).isClickable());
    }

    /**
     * Finds the title anywhere in the window and walks up the parents to the view with id
     * rootView, the row that takes the click. It returns the Intent the click started, or null if
     * it started nothing. Each call consumes that Intent, so calls must follow their clicks one at
     * a time.
     */
    private static Intent openLesson(CourseDetailActivity detail, String title) throws Exception {
        View lesson = LiveTests.waitText(detail.getWindow().getDecorView(), title);
        while (lesson.getId() != R.id.rootView) {
            lesson = (View) lesson.getParent();
        }
        lesson.performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /**
     * Works like openLesson but stops at a row with id root and also checks the started class. It
     * is package-private so that other tests in this package can open screens from a list the same
     * way.
     */
    static <T extends Activity> T open(Activity list, String title, Class<T> screen) throws Exception {
        View row = LiveTests.waitText(list.getWindow().getDecorView(), title);
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}

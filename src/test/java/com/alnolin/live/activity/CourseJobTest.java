package com.alnolin.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnolin.live.LiveTests;
import com.alnolin.live.R;
import com.alnolin.tlive.play.TCVodPlayerActivity;
import com.cyrenex.app.TestBackend;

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
import static org.robolectric.Shadows.shadowOf;

/** Job 37: browse activities and courses, sign up, pay, watch video lessons and listen to audio lessons. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {

    @Test
    public void signUpForAFreeActivity() throws Exception {
        LiveTests.login("13800000003");
        CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().visible().get();
        ActivityDetailActivity detail = open(courses, "周末公园晨跑", ActivityDetailActivity.class);
        View join = detail.findViewById(R.id.joinTv);
        TestBackend.idleUntil(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTv).performClick();
        // the detail opens again, now as signed up: no join button, one more participant
        Intent again = shadowOf(detail).getNextStartedActivity();
        ActivityDetailActivity reopened = Robolectric.buildActivity(ActivityDetailActivity.class, again).setup().get();
        TextView num = reopened.findViewById(R.id.numTv);
        TestBackend.idleUntil(() -> num.getText().length() > 0);
        assertEquals(View.GONE, reopened.findViewById(R.id.joinTv).getVisibility());
        assertEquals("1人", num.getText().toString());
    }

    @Test
    public void aPaidCourseIsRefusedWithoutBalance() throws Exception {
        LiveTests.login("13800000003");
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent()
                .putExtra("intent_int", "3").putExtra("intent_string", "居家拉伸课（线上）")).setup().get();
        TextView join = detail.findViewById(R.id.joinTv);
        TestBackend.idleUntil(() -> join.getVisibility() == View.VISIBLE);
        assertEquals("加入学习 ¥9.9", join.getText().toString());
        join.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.payTv).performClick();
        TestBackend.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, join.getVisibility());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void eachLessonOpensInItsOwnPlayer() throws Exception {
        LiveTests.login("13800000002");
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent()
                .putExtra("intent_int", "3").putExtra("intent_string", "居家拉伸课（线上）")).setup().visible().get();
        // not signed up: the trial clips, and a lesson without one stays shut
        Intent watch = openLesson(detail, "第一节 上肢拉伸");
        assertEquals(TCVodPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("static/video/stretch1_try.mp4", watch.getStringExtra("play_url"));
        assertNull(openLesson(detail, "第二节 下肢拉伸"));
        Intent listen = openLesson(detail, "第三节 放松冥想");
        assertFalse(listen.getBooleanExtra("intent_boolean", true));
        VoiceDetailActivity voice = Robolectric.buildActivity(VoiceDetailActivity.class, listen).setup().get();
        assertEquals("第三节 放松冥想", ((TextView) voice.findViewById(R.id.titleTv)).getText().toString());
        assertFalse(voice.findViewById(R.id.nextTv).isClickable());
    }

    private static Intent openLesson(CourseDetailActivity detail, String title) throws Exception {
        View lesson = LiveTests.waitText(detail.getWindow().getDecorView(), title);
        while (lesson.getId() != R.id.rootView) {
            lesson = (View) lesson.getParent();
        }
        lesson.performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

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

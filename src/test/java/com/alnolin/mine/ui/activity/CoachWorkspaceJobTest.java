/*
 * Exercises the coach's workspace screens against the test backend, logged in as the seeded coach
 * account. Before each test, a newly registered user applies to that coach through a direct
 * backend call. The first test accepts that application, opens the student from My Students, gives
 * advice through an InputDialog, then unbinds the student by a long press. The second invites
 * another user twice, expecting a refusal the second time, and browses the to-do and finished
 * course lists. Results are checked on screen with CoachSteps.waitText and row, and on the server
 * with studentIds.
 */
package com.alnolin.mine.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.widget.InputDialog;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach's workspace (home, student applications and invitations, students, advice, courses). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall screen: the lists show all their rows below the headers
public class CoachWorkspaceJobTest {
    /**
     * Holds the array from CoachSteps.otherUser: index 1 is the token, 2 the user_id and 3 the
     * username shown in lists.
     */
    private String[] student;

    @Before
    public void coachWithAnApplication() throws Exception {
        TestBackend.start();
        student = CoachSteps.otherUser();
        // Sent as the student with expert_id "2", the id that FindCoachJobTest's homepage intent
        // carries for this coach. This is done before the app logs in, so the application is
        // already pending when the workspace loads.
        AccountSteps.call("trainer/userInviteTrainer", "token", student[1], "expert_id", "2");
        ProjectContext.preferences.clear();
        AccountSteps.login("13800000002", "123456");
    }

    @Test
    public void acceptAStudentAdviseAndUnbind() throws Exception {
        MainActivity main = CoachSteps.mineTab().get();
        TextView myCoach = (TextView) CoachSteps.mineView(main, R.id.myCoach);
        // A coach's entry shows this label, and a tap opens CoachDetailActivity instead of the
        // application form.
        assertEquals("我是教练", myCoach.getText().toString());
        myCoach.performClick();
        CoachDetailActivity home = Robolectric.buildActivity(CoachDetailActivity.class,
                CoachSteps.started(main)).setup().get();
        View root = home.getWindow().getDecorView();
        CoachSteps.waitText(root, "李强");
        CoachSteps.waitText(root, "410kcal"); // a student's workout in the feed

        // the application from the new user: accept it
        View applications = home.findViewById(R.id.applyStudent);
        // The application block is shown only after its data loads, so rows are looked up after it
        // becomes visible.
        TestBackend.idleUntil(() -> applications.getVisibility() == View.VISIBLE);
        row(root, student[3]).findViewById(R.id.addTv).performClick();
        // The right button of the message dialog confirms accepting.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        // The acceptance is checked twice: the row leaves the application list on screen, and the
        // student's user_id appears in the server's student list.
        TestBackend.idleUntil(() -> CoachSteps.texts(applications, student[3]).isEmpty());
        assertTrue(studentIds().contains(student[2]));

        // my students -> the student -> give advice
        home.findViewById(R.id.focusLayout).performClick();
        Intent studentsIntent = CoachSteps.started(home);
        assertEquals(MyStudentActivity.class.getName(), studentsIntent.getComponent().getClassName());
        MyStudentActivity students = Robolectric.buildActivity(MyStudentActivity.class, studentsIntent).setup().get();
        View studentRow = row(students.getWindow().getDecorView(), student[3]);
        studentRow.performClick();
        StudentDetailActivity detail = Robolectric.buildActivity(StudentDetailActivity.class,
                CoachSteps.started(students)).setup().get();
        CoachSteps.waitText(detail.getWindow().getDecorView(), student[3]);
        detail.findViewById(R.id.disconnectTv).performClick();
        GivingAdviceActivity advice = Robolectric.buildActivity(GivingAdviceActivity.class,
                CoachSteps.started(detail)).setup().get();
        advice.findViewById(R.id.inputTV).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InputDialog);
        TextView text = input.findViewById(R.id.et_input_message);
        CoachSteps.pressEnter(text);
        // Pressing Enter with empty input only shows this toast. The text is then set and Enter is
        // pressed again to send the advice.
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        text.setText("每周三次有氧");
        CoachSteps.pressEnter(text);
        CoachSteps.waitText(advice.getWindow().getDecorView(), "每周三次有氧");

        // unbind the student by a long press; leaving the list reports the change
        studentRow.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        TestBackend.idleUntil(() -> CoachSteps.texts(students.getWindow().getDecorView(), student[3]).isEmpty());
        assertFalse(studentIds().contains(student[2]));
        students.onBackPressed();
        // Leaving the list sets RESULT_OK, which reports to the opening screen that the students
        // changed.
        assertEquals(Activity.RESULT_OK, shadowOf(students).getResultCode());
    }

    @Test
    public void inviteAStudentAndOpenACourse() throws Exception {
        // Built with no intent, because @Before already logged in as the coach.
        CoachDetailActivity home = Robolectric.buildActivity(CoachDetailActivity.class).setup().get();
        String[] other = CoachSteps.otherUser();
        home.findViewById(R.id.inviceStudent).performClick();
        Intent searchIntent = CoachSteps.started(home);
        // The workspace opens the search with intent_int 1. The same intent is reused below for
        // the second search.
        assertEquals(1, searchIntent.getIntExtra("intent_int", 0));
        AddCoachStudentActivity search = Robolectric.buildActivity(AddCoachStudentActivity.class, searchIntent).setup().get();
        TextView keyword = search.findViewById(R.id.et_keyword);
        keyword.setText(other[0]);
        CoachSteps.pressEnter(keyword);
        row(search.getWindow().getDecorView(), other[3]).findViewById(R.id.addTv).performClick();
        TestBackend.idleUntil(search::isFinishing);
        // The search finishes once the invitation is stored, so this toast is read after the wait.
        assertEquals("添加完成，等待学员接受", ShadowToast.getTextOfLatestToast());
        // a second invitation while the first is pending is refused
        AddCoachStudentActivity again = Robolectric.buildActivity(AddCoachStudentActivity.class, searchIntent).setup().get();
        ((TextView) again.findViewById(R.id.et_keyword)).setText(other[0]);
        CoachSteps.pressEnter(again.findViewById(R.id.et_keyword));
        row(again.getWindow().getDecorView(), other[3]).findViewById(R.id.addTv).performClick();
        // The backend refuses a second invitation to the same user while the first is pending. The
        // toast is compared through String.valueOf because it may still be missing while waiting.
        TestBackend.idleUntil(() -> "邀请已发送，请等待对方处理".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // team courses still to do, in the screen's date range -> the course and its members
        home.findViewById(R.id.ll_course_more).performClick();
        CoachCourseActivity courses = Robolectric.buildActivity(CoachCourseActivity.class,
                CoachSteps.started(home)).setup().get();
        View course = row(courses.getWindow().getDecorView(), "团课·核心力量");
        // Only courses still to do within the screen's date range appear, so the finished course
        // must be absent until its tab is chosen.
        assertTrue(CoachSteps.texts(courses.getWindow().getDecorView(), "团课·燃脂搏击").isEmpty());
        course.findViewById(R.id.ll_course).performClick();
        CoachCourseDetailActivity detail = Robolectric.buildActivity(CoachCourseDetailActivity.class,
                CoachSteps.started(courses)).setup().get();
        // This label counts signed-in members against booked ones, none of them signed in yet.
        CoachSteps.waitText(detail.getWindow().getDecorView(), "已签到会员(0/1)");
        assertEquals("开始上课", ((TextView) detail.findViewById(R.id.tv_start_course)).getText().toString());
        // the finished courses tab
        courses.findViewById(R.id.tv_complete_yes).performClick();
        CoachSteps.waitText(courses.getWindow().getDecorView(), "团课·燃脂搏击");
    }

    @SuppressWarnings("unchecked")
    private static List<String> studentIds() throws Exception {
        // Reads the coach's students from the server through ApiClient and keeps only each row's
        // user_id, so checks do not depend on what the screen shows.
        List<Map<String, Object>> rows = MapUtils.getList(CoachSteps.call("https://api.service.example/service/trainer/myStudents",
                ApiClient.getInstance().createTokenOnlyParams()).getResultMap(), "students");
        return rows.stream().map(r -> MapUtils.getString(r, "user_id")).collect(java.util.stream.Collectors.toList());
    }

    /** The list row (a direct child of a list) that shows text. */
    static View row(View root, String text) throws InterruptedException {
        // waitText waits for the text, and fails with a list of the texts shown if it never
        // appears.
        View v = CoachSteps.waitText(root, text);
        // Climbs parents until the view's parent is an AdapterView or RecyclerView, so the row's
        // own buttons, such as addTv, can be found. The text must sit inside such a list, because
        // the climb has no other stop.
        while (!(v.getParent() instanceof android.widget.AdapterView) && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}

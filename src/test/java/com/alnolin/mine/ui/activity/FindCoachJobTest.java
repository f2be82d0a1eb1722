/*
 * Covers the student side of coaching. A new user is invited by the seeded coach through a direct
 * backend call. In MyCoachActivity the user accepts the invitation, opens the coach's homepage and
 * unbinds the coach by a long press. The test then searches for coaches by name and by phone. The
 * first request succeeds, and the second is refused while the first is pending.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.util.CommonUtils;

import static org.junit.Assert.assertEquals;

/** A student's coaches: accept a coach's invitation, unbind, search coaches and ask one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindCoachJobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void acceptUnbindAndAskACoach() throws Exception {
        ProjectContext.preferences.clear();
        AccountSteps.newUserLoggedIn();
        // The logged-in user's id is read from the app's stored preferences, and the coach's
        // invitation below is sent to it.
        String me = LoginManager.getInstance().getPref("user_id");
        // the coach invited this user earlier
        Map<String, Object> coach = (Map<String, Object>) AccountSteps.call("login/phoneLogin", "phone", "13800000002",
                "password", CommonUtils.md5Hex("123456")).get("user");
        // Sent as the coach, outside the app, so the invitation already exists when
        // MyCoachActivity loads.
        AccountSteps.call("trainer/trainerInviteUser", "token", String.valueOf(coach.get("token")), "user_id", me);

        MainActivity main = CoachSteps.mineTab().get();
        CoachSteps.mineView(main, R.id.coach).performClick();
        MyCoachActivity coaches = Robolectric.buildActivity(MyCoachActivity.class, CoachSteps.started(main)).setup().get();
        View root = coaches.getWindow().getDecorView();
        View invites = coaches.findViewById(R.id.inviteLayout);
        // The invitation block is shown only once invitations load, so the row is searched after
        // it becomes visible.
        TestBackend.idleUntil(() -> invites.getVisibility() == View.VISIBLE);
        CoachWorkspaceJobTest.row(invites, "李强").findViewById(R.id.addTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        // Accepting the only invitation empties the list, which hides the block.
        TestBackend.idleUntil(() -> invites.getVisibility() == View.GONE);

        // the coach is now in my list: a tap opens the coach's homepage, a long press unbinds
        View bound = CoachWorkspaceJobTest.row(coaches.findViewById(R.id.listView), "李强");
        bound.performClick();
        Intent homepage = CoachSteps.started(coaches);
        assertEquals(CoachHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        // The homepage is opened with the coach's id "2" as intent_string.
        assertEquals("2", homepage.getStringExtra("intent_string"));
        bound.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        // The whole screen is checked, so the name must be gone from both lists.
        TestBackend.idleUntil(() -> CoachSteps.texts(root, "李强").isEmpty());

        // search coaches by name, then by phone, and ask one; asking twice is refused while the first request waits
        coaches.findViewById(R.id.NavBar_RightFirst).performClick();
        Intent searchIntent = CoachSteps.started(coaches);
        assertEquals(AddCoachStudentActivity.class.getName(), searchIntent.getComponent().getClassName());
        // Each pass gives a search keyword and the expected toast. The name search sends the first
        // request, and the phone search finds the same coach, whose second request must be
        // refused.
        for (String[] step : new String[][]{{"李", "添加完成，等待教练通过"}, {"13800000002", "邀请已发送，请等待对方处理"}}) {
            // A fresh search screen is built from the same intent on each pass, because the screen
            // of the first pass may have finished.
            AddCoachStudentActivity search = Robolectric.buildActivity(AddCoachStudentActivity.class, searchIntent).setup().get();
            TextView keyword = search.findViewById(R.id.et_keyword);
            assertEquals("请输入教练的手机号或名字", keyword.getHint().toString());
            keyword.setText(step[0]);
            CoachSteps.pressEnter(keyword);
            View add = CoachWorkspaceJobTest.row(search.getWindow().getDecorView(), "李强").findViewById(R.id.addTv);
            // The add button is visible on both passes, so the second refusal comes only after the
            // tap and not from a hidden button.
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            TestBackend.idleUntil(() -> step[1].equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
    }
}

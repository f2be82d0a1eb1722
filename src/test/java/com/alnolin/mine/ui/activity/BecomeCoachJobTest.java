/*
 * Drives the coach application end to end through Robolectric against the test backend. A fresh
 * user opens the Mine tab, fills BecomeCoachActivity with three cropped pictures and five text
 * fields, and submits it. The test then checks the stored record through the app's own ApiClient,
 * compares the uploaded photo bytes, reads the CoachCheckActivity display and checks how the
 * myCoach entry routes afterwards. The second test logs in as the seeded coach account and edits
 * one field through the same form. Each test clears preferences first, so stored login state from
 * an earlier test cannot decide where a tap leads.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Apply to become a coach (photos to OSS, addTrainerApply) and follow the application; a coach edits the profile. */
@RunWith(RobolectricTestRunner.class)
public class BecomeCoachJobTest {

    @Test
    public void applyWithPhotosThenFollowTheApplication() throws Exception {
        ProjectContext.preferences.clear();
        AccountSteps.newUserLoggedIn();
        ActivityController<MainActivity> main = CoachSteps.mineTab();
        TextView myCoach = (TextView) CoachSteps.mineView(main.get(), R.id.myCoach);
        // A user who is not a coach sees this label on the entry, and a tap on it opens the
        // application form.
        assertEquals("教练认证", myCoach.getText().toString());
        myCoach.performClick();
        Intent open = CoachSteps.started(main.get());
        assertEquals(BecomeCoachActivity.class.getName(), open.getComponent().getClassName());
        BecomeCoachActivity form = Robolectric.buildActivity(BecomeCoachActivity.class, open).setup().get();

        // the form is checked in screen order before anything is sent
        form.findViewById(R.id.submitTv).performClick();
        // With every field empty, the head picture is the first check to fail, so its toast
        // appears and no request is sent.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        // Each picture goes through pickPicture. The loop waits until the crop file is gone before
        // picking the next one, so the three picks never overlap.
        for (int id : new int[]{R.id.headIcon, R.id.frontIv, R.id.reverceIv}) {
            File crop = CoachSteps.pickPicture(form, form.findViewById(id));
            TestBackend.idleUntil(() -> !crop.exists());
        }
        type(form, R.id.nameTv, "李教练");
        // A short ID number that gets past the form's local checks, so the rejection shown next
        // has to come from the server's answer.
        type(form, R.id.idNumTv, "12345");
        type(form, R.id.groupTv, "示例健身会所");
        type(form, R.id.specialityTv, "力量训练");
        type(form, R.id.introduceTv, "十年教龄");

        // a malformed ID number is refused by the server: the form stays
        form.findViewById(R.id.submitTv).performClick();
        // String.valueOf turns a missing toast into "null" rather than a null reference, so the
        // comparison in the wait stays valid before any toast appears.
        TestBackend.idleUntil(() -> "身份证号格式不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(CoachSteps.started(form));

        type(form, R.id.idNumTv, "11010519900307123X");
        form.findViewById(R.id.submitTv).performClick();
        // The form finishes only after the server accepts the application, so waiting for that
        // orders every check below after the save.
        TestBackend.idleUntil(form::isFinishing);
        Intent next = CoachSteps.started(form);
        assertEquals(CoachCheckActivity.class.getName(), next.getComponent().getClassName());

        // the application as the server keeps it; another phone fetches its photos from the object store
        ApiResult apply = CoachSteps.call("https://api.sportapp.example/sportapp/trainer/getTrainerApply",
                ApiClient.getInstance().createTokenOnlyParams());
        assertEquals("李教练", MapUtils.getString(apply.getResultMap(), "name"));
        for (String key : new String[]{"icon_url", "idpic_front", "idpic_back"}) {
            // Each stored key resolves to a URL whose bytes must equal picture(), which proves the
            // exact cropped JPEG reached the store.
            assertArrayEquals(key, CoachSteps.picture(), TestBackend.fetch(ImageLoader.toFullUrl(MapUtils.getString(apply.getResultMap(), key))));
        }

        // the check screen loads the application from the server
        CoachCheckActivity check = Robolectric.buildActivity(CoachCheckActivity.class, next).setup().get();
        // The check screen fills its fields from an asynchronous request, so the test waits on the
        // name before reading the other fields directly.
        TestBackend.idleUntil(() -> "李教练".contentEquals(((TextView) check.findViewById(R.id.nameTv)).getText()));
        assertEquals("11010519900307123X", ((TextView) check.findViewById(R.id.idNumTv)).getText().toString());
        assertEquals("力量训练", ((TextView) check.findViewById(R.id.specialityTv)).getText().toString());
        assertFalse(check.isFinishing());

        // back on the Mine tab the refreshed user info routes myCoach to the check screen
        main.pause().resume();
        TestBackend.idleUntil(() -> "2".equals(ProjectContext.preferences.getString("istrainer")));
        myCoach.performClick();
        assertEquals(CoachCheckActivity.class.getName(), CoachSteps.started(main.get()).getComponent().getClassName());
    }

    @Test
    public void aCoachEditsTheProfile() throws Exception {
        ProjectContext.preferences.clear();
        AccountSteps.login("13800000002", "123456");
        CoachDetailActivity home = Robolectric.buildActivity(CoachDetailActivity.class).setup().get();
        home.findViewById(R.id.editTv).performClick();
        Intent[] open = {null};
        // The edit button starts the form only after a request returns, so the intent is captured
        // inside the wait. A one-element array holds it because the lambda cannot assign a local
        // variable.
        TestBackend.idleUntil(() -> (open[0] = CoachSteps.started(home)) != null);
        BecomeCoachActivity form = Robolectric.buildActivity(BecomeCoachActivity.class, open[0]).setup().get();
        type(form, R.id.specialityTv, "康复训练");
        form.findViewById(R.id.submitTv).performClick();
        TestBackend.idleUntil(form::isFinishing);
        // After saving, the form starts the check screen, and that screen is built from the intent
        // the form sent.
        CoachCheckActivity check = Robolectric.buildActivity(CoachCheckActivity.class, CoachSteps.started(form)).setup().get();
        assertEquals("康复训练", ((TextView) check.findViewById(R.id.specialityTv)).getText().toString());
        // The server copy is checked as well as the screen, so a display that only echoes the
        // local input would not pass.
        ApiResult saved = CoachSteps.call("https://api.sportapp.example/sportapp/trainer/getTrainerinfo",
                ApiClient.getInstance().createTokenOnlyParams());
        assertEquals("康复训练", MapUtils.getString(saved.getResultMap(), "speciality"));
    }

    /**
     * Casts the view with this id to TextView and replaces its text, with no focus or key events.
     */
    private static void type(BecomeCoachActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}

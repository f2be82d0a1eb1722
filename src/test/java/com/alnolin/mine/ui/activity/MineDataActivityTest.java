/*
 * Checks profile editing against the test backend for a freshly registered, logged-in user. The
 * nickname is changed through the edit screen, then read back from the server and from the profile
 * screen. The sex is picked from a dialog list, and a head picture is cropped, uploaded and
 * fetched again by its full address. serverValue asks the server for the user's info with the
 * current token, so each change is checked where it is stored, not only on screen.
 */
package com.alnolin.mine.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Edit my profile (nickname through EditActivity, sex from the list, the head picture).
 */
@RunWith(RobolectricTestRunner.class)
public class MineDataActivityTest {

    /**
     * Returns one field of the server's user info as text; because it goes through String.valueOf,
     * a missing key comes back as "null".
     */
    private static String serverValue(String key) throws Exception {
        return String.valueOf(AccountSteps.call("user/getUserinfo", "token", LoginManager.getInstance().getToken()).get(key));
    }

    @Test
    public void nicknameAndSexAreSavedOnTheServerAndShown() throws Exception {
        // Clears saved preferences so no login or profile value from an earlier test is used.
        ProjectContext.preferences.clear();
        AccountSteps.newUserLoggedIn();
        MineDataActivity mine = Robolectric.buildActivity(MineDataActivity.class).setup().get();

        mine.findViewById(R.id.name).performClick();
        Intent toEdit = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(mine.getString(R.string.nick), toEdit.getStringExtra("TITLE"));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        EditText field = edit.findViewById(R.id.editTv);
        // An empty nickname must be refused with the EditActivity_text1 toast, and the edit screen
        // must stay open.
        field.setText("");
        edit.findViewById(R.id.NavBar_RightText).performClick();
        assertEquals(edit.getString(R.string.EditActivity_text1), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        field.setText("晨跑的小王");
        edit.findViewById(R.id.NavBar_RightText).performClick();
        TestBackend.idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("晨跑的小王", serverValue("username"));
        // Robolectric does not deliver the edit screen's result by itself, so RESULT_OK is handed
        // back to the profile screen here.
        shadowOf(mine).receiveResult(toEdit, Activity.RESULT_OK, null);
        assertEquals("晨跑的小王", ((TextView) mine.findViewById(R.id.name)).getText().toString());

        mine.findViewById(R.id.sex).performClick();
        // Clicks the second list entry (index 1); the test expects it to store sex "2" and show
        // the female label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TextView sex = mine.findViewById(R.id.sex);
        // The sex is saved asynchronously, so the test waits until the stored "sex" preference
        // reads "2" before checking the label and the server.
        TestBackend.idleUntil(() -> "2".equals(LoginManager.getInstance().getPref("sex")));
        assertEquals(mine.getString(R.string.sex_female), sex.getText().toString());
        assertEquals("2", serverValue("sex"));

        // the head picture goes to the object store; another phone fetches it from the address the app builds
        File crop = CoachSteps.pickPicture(mine, mine.findViewById(R.id.headLayout));
        // The crop file is deleted and the stored icon_url gains its "pic/" prefix once the upload
        // is done, so the test waits for both.
        TestBackend.idleUntil(() -> !crop.exists() && LoginManager.getInstance().getPref("icon_url").startsWith("pic/"));
        // The bytes fetched from the full URL that ImageLoader builds must equal the picture that
        // was picked.
        assertArrayEquals(CoachSteps.picture(), TestBackend.fetch(ImageLoader.toFullUrl(serverValue("icon_url"))));
    }
}

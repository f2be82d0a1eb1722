/*
 * Publishes an event from the user's activity list, sees it listed as under review, then cancels
 * it from its detail screen. A second test checks that a price typed under the paid option is
 * dropped once the free option is picked again. The helpers drive the form's widgets directly:
 * pickItem clicks an entry in a popup list and pickTime confirms a wheel date picker, first moving
 * it one step later if asked. uploadCover answers the album and crop requests itself and writes
 * the crop file before the upload. Screens opened for a result get their result back only through
 * receiveResult.
 */
package com.alnolin.mine.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.widget.DatePickerView;
import com.alnolin.live.LiveTests;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish an activity (times, type, cover), see it under review, cancel it. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityJobTest {

    @Test
    public void publishAnActivityThenCancelIt() throws Exception {
        LiveTests.login("13800000001");
        // The cover step writes a crop file, so permission to write external storage is granted
        // before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyActitiyActivity mine = Robolectric.buildActivity(MyActitiyActivity.class).setup().visible().get();
        View root = mine.getWindow().getDecorView();
        // The publish button is reached from the right tab of the list screen.
        mine.findViewById(R.id.CommonTab_Right).performClick();
        mine.findViewById(R.id.publishTv).performClick();
        ShadowActivity.IntentForResult toPublish = shadowOf(mine).getNextStartedActivityForResult();
        PublishActivityAcitivity form = Robolectric.buildActivity(PublishActivityAcitivity.class, toPublish.intent).setup().visible().get();

        ((EditText) form.findViewById(R.id.titleTv)).setText("夜跑团");
        form.findViewById(R.id.typeLL).performClick();
        // The type choices appear in a popup window, found as the latest popup the application has
        // shown.
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
        // The clicked row view is built from the adapter instead of being taken from the list's
        // children.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        // Sign-up start, sign-up end and event time are picked in this order, and only the sign-up
        // end is moved one step later.
        pickTime(form, R.id.signUpLL, false);
        pickTime(form, R.id.signUpEndLL, true);
        pickTime(form, R.id.timeLL, false);
        ((EditText) form.findViewById(R.id.distanceTv)).setText("滨海步道");
        ((EditText) form.findViewById(R.id.phoneTv)).setText("13800000001");
        ((EditText) form.findViewById(R.id.introTv)).setText("每周三夜跑");
        ((EditText) form.findViewById(R.id.detailTv)).setText("五公里配速跑");
        uploadCover(form);
        form.findViewById(R.id.submitTv).performClick();
        TestBackend.idleUntil(form::isFinishing);
        // RESULT_OK is handed back to the list screen, which then shows the new event.
        shadowOf(mine).receiveResult(toPublish.intent, Activity.RESULT_OK, null);

        View row = LiveTests.waitText(root, "夜跑团");
        // Climbs from the matched text up through its parents to the row's root view, the one with
        // id R.id.root.
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        // The new row must carry the under-review label exactly once.
        assertTrue(LiveTests.withText(row, "活动审核中").size() == 1);
        row.performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(mine).getNextStartedActivityForResult();
        MyActivityDetailActivity detail = Robolectric.buildActivity(MyActivityDetailActivity.class, toDetail.intent).setup().get();
        View cancel = detail.findViewById(R.id.cancleTv);
        // The cancel button becomes visible only after the detail has loaded.
        TestBackend.idleUntil(() -> cancel.getVisibility() == View.VISIBLE);
        cancel.performClick();
        TestBackend.idleUntil(detail::isFinishing);
        shadowOf(mine).receiveResult(toDetail.intent, Activity.RESULT_OK, null);
        // Once the detail screen's result is returned, the list must show the cancelled label.
        LiveTests.waitText(root, "已取消");
    }

    /** A price typed under "付费", then "免费" picked: the activity is published free. */
    @Test
    public void freeActivityLeavesTheTypedPriceOut() throws Exception {
        AccountSteps.newUserLoggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishActivityAcitivity form = Robolectric.buildActivity(PublishActivityAcitivity.class).setup().visible().get();
        ((EditText) form.findViewById(R.id.titleTv)).setText("周末徒步");
        pickItem(form, R.id.typeLL, 0);
        pickTime(form, R.id.signUpLL, false);
        pickTime(form, R.id.signUpEndLL, true);
        pickTime(form, R.id.timeLL, false);
        // Index 1 on the cost row picks the paid option, which lets "4.99" be typed; index 0 then
        // switches back to free.
        pickItem(form, R.id.costLL, 1);
        ((EditText) form.findViewById(R.id.costTv)).setText("4.99");
        pickItem(form, R.id.costLL, 0);
        ((EditText) form.findViewById(R.id.distanceTv)).setText("西山");
        ((EditText) form.findViewById(R.id.phoneTv)).setText("13800000001");
        ((EditText) form.findViewById(R.id.introTv)).setText("免费徒步");
        ((EditText) form.findViewById(R.id.detailTv)).setText("十公里");
        uploadCover(form);
        form.findViewById(R.id.submitTv).performClick();
        TestBackend.idleUntil(form::isFinishing);
        // Fetches the user's own events with type "1"; a new user has published only this one, so
        // it is read at index 0.
        Map<String, Object> mine = AccountSteps.call("activity/myActivitys", "token", LoginManager.getInstance().getToken(), "type", "1");
        // The server must store signup_price as "0" even though a price was typed earlier.
        assertEquals("0", String.valueOf(((Map<?, ?>) ((List<?>) mine.get("activitys")).get(0)).get("signup_price")));
    }

    /** Opens the popup list of a row and picks the item at index. */
    private static void pickItem(Activity form, int row, int index) {
        form.findViewById(row).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
        // The row view is built from the adapter, and index is passed both as the position and as
        // the id.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    /** Opens the picker of a time row and confirms it, one step later on a wheel when later is set. */
    private static void pickTime(Activity form, int row, boolean later) {
        form.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (later) {
            // Tries the minute wheel first, then hour, day and month; the first wheel whose
            // selection changes ends the loop, so at most one wheel moves.
            for (int wheel : new int[]{R.id.minutePv, R.id.hourPv, R.id.dayPv, R.id.monthPv}) {
                DatePickerView view = picker.findViewById(wheel);
                int before = view.getSelectedIndex();
                // The wheel has no real layout in the test, so it is measured and laid out at 200
                // by 500 pixels to make the drag below land inside it.
                view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 200, 500);
                long t = SystemClock.uptimeMillis();
                // Drags from the centre (y 250) up to y 150, a 100-pixel swipe with one timestamp
                // for all three events, which the test expects to move the selection later.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 150, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 150, 0));
                // If the wheel cannot move, its selection stays the same and the next larger unit
                // is tried.
                if (view.getSelectedIndex() != before) {
                    break;
                }
            }
        }
        picker.findViewById(R.id.confirmTv).performClick();
    }

    /** Album pick, crop (the crop file is written here), then the upload to OSS. */
    private static void uploadCover(PublishActivityAcitivity form) throws Exception {
        form.findViewById(R.id.coverIv).performClick();
        // Item 0 of the picture dialog opens the album, answered below with a media content URI as
        // the picked image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        // The crop output path is kept in ProjectActivity's private cropPath field, so it is read
        // by reflection.
        Field field = ProjectActivity.class.getDeclaredField("cropPath");
        field.setAccessible(true);
        File cropped = new File((String) field.get(form));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // A 64 by 36 PNG is written to that path, so the upload finds a real file when the
            // crop result arrives.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The crop file is deleted after the upload, so its absence marks the upload as finished.
        TestBackend.idleUntil(() -> !cropped.exists());
        // One more idle runs the main-thread work that sets the cover image before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ImageView) form.findViewById(R.id.coverIv)).getDrawable() != null);
    }
}

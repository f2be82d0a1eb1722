/*
 * Checks the my-equipment screen. Tapping add opens the code scanner, and a scanned machine code
 * binds the machine: a toast confirms it, the scanner closes and the list shows the machine. The
 * test then unbinds one listed entry through its row button and confirmation dialog, and reopens
 * the screen. It expects one fewer visible entry with that name. Counting, not checking absence,
 * lets the account hold other machines of the same name.
 */
package com.alnolin.train.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolin.mine.ui.activity.EquipmentActivity;
import com.alnolin.train.TrainTests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a machine to my equipment by scanning its code, see it listed, then unbind it. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobTest {

    /** How many shown texts under v read text. */
    static int count(View v, String text) {
        // A view that is not visible counts as zero and its children are not visited, so hidden
        // rows never count.
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // Example: a visible group with two visible TextView children reading the text gives 0 + 1
        // + 1 = 2; the group itself adds one only if it is a TextView.
        int n = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), text);
            }
        }
        return n;
    }

    @Test
    public void scannedMachineIsListedAndUnbound() throws Exception {
        TrainTests.login("13800000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EquipmentActivity mine = Robolectric.buildActivity(EquipmentActivity.class).setup().visible().get();
        View root = mine.getWindow().getDecorView();
        idle(1);
        root.findViewById(com.alnolin.mine.R.id.addLayout).performClick();
        // started lets time pass on the main looper and skips any other screen the click starts
        // until the scanner appears, failing after ten seconds.
        Intent open = DeviceSteps.started(mine, QRCodeScanActivity.class);

        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, open).setup().get();
        // handleResult receives the decoded code the way the camera would deliver it.
        scan.handleResult(new Result("https://wx.fitapp.example/fitapp/wx?qrcode_id=1002", null, null, BarcodeFormat.QR_CODE));
        idle(1);
        // The toast and isFinishing are checked only after the list shows the machine, so the bind
        // has completed.
        TrainTests.waitText(root, "智能单车");       // the list reloads on the bind event
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());

        // Counted before unbinding so the final check holds however many such machines the account
        // already had.
        int bound = count(root, "智能单车");
        View row = (View) TrainTests.find(root, "智能单车").getParent();
        // Walks up from the name's text until an ancestor contains the unbind button, whatever
        // depth the row's layout nests the text at.
        while (row.findViewById(com.alnolin.mine.R.id.rightIv) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(com.alnolin.mine.R.id.rightIv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TrainTests.waitText(confirm.getWindow().getDecorView(), "确定").performClick();
        // Two seconds let the unbind request finish before the screen is rebuilt and reloads the
        // list.
        idle(2);
        // opened again, my equipment no longer lists it
        mine = Robolectric.buildActivity(EquipmentActivity.class).setup().visible().get();
        root = mine.getWindow().getDecorView();
        idle(2);
        assertEquals(bound - 1, count(root, "智能单车"));
    }
}

/*
 * Test steps for Alipay payments. install() registers a package under the Alipay app's package
 * name with the screen's shadow package manager, and choose() picks Alipay in a pay dialog's
 * pay-type chooser.
 */
package com.alnolin.commonbase.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alnolin.commonbase.R;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The Alipay app on the phone, and Alipay picked in a pay dialog's pay-type chooser. */
public final class AlipaySteps {
    private AlipaySteps() {
    }

    public static void install(Activity screen) {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(screen.getPackageManager()).installPackage(alipay);
    }

    public static void choose(Dialog pay) {
        pay.findViewById(R.id.payType).performClick();
        // Runs the main looper so the chooser dialog opened by the click is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.aliLayout).performClick();
    }
}

/*
 * Boots the app's launcher activity under Robolectric with native graphics, then follows each
 * activity that the current screen starts until none is left, so the last screen reached is the
 * one reported. Its visible texts, and those of a dialog still showing, are printed depth first by
 * printTexts. The screen is then drawn into a 1080×1920 bitmap, with any dialog centred over a
 * dimmed layer, and saved as a PNG under target.
 */
package com.cyrenex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from its manifest (the Application and the launcher
 * activity), lets the main looper settle, prints the screen's visible texts and writes a screenshot
 * to target/screen.png. Run by build/start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager's view of the manifest, so the activity
        // started is whichever one carries the launcher entry; if there is none, the next line
        // fails with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible in order, so the activity is
        // fully on screen before anything is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Work the activity posted during setup, such as a delayed start of the next screen, runs
        // only when the main looper is idled, so this must come before the started-activity queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = activity;
        // Each loop pass pops one started intent from the current screen; an intent without a
        // component ends the loop, because it names no class to build.
        Intent next;
        // Follow the screens the launcher opens (a login gate, a first-run page).
        while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Earlier activities are left alive; only top moves, so the texts and screenshot
            // always come from the most recently started screen.
            top = Robolectric.buildActivity(c, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = top.getWindow().getDecorView();
        System.out.println("Screen: " + top.getClass().getName());
        printTexts(root);
        // A dialog over the screen (the first-run agreement) is printed and drawn on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the most recently created dialog even after it has been
        // dismissed, so the isShowing check keeps a closed dialog out of the output.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("Dialog: " + dialog.getClass().getName());
            printTexts(dialogRoot);
        }
        // The decor view is measured and laid out here at a fixed 1080×1920 pixels, so that what
        // it draws matches the bitmap's size exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first because any area the views leave undrawn would otherwise stay
        // transparent in an ARGB_8888 bitmap.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialogRoot != null) {
            // 0x99000000 is black at alpha 0x99 (153 of 255, about 60 percent), which dims the
            // screen beneath the dialog.
            canvas.drawColor(0x99000000);
            // The width is fixed at 960, while AT_MOST lets the height wrap its content up to the
            // full 1920.
            dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            dialogRoot.layout(0, 0, dialogRoot.getMeasuredWidth(), dialogRoot.getMeasuredHeight());
            canvas.save();
            // This centres the dialog. For example, a measured size of 960×600 gives a shift of
            // (60, 660). The save and restore pair keeps the shift from affecting later drawing.
            canvas.translate((1080 - dialogRoot.getMeasuredWidth()) / 2f, (1920 - dialogRoot.getMeasuredHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        // The relative path resolves against the working directory; if target does not exist
        // there, FileOutputStream throws FileNotFoundException.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its whole
     * subtree, so children of a hidden group never print. Empty texts are skipped, and because
     * buttons are TextViews, their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

// Stand-in for FloatingPermissionCompat by linchaolong (com.linchaolong.android.floatingpermissioncompat):
// the "draw over other apps" permission, checked and requested through the platform settings.
package com.linchaolong.android.floatingpermissioncompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class FloatingPermissionCompat {
    private static final FloatingPermissionCompat instance = new FloatingPermissionCompat();

    public static FloatingPermissionCompat get() {
        return instance;
    }

    /** Whether the app may draw overlay windows. */
    public boolean check(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user grants the overlay permission to this app; the activity
     * hears back under request code 11, as the training screens expect.
     */
    public void apply(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 11);
    }
}

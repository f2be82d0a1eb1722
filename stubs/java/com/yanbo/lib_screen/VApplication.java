// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.VApplication): keeps the app context.
package com.yanbo.lib_screen;

import android.content.Context;

public class VApplication {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}

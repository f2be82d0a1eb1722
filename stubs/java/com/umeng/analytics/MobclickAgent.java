// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics service, so no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}

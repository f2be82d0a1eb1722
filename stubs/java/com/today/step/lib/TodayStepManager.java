// Stand-in for the TodayStepCounter library (com.today.step.lib.TodayStepManager): library set-up.
// The step service is started and bound by its users here, so init has nothing to do.
package com.today.step.lib;

import android.app.Application;

public class TodayStepManager {
    public static void init(Application application) {
    }
}

package com.alnolin.train.activity;

import java.util.TimerTask;

/**
 * Ticks the room heartbeat counter of a RunBaseActivity once per schedule period.
 */
class HeartbeatTimerTask extends TimerTask {
    final RunBaseActivity activity;

    HeartbeatTimerTask(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Called on the Timer thread; the handler brings the tick to the main thread.
        this.activity.heartbeatHandler.sendEmptyMessage(801);
    }
}

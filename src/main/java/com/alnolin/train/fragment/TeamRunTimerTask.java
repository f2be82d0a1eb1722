/*
 * A Timer task that calls the fragment's sendRunData each time the timer fires.
 */
package com.alnolin.train.fragment;

import java.util.TimerTask;

class TeamRunTimerTask extends TimerTask {
   final TeamRunFragment fragment;

   @Override // java.util.TimerTask, java.lang.Runnable
   public void run() {
      this.fragment.sendRunData();
   }

   TeamRunTimerTask(TeamRunFragment fragment) {
      this.fragment = fragment;
   }
}

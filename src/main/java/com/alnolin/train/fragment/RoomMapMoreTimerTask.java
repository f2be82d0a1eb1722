/*
 * A Timer task that calls the fragment's sendPosition each time the timer fires.
 */
package com.alnolin.train.fragment;

import java.util.TimerTask;

class RoomMapMoreTimerTask extends TimerTask {
   final RunRoomMapMoreFragment fragment;

   @Override // java.util.TimerTask, java.lang.Runnable
   public void run() {
      fragment.sendPosition();
   }

   RoomMapMoreTimerTask(RunRoomMapMoreFragment fragment) {
      this.fragment = fragment;
   }
}

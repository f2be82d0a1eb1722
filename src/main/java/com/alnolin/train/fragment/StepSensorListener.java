/*
 * Counts steps from a step sensor into the fragment's state. While running, each event adds one to
 * pendingSteps and stepCount, shows the count and stores it in runData. While auto-paused, a step
 * does not count but can trigger the resume path. Every branch clears pauseArmed.
 */
package com.alnolin.train.fragment;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.alnolin.train.R;

class StepSensorListener implements SensorEventListener {
   final RuningFragment fragment;

   @Override // android.hardware.SensorEventListener
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override // android.hardware.SensorEventListener
   public void onSensorChanged(SensorEvent event) {
      if (!fragment.isPaused) { // 没有暂停
         // After a pause, the first step sends handler message 1 once and then clears
         // resumePending.
         if (this.fragment.resumePending) { // 暂停后唤醒状态
            this.fragment.handler.sendEmptyMessage(1);
            this.fragment.resumePending = false;
         }
         this.fragment.pendingSteps++;
         this.fragment.stepCount++;
         this.fragment.viewHolder.setText(R.id.numTv, "" + this.fragment.pendingSteps); // 更新步数
         fragment.runData.setStepNum(fragment.pendingSteps);
         fragment.pauseArmed = false;
      } else if (!fragment.userPaused) { // 用户没有手动暂停
         if (this.fragment.resumePending) {
            this.fragment.handler.sendEmptyMessage(1);
            if (this.fragment.autoPauseEnabled) { // 自动暂停被启动
               this.fragment.resumeView.performClick();
            }
            this.fragment.resumePending = false;
         }
         fragment.pauseArmed = false;
      } else {
         fragment.pauseArmed = false;
      }
   }

   StepSensorListener(RuningFragment fragment) {
      this.fragment = fragment;
   }
}

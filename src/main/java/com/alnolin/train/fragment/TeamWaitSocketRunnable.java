/*
 * Builds the wait room's online socket URL from the gameroom_id in the fragment's resultMap and
 * its authorization, then asks the fragment's activity to connect.
 */
package com.alnolin.train.fragment;

import android.util.Log;

import com.ralrolor.projectframe.util.MapUtils;

class TeamWaitSocketRunnable implements Runnable {
   final TeamWaitFragment fragment;

   @Override // java.lang.Runnable
   public void run() {
      StringBuilder sb = new StringBuilder();
      sb.append("wss://api.fitness.example/server/onlineSocket/");
      sb.append(MapUtils.getString(this.fragment.resultMap, "gameroom_id"));
      sb.append("/");
      // The log runs before the authorization is appended, so only the base URL is printed.
      Log.e("Debug-E", "Socket地址：" + sb);
      sb.append(this.fragment.authorization);
      String str = sb.toString();
      this.fragment.activity.connect(str);
   }

   TeamWaitSocketRunnable(TeamWaitFragment fragment) {
      this.fragment = fragment;
   }
}

/*
 * Builds the room's online socket URL from roomId and the fragment's authorization, then asks the
 * fragment's activity to connect.
 */
package com.alnolin.train.fragment;

import android.util.Log;

class SocketConnectRunnable implements Runnable {
   final RunRoomMapFragment fragment;
   final String roomId;

   @Override // java.lang.Runnable
   public void run()  {
      String socketBase = "wss://api.fitness.example/server/onlineSocket/" + this.roomId + "/";
      String socketUrl = socketBase + this.fragment.authorization;
      // Only the base is logged, so the authorization suffix is not written to the log.
      Log.e("Debug-E", "Socket地址：" + socketBase);
      this.fragment.activity.connect(socketUrl);
   }

   SocketConnectRunnable(RunRoomMapFragment fragment, String roomId) {
      this.fragment = fragment;
      this.roomId = roomId;
   }
}

/*
 * Sorts HashMaps by their "endTime" value parsed as an int, in ascending order, and logs each
 * comparison result. The fragment passed to the constructor is not stored.
 */
package com.alnolin.train.fragment;

import android.util.Log;

import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.Comparator;
import java.util.HashMap;

class EndTimeComparator implements Comparator {
   @Override // java.util.Comparator
   public int compare(Object obj, Object obj2) {
      HashMap hashMap = (HashMap) obj;
      HashMap hashMap2 = (HashMap) obj2;
      // The result is a plain subtraction, so an endTime of 300 against 500 gives -200 and the
      // first map sorts earlier.
      int b2 = NumberUtils.toInt(MapUtils.getString(hashMap, "endTime")) - NumberUtils.toInt(MapUtils.getString(hashMap2, "endTime"));
      Log.d("Debug-D", "return: " + b2);
      return b2;
   }

   EndTimeComparator(RunRoomMapMoreFragment fragment) {
   }
}

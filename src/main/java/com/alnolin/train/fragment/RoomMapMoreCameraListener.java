/*
 * Keeps the fragment's map camera centred on a moving marker. Each position update moves the
 * camera there at the fragment's zoomLevel, with no tilt or bearing, but only until the user has
 * touched the map.
 */
package com.alnolin.train.fragment;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.alnolin.train.equipment.MovingMarker;

class RoomMapMoreCameraListener implements MovingMarker.MoveListener {
   final RunRoomMapMoreFragment fragment;

   @Override // com.alnolin.train.equipment.MovingMarker.MoveListener
   public void onCoordinatesChanged(double d2, double d3) {
   }

   @Override // com.alnolin.train.equipment.MovingMarker.MoveListener
   public void stop() {
   }

   @Override // com.alnolin.train.equipment.MovingMarker.MoveListener
   public void onPositionChanged(LatLng latLng) {
      // Once mapTouched is set, updates are ignored so the user's own pan or zoom is not
      // overridden.
      if (!this.fragment.mapTouched) {
         this.fragment.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latLng.latitude, latLng.longitude), this.fragment.zoomLevel, 0.0f, 0.0f)));
      }
   }

   RoomMapMoreCameraListener(RunRoomMapMoreFragment fragment) {
      this.fragment = fragment;
   }
}

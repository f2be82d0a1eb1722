/*
 * Receives moving-marker callbacks for a RoomRunFragment. Only the coordinate callback does any
 * work: it divides the distance covered since startDis by 1000 and passes the result to the
 * distance formatter.
 */
package com.alnolin.train.fragment;

import com.amap.api.maps.model.LatLng;
import com.alnolin.train.equipment.MovingMarker;
import com.ralrolor.projectframe.util.NumberUtils;

class RoomRunLocationListener implements MovingMarker.MoveListener {
    final RoomRunFragment fragment;

    RoomRunLocationListener(RoomRunFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCoordinatesChanged(double startDis, double distance) {
        // Both info-window views must already be set on the fragment; until then, coordinate
        // updates are ignored.
        if (fragment.infoWindowLayout != null && fragment.infoWindowDistanceTv != null) {
            NumberUtils.formatDistance(Float.valueOf((float) ((distance - startDis) / 1000d)));
        }
    }

    @Override
    public void onPositionChanged(LatLng newLocations) {

    }

    @Override
    public void stop() {

    }
}

package com.alnolin.train.equipment;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Finds the vertex of a route closest to a point.
 */
public final class NearestPointFinder {

    private NearestPointFinder() {
    }

    /**
     * Index and position of the route vertex nearest to target; (-1, null) for an empty route.
     */
    public static Pair<Integer, LatLng> findNearestPoint(List<LatLng> route, LatLng target) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < route.size(); i++) {
            double d = AMapUtils.calculateLineDistance(route.get(i), target);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return new Pair<>(best, best < 0 ? null : route.get(best));
    }
}

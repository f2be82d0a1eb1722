// Stand-in for the AMap search SDK (com.amap.api.services.route.RouteSearch): walking route search.
// There is no routing service here: the route is one path with one step going straight from the start
// to the target, its distance the great-circle distance in metres. Answered asynchronously on the main
// looper with code 1000 (1901, invalid parameter, when a point is missing).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * calculateWalkRouteAsyn reads the query's points at call time but reads the listener only when
 * the posted task runs on the main looper; if no listener is set by then, nothing is reported. The
 * step holds fresh copies of both points. The path length is the haversine distance, with the
 * square root capped at 1 against rounding, so one degree of latitude gives about 111,195 m.
 */
public class RouteSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final FromAndTo fromAndTo = query == null ? null : query.fromAndTo;
        mainHandler.post(() -> {
            OnRouteSearchListener l = listener;
            if (l == null) {
                return;
            }
            if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
                l.onWalkRouteSearched(null, CODE_INVALID_PARAMETER);
                return;
            }
            LatLonPoint from = fromAndTo.from;
            LatLonPoint to = fromAndTo.to;
            List<LatLonPoint> line = new ArrayList<>();
            line.add(new LatLonPoint(from.getLatitude(), from.getLongitude()));
            line.add(new LatLonPoint(to.getLatitude(), to.getLongitude()));
            WalkStep step = new WalkStep(Collections.unmodifiableList(line));
            WalkPath path = new WalkPath((float) distance(from, to), Collections.singletonList(step));
            l.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(path), from, to), CODE_SUCCESS);
        });
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }
}

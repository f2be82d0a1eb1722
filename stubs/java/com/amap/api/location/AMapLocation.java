// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a fix as the client reports it —
// an android.location.Location (lat/lng, speed, bearing, accuracy, time copied from the platform fix) plus
// error code (0 = success), location type (fixes from the GPS provider are LOCATION_TYPE_GPS) and GPS
// accuracy status (GOOD when the fix's accuracy is within 30 m, BAD beyond, -1 when the fix has none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_SAME_REQ = 2;
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_BAD = 0;

    private static final float GOOD_ACCURACY_M = 30f;

    private int errorCode;
    private int locationType;
    private int gpsAccuracyStatus = -1;

    public AMapLocation(Location location) {
        super(location);
        if (location instanceof AMapLocation) {
            AMapLocation other = (AMapLocation) location;
            errorCode = other.errorCode;
            locationType = other.locationType;
            gpsAccuracyStatus = other.gpsAccuracyStatus;
        } else {
            locationType = LOCATION_TYPE_GPS;
            if (location.hasAccuracy()) {
                gpsAccuracyStatus = location.getAccuracy() <= GOOD_ACCURACY_M ? GPS_ACCURACY_GOOD : GPS_ACCURACY_BAD;
            }
        }
    }

    /** A failed fix: no position, the given error code. */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }
}

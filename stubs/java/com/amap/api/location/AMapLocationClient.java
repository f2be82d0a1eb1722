// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): takes its fixes from
// Android's LocationManager (GPS provider, requestLocationUpdates on the main looper, minimum time = the
// option's interval) and reports each as an AMapLocation (error code 0) to the listener. startLocation
// registers, stopLocation and onDestroy remove the updates. Without location permission the listener
// gets one AMapLocation with error code 12 (the SDK's "no location permission"); without a GPS provider,
// error code 13 (the SDK's "location failed, GPS unavailable").
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AMapLocationListener l = listener;
            if (started && l != null && location != null) {
                l.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
            if (started) {
                startLocation();
            }
        }
    }

    public void startLocation() {
        if (destroyed) {
            return;
        }
        if (locationManager == null) {
            reportError(ERROR_NO_PROVIDER);
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval(), 0f,
                    platformListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            started = false;
            reportError(ERROR_NO_PERMISSION);
        } catch (IllegalArgumentException e) {
            started = false;
            reportError(ERROR_NO_PROVIDER);
        }
    }

    public void stopLocation() {
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
        listener = null;
    }

    private void reportError(final int code) {
        mainHandler.post(() -> {
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(new AMapLocation(LocationManager.GPS_PROVIDER, code));
            }
        });
    }
}

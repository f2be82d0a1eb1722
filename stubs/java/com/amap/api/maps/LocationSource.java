// Stand-in for the AMap map SDK (com.amap.api.maps.LocationSource): an app-supplied source of fixes for
// the my-location layer. AMap calls activate when the layer is switched on and deactivate when it is
// switched off; the source pushes fixes into the listener it was given.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

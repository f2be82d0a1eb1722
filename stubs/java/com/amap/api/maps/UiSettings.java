// Stand-in for the AMap map SDK (com.amap.api.maps.UiSettings): map UI switches; the stand-in map draws
// no controls, so the switch is kept as state only.
package com.amap.api.maps;

public final class UiSettings {
    private volatile boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}

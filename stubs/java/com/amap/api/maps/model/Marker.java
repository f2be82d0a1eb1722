// Stand-in for the AMap map SDK (com.amap.api.maps.model.Marker): a marker on the map. It keeps its own
// copy of the options it was added with (same icon descriptor), can be moved (from any thread), removed,
// and shows its info window through the map's InfoWindowAdapter.
package com.amap.api.maps.model;

public final class Marker {
    private final MapOverlayHost host;
    private final MarkerOptions options;
    private volatile boolean removed;

    public Marker(MapOverlayHost host, MarkerOptions source) {
        this.host = host;
        this.options = new MarkerOptions()
                .position(source.getPosition())
                .icon(source.getIcon())
                .anchor(source.getAnchorU(), source.getAnchorV());
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        if (!removed) {
            host.redraw();
        }
    }

    public void showInfoWindow() {
        if (!removed) {
            host.showInfoWindow(this);
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.removeOverlay(this);
        }
    }
}

// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.entity.AVTransportInfo): a renderer's
// AVTransport state (UPnP TransportState values).
package com.yanbo.lib_screen.entity;

public class AVTransportInfo {
    public static final String TRANSITIONING = "TRANSITIONING";
    public static final String PLAYING = "PLAYING";
    public static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    public static final String STOPPED = "STOPPED";

    private final String state;

    public AVTransportInfo(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}

package com.tormeria.mylibrary.callback;

/**
 * Receives the phone events RegisterTask forwards to the band.
 */
public interface BleListener {
    /**
     * @param type 1 call, 3 text message, 7 QQ, 9 WeChat, 19 this app's chat
     * @param text what the band shows
     */
    void sendCommand(int type, String text);
}

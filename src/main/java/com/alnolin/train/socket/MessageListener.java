package com.alnolin.train.socket;

/**
 * Receives what happens on a room socket: its state (1 open, 0 closed, -1 failed) and each text
 * frame the room server sends.
 */
public interface MessageListener {

    void onConnectionStateChanged(int state);

    void onMessageResponse(Object message);
}

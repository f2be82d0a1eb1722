package com.alnolin.commonbase.model;

/**
 * One chunk of a message written to the Bluetooth link. Long messages are split into several
 * packets that are written one after the other.
 */
public class Packet {
    private final byte[] bytes;

    public Packet(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}

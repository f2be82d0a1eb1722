package com.alnolin.commonbase.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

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

    /**
     * Splits a message into packets of at most 20 bytes, the payload of one default Bluetooth LE
     * write, in sending order.
     */
    public static Queue<Packet> split(byte[] data) {
        Queue<Packet> packets = new LinkedList<>();
        for (int i = 0; i < data.length; i += 20) {
            packets.add(new Packet(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20))));
        }
        return packets;
    }
}

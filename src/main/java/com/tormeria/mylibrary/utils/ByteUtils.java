package com.tormeria.mylibrary.utils;

import java.util.ArrayList;

public class ByteUtils {

    /**
     * One unsigned value (0..255) per byte, in order; a null array gives an empty list.
     */
    public static ArrayList<Integer> bytesToList(byte[] data) {
        ArrayList<Integer> values = new ArrayList<>();
        if (data == null) return values;
        for (byte b : data) {
            values.add(b & 0xFF);
        }
        return values;
    }
}

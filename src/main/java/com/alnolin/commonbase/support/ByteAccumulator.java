/*
 * Copies incoming parts one after another into a fixed buffer whose size is set by allocate.
 */
package com.alnolin.commonbase.support;

/**
 * 字节累加器
 * 用于将分包的字节累加
 */

public class ByteAccumulator {
    private byte[] data;
    private int size = 0;

    public void allocate(int size) {
        this.data = new byte[size];
    }

    public byte[] getData() {
        return this.data;
    }

    public void reset() {
        this.data = null;
        this.size = 0;
    }

    public void append(byte[] part) {
        // allocate must be called before appending. Parts that are null, empty or too large are
        // dropped; e.g. with a 10-byte buffer holding 8 bytes, a 3-byte part is skipped.
        if (part == null || part.length == 0 || part.length + this.size > this.data.length) return;
        System.arraycopy(part, 0, this.data, this.size, part.length);
        this.size += part.length;
    }
}

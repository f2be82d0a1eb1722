#!/usr/bin/env python3
"""Writes a placeholder PNG for art the first commit lacks: one solid shape in one colour.
Usage: placeholder.py OUT.png SIZE RRGGBB [rect|circle]"""
import struct, sys, zlib

def png(path, size, rgb, shape):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    c = (size - 1) / 2.0
    rows = []
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = shape == 'rect' or (x - c) ** 2 + (y - c) ** 2 <= c * c
            row += bytes((r, g, b, 255 if inside else 0))
        rows.append(bytes(row))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))

if __name__ == '__main__':
    png(sys.argv[1], int(sys.argv[2]), sys.argv[3], sys.argv[4] if len(sys.argv) > 4 else 'rect')

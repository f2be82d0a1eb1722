package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Minimal PNG writer for the backend stand-in: placeholder art for seed images that have no file,
 * and the live-show spread image (a colour band from the title and a code block from the link).
 */
final class Png {
    private Png() {}

    static byte[] encode(int w, int h, int[] rgb, String text) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[w * 3 + 1];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        row[1 + x * 3] = (byte) (p >> 16);
                        row[2 + x * 3] = (byte) (p >> 8);
                        row[3 + x * 3] = (byte) p;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            if (text != null) {
                chunk(out, "tEXt", ("Title\0" + text).getBytes(StandardCharsets.ISO_8859_1));
            }
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static int colour(String seed) {
        int h = seed.hashCode();
        return 0x404040 | (h & 0xBFBFBF);
    }

    /** A framed solid square whose colour comes from the image name. */
    static byte[] placeholder(String name) {
        int n = 96;
        int c = colour(name);
        int[] px = new int[n * n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean edge = x < 6 || y < 6 || x >= n - 6 || y >= n - 6;
                px[y * n + x] = edge ? (c >> 1) & 0x7F7F7F : c;
            }
        }
        return encode(n, n, px, null);
    }

    /** Title band on top, the link's QR code (ZXing when on the class path) below. */
    static byte[] spread(String title, String link, String pic) {
        int w = 240;
        int h = 320;
        int[] px = new int[w * h];
        int band = colour(title + pic);
        boolean[][] code = qr(link);
        int n = code.length;
        int cell = Math.max(1, 180 / n);
        int ox = (w - n * cell) / 2;
        int oy = 110;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = y < 90 ? band : 0xFFFFFF;
                int cx = (x - ox) / cell;
                int cy = (y - oy) / cell;
                if (x >= ox && y >= oy && cx < n && cy < n && code[cy][cx]) {
                    p = 0x000000;
                }
                px[y * w + x] = p;
            }
        }
        String ascii = title.replaceAll("[^\\x20-\\x7E]", "?");
        return encode(w, h, px, ascii);
    }

    private static boolean[][] qr(String text) {
        try {
            Class<?> writer = Class.forName("com.google.zxing.qrcode.QRCodeWriter");
            Class<?> fmt = Class.forName("com.google.zxing.BarcodeFormat");
            Object qrFormat = fmt.getField("QR_CODE").get(null);
            Object m = writer.getMethod("encode", String.class, fmt, int.class, int.class)
                    .invoke(writer.getDeclaredConstructor().newInstance(), text, qrFormat, 0, 0);
            Method get = m.getClass().getMethod("get", int.class, int.class);
            int size = (Integer) m.getClass().getMethod("getWidth").invoke(m);
            boolean[][] out = new boolean[size][size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    out[y][x] = (Boolean) get.invoke(m, x, y);
                }
            }
            return out;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Without ZXing: a 25x25 pattern from the link's hash (not scannable).
            boolean[][] out = new boolean[25][25];
            byte[] h = Store.U.sha256(text).getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < 625; i++) {
                out[i / 25][i % 25] = ((h[i % h.length] >> (i % 7)) & 1) == 1;
            }
            return out;
        }
    }
}

package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * PNG pictures (written by javax.imageio) for the backend stand-in: placeholder art for seed
 * images that have no file, and the live-show spread image (a colour band from the title and a code block from the link).
 */
final class Png {
    private Png() {}

    static byte[] encode(int w, int h, int[] rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, rgb, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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
        return encode(n, n, px);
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
        return encode(w, h, px);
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

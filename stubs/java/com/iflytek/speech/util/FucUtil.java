// Stand-in for FucUtil of the iFlytek speech sample code (com.iflytek.speech.util.FucUtil): reads an asset as text.
package com.iflytek.speech.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FucUtil {
    /** The whole asset {@code file} decoded with {@code code}; "" when it cannot be read. */
    public static String readFile(Context context, String file, String code) {
        try (InputStream in = context.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), code);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.util.ResourceUtil): engine resource paths.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE { assets, res, path }

    /** Resource descriptor in the engine's "type|location" form; the stand-in engine only records it. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        String prefix = type == RESOURCE_TYPE.path ? "fd" : "fo";
        String location = type == RESOURCE_TYPE.assets ? "assets/" + path : path;
        return prefix + "|" + location;
    }
}

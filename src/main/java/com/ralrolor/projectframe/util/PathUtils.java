package com.ralrolor.projectframe.util;

/**
 * Path texts.
 */
public class PathUtils {

    /**
     * "file:///sdcard/a.jpg" gives "/sdcard/a.jpg"; other texts are returned as they are.
     */
    public static String toFilePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    /**
     * The folder the app saves its own files in (FileUtils.ROOT_DIR).
     */
    public static String getAppFolder() {
        return FileUtils.ROOT_DIR;
    }
}

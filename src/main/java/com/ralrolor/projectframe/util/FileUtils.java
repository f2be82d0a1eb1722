package com.ralrolor.projectframe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralrolor.projectframe.base.ProjectContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: everything lives under ROOT_DIR (temp images, screenshots, cached downloads).
 */
public class FileUtils {
    /**
     * The app's external files folder when the application
     * exists (no storage permission needed), else a folder on external storage.
     */
    public static String ROOT_DIR = rootDir();

    private static String rootDir() {
        Context context = ProjectContext.appContext;
        if (context != null) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            return dir.getAbsolutePath();
        }
        return new File(Environment.getExternalStorageDirectory(), "ProjectFrame").getAbsolutePath();
    }

    /**
     * Folder dir under ROOT_DIR, created when missing.
     */
    public static String getSaveFilePath(String dir) {
        File folder = new File(ROOT_DIR, dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Where a downloaded file with this id (e.g. an IM image uuid) is kept.
     */
    public static String getCachePath(String uuid) {
        return new File(getSaveFilePath("cache"), uuid).getAbsolutePath();
    }

    public static boolean isCached(String uuid) {
        File file = new File(getCachePath(uuid));
        return file.exists() && file.length() > 0;
    }

    /**
     * New empty file prefix_<time>.jpg in the temp image folder, or null when it can't be made.
     */
    public static File createTempFile(String prefix) {
        return createTempFile("TempImage", prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * New empty file name in folder dir under ROOT_DIR, or null when it can't be made.
     */
    public static File createTempFile(String dir, String name) {
        File file = new File(getSaveFilePath(dir), name);
        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Size in bytes, 0 when missing.
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0L;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0L;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * Bytes of all files under dir (a file gives its own size), 0 when missing.
     */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static long getFolderSize(String dir) {
        return dir == null ? 0L : getFolderSize(new File(dir));
    }

    /**
     * Deletes everything under dir; dir itself stays.
     */
    public static void deleteFolder(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFolder(child);
            }
            child.delete();
        }
    }

    public static void deleteFolder(String dir) {
        if (dir != null) {
            deleteFolder(new File(dir));
        }
    }

    /**
     * File path of a picked file: file Uris give their path, media Uris the MediaStore path; other
     * content is copied into the temp folder and that copy's path returned. Null when unreadable.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).exists()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // fall back to copying the content
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = createTempFile("TempImage", "pick_" + System.currentTimeMillis());
        if (copy == null) {
            return null;
        }
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            copy.delete();
            return null;
        }
    }
}

/*
 * Measures and clears Glide's image cache. Memory clearing runs only on the main thread and disk
 * clearing only off it, so clearCache called on the main thread does both, while on another thread
 * the memory step is skipped. The size is summed from the internal cache folder; clearCache also
 * deletes the folder under the external cache directory.
 */
package com.alnolin.commonbase.support;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片缓存清理工具
 */
public class ImageCacheCleaner {
    private static ImageCacheCleaner instance;

    public static ImageCacheCleaner getInstance() {
        if (instance == null) {
            instance = new ImageCacheCleaner();
        }
        return instance;
    }

    /**
     * 清除内存缓存，移除内存缓存
     */
    public void clearMemoryCache(Context context) {
        try {
            // Glide requires clearMemory on the main thread; on any other thread this method does
            // nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 只能在主线程执行
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除本地缓存
     */
    public void clearDiskCache(Context context) {
        try {
            // Glide's clearDiskCache must not run on the main thread, so a call from the main
            // thread hands it to a new thread and returns before the clearing ends.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片缓存大小
     */
    public long getCacheSize(Context context) {
        try {
            return computeDirSize(new File(context.getCacheDir() + "/image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 清除图片缓存
     */
    public void clearCache(Context context) {
        clearDiskCache(context);
        clearMemoryCache(context);
        deleteRecursively(context.getExternalCacheDir() + "/image_manager_disk_cache", true);
    }

    /**
     * 计算图片缓存大小
     */
    private long computeDirSize(File dir) throws Exception {
        // Recursively sums file lengths. For a missing directory, listFiles returns null and the
        // loop throws; the catch keeps the size counted so far, which is 0 for a missing root.
        long size = 0;
        try {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    size += computeDirSize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     */
    private void deleteRecursively(String dir, boolean include) {
        // Children are always removed; include decides whether dir itself is removed, and a
        // directory is deleted only once it is empty.
        if (!TextUtils.isEmpty(dir)) {
            try {
                File file = new File(dir);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File child : files) {
                        deleteRecursively(child.getAbsolutePath(), true);
                    }
                }
                if (include) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Measures Glide's photo cache directory by summing file lengths through every subdirectory, turns
 * byte counts into KB, MB, GB or TB text with two decimals, and clears Glide's memory and disk
 * caches.
 */
package com.welbeno.browser.utils;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of Glide's image cache.
 */
public class GlideCacheUtils {

    private static final GlideCacheUtils INSTANCE = new GlideCacheUtils();

    public static GlideCacheUtils getInstance() {
        return INSTANCE;
    }

    public long getCacheSize(Context context) {
        return getFolderSize(Glide.getPhotoCacheDir(context));
    }

    /**
     * Recurses into subdirectories; a null listFiles result (not a directory, or unreadable) adds
     * 0 bytes.
     */
    public long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * Bytes as text, e.g. 1536 -> "1.50KB"; under 1 KB -> "0KB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraByte) + "TB";
    }

    /**
     * Going through Double.toString makes BigDecimal round the printed decimal rather than the
     * binary double, so HALF_UP at scale 2 turns 1.005 into "1.01".
     */
    private static String format(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Clears the memory cache at once (main thread) and the disk cache on a worker thread.
     */
    public void clearImageAllCache(Context context) {
        Glide.get(context).clearMemory();
        // The disk clear runs off the main thread, so a cache size read right after this returns
        // may still count files.
        new Thread(() -> {
            Glide.get(context).clearDiskCache();
            // Deletes whatever is still left in the photo cache directory after Glide's own disk
            // clear.
            FileUtils.deleteAllInDir(Glide.getPhotoCacheDir(context));
        }).start();
    }
}

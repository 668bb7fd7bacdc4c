/*
 * Measures and empties the same list of cache folders: both public methods get it from
 * getCacheDirs, then walk each folder recursively, either summing file lengths or deleting
 * children before their parent.
 */
package com.privorix.mzj.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 缓存大小与清除：getCacheDir(), getExternalCacheDir() when mounted, and extraDir when not null.
 */
public class ClearData {
    /**
     * The size as text in KB below 1 MB, else MB, e.g. "0.00KB" or "1.23MB".
     */
    public static String getTotalCacheSize(Context context, String extraDir) {
        long size = 0;
        for (File dir : getCacheDirs(context, extraDir)) {
            size += getSize(dir);
        }
        // Sizes use 1024-based units: 1,572,864 bytes is 1536 KB, which is at least 1024, so it
        // shows as "1.50MB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        return String.format(Locale.US, "%.2fMB", kb / 1024);
    }

    /**
     * Deletes what the cache folders hold; the folders themselves stay.
     */
    public static void clearAllCache(Context context, String extraDir) {
        for (File dir : getCacheDirs(context, extraDir)) {
            File[] files = dir.listFiles();
            // listFiles gives null for a missing folder or a path that is not a folder, and that
            // entry is skipped.
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static List<File> getCacheDirs(Context context, String extraDir) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        if (extraDir != null) {
            dirs.add(new File(extraDir));
        }
        return dirs;
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        // A null listing marks a plain file, whose length is its size; a missing path has length
        // 0, so it adds nothing.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getSize(f);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        // Children go first because File.delete removes a folder only when it is empty; a failed
        // delete is ignored.
        file.delete();
    }
}

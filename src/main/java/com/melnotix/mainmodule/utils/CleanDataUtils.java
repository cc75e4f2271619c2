/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * both trees with the recursive getFolderSize and formats the byte count through getFormatSize.
 * clearAllCache runs the recursive deleteDir on both, which removes the contents but keeps each
 * root directory.
 */
package com.melnotix.mainmodule.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部与外部 cache 目录）的统计与清理
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable, and
        // getFolderSize counts null as 0 bytes.
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * 删除目录下的全部内容，目录本身保留
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory's children are removed first because File.delete fails on a
                // non-empty directory.
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 例如 0 → "0K"，1536 → "1.50KB"，3145728 → "3.00MB"
     */
    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        // Anything under 1024 bytes reports as 0K, so a cache of a few hundred bytes shows as
        // empty.
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kb;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB, e.g. 2147483648
        // bytes → 2097152 KB → 2048 MB → 2.00GB; larger sizes stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}

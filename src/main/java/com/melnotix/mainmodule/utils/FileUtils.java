/*
 * File helpers for external storage. creatSDDir resolves a path under the external storage root
 * and creates any missing directories. writeToSDFromBitmap saves a Bitmap as JPEG at quality 80
 * after creating the parent folder, and logs any failure.
 */
package com.melnotix.mainmodule.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SD 卡文件操作
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 在外部存储根目录下创建文件夹（已存在则直接返回）。dirName 可带或不带首尾的 "/"，
     * 例如 "/WuliubaoDriver/upload/" 和 "WuliubaoDriver/download" 都可以。
     */
    public static File creatSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            // mkdirs also creates every missing parent, so a nested path like "a/b/c" works in one
            // call.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 把图片压缩成 JPEG 写入文件，成功返回该文件，失败返回 null
     */
    public static File writeToSDFromBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // Always JPEG at quality 80 of 100, whatever the file's extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            return file;
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    // Closed in finally so the file handle is released on the failure path too; a
                    // close error is only logged.
                    out.close();
                } catch (Exception e) {
                    loggerUtils.E(TAG, e);
                }
            }
        }
    }
}

/*
 * Decodes an image file at reduced size in two passes. The first pass reads only the dimensions.
 * calculateInSampleSize then picks a power-of-two divisor from them, and the second pass decodes
 * the pixels with that divisor.
 */
package com.melnotix.mainmodule.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class PictureUtil {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 按比例缩小解码，结果不大于约 480x800（横竖不限）。无法解码时返回 null。
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 2 的幂次采样率，使短边不小于 reqWidth、长边不小于 reqHeight 中较松的一个
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // For example, a 3000×4000 image: divisors 2 and 4 keep 1500/2000 and 750/1000 at or above
        // 480/800, but 8 would give 375 < 480, so 4 is returned. Unreadable bounds are not
        // positive, so the loop never runs and the result is 1.
        while (shortSide / (inSampleSize * 2) >= reqWidth && longSide / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}

/*
 * Crops an image file synchronously on the calling thread and reports the outcome once through the
 * listener, always with request code CROP_PICTURE. startPhotoZoom loads the image through
 * PictureUtil.getSmallBitmap, optionally cuts the centred square and scales it, then writes a JPEG
 * under the upload directory and passes back its path.
 */
package com.melnotix.mainmodule.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.melnotix.mainmodule.common.ComParams;
import com.melnotix.mainmodule.common.listener.OnPhotoChooseListener;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.PictureUtil;

import java.io.File;

/**
 * 选图后的裁剪。裁剪在本进程内完成（不依赖系统的裁剪界面，它不是公开接口，且 7.0 起
 * 不能再传 file:// 地址），结果写到上传目录，通过 OnPhotoChooseListener 回调，
 * 请求码为 ComParams.CROP_PICTURE。
 */
public class PhotoChooseHelper {

    /** 正方形裁剪（头像）的边长，px */
    private static final int SQUARE_SIZE = 300;

    private OnPhotoChooseListener listener;
    private boolean square;

    /**
     * @param square true 时取图片中间最大的正方形并缩放到 300x300（头像）；false 时只按比例缩小
     */
    public PhotoChooseHelper(Activity activity, OnPhotoChooseListener listener, boolean square) {
        this.listener = listener;
        this.square = square;
    }

    /**
     * 裁剪 imagePath 指向的图片，成功时回调裁剪后文件的路径，失败时回调提示文字
     */
    public void startPhotoZoom(String imagePath) {
        Bitmap source = PictureUtil.getSmallBitmap(imagePath);
        if (source == null) {
            listener.OnPhotoChooseFailure(ComParams.CROP_PICTURE, "图片读取失败");
            return;
        }
        Bitmap result = source;
        if (square) {
            // Example: a 400x300 image gives size 300 and offsets 50 and 0, so columns 50 to 349
            // are kept before scaling to the fixed side.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap center = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            result = Bitmap.createScaledBitmap(center, SQUARE_SIZE, SQUARE_SIZE, true);
        }
        File dir = FileUtils.creatSDDir(ComParams.UPLOAD_FILE_PATH);
        // The millisecond timestamp gives each crop its own file; a null return from the writer is
        // reported as a save failure.
        File out = FileUtils.writeToSDFromBitmap(result, new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
        if (out == null) {
            listener.OnPhotoChooseFailure(ComParams.CROP_PICTURE, "图片保存失败");
        } else {
            listener.OnPhotoChooseSuccess(ComParams.CROP_PICTURE, out.getPath());
        }
    }

    /**
     * 界面把自己不处理的结果转到这里。裁剪不经过其他界面，所以没有要处理的结果。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

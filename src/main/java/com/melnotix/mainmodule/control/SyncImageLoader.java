/*
 * Loads a bitmap for a URL off the main thread, preferring a file cached earlier on external
 * storage. loadImage queues load on the shared thread pool and posts the outcome to the main
 * looper, so the listener methods run on the main thread. load returns the cached file when it is
 * non-empty and decodes; otherwise it downloads into a temporary file, moves it into place and
 * decodes that.
 */
package com.melnotix.mainmodule.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.OnFileLoadListener;
import com.melnotix.mainmodule.common.manage.ThreadPoolManager;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：先找本地缓存（外部存储 localDir 下、以地址最后一段为文件名），
 * 没有则下载保存。在线程池中执行，结果在主线程回调：
 * onFileLoad(GET_DATA_SUCCESS, url, Bitmap) 或 onError(GET_DATA_FAILURE, url)。
 */
public class SyncImageLoader {

    private static final String TAG = "SyncImageLoader";
    private Handler handler = new Handler(Looper.getMainLooper());

    public SyncImageLoader(Context context) {
    }

    public void loadImage(final String url, final String localDir, final OnFileLoadListener listener) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, localDir);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onFileLoad(ElementComParams.GET_DATA_SUCCESS, url, bitmap);
                        } else {
                            listener.onError(ElementComParams.GET_DATA_FAILURE, url);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, String localDir) {
        // The cache name is everything after the last '/', so two URLs ending in the same name
        // share one file.
        File file = new File(FileUtils.creatSDDir(localDir), url.substring(url.lastIndexOf('/') + 1));
        // length() is 0 for a missing file, so no separate exists check is needed; a cached file
        // that fails to decode is downloaded again.
        if (file.length() > 0) {
            Bitmap cached = BitmapFactory.decodeFile(file.getPath());
            if (cached != null) {
                return cached;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // Any status other than 200 gives null, which reaches the listener as onError.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // 先写临时文件，完整下载后再改名，避免留下不完整的缓存
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // If the rename fails, the temporary copy is still decoded, so the caller gets the
            // image but nothing is cached under the final name.
            if (!temp.renameTo(file)) {
                return BitmapFactory.decodeFile(temp.getPath());
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            loggerUtils.E(TAG, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

package com.melnotix.mainmodule.utils;

import android.content.Context;

/**
 * 应用文件夹路径
 */
public class FileUtil {

    /**
     * 外部存储下 relDir 的绝对路径（不带末尾 "/"），文件夹不存在时创建。
     * 例如 "/WuliubaoDriver/upload/" 得到 ".../WuliubaoDriver/upload"。
     */
    public static String getFilePath(Context context, String relDir) {
        return FileUtils.creatSDDir(relDir).getPath();
    }
}

/*
 * Passes the tag and throwable straight on to loggerUtils.E.
 */
package com.melnotix.mainmodule.utils;

/**
 * 日志工具，与 loggerUtils 相同
 */
public class LogTool {

    public static void e(String tag, Throwable e) {
        loggerUtils.E(tag, e);
    }
}

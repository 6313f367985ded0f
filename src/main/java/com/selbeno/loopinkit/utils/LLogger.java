/*
 * Thin wrapper over android.util.Log that tags every line with "LLogger". Info and debug output
 * follow the ENABLE_DEBUG switch, while error and warning output is always written.
 */
package com.selbeno.loopinkit.utils;

import android.util.Log;

/**
 * 日志操作：封装Log工具类，可控制实际发布环境不再打印日志
 */
public class LLogger {

    public static boolean ENABLE_DEBUG = true;

    public static void i(String sInfo) {
        if (ENABLE_DEBUG) {
            Log.i(LLogger.class.getSimpleName(), sInfo);
        }
    }

    public static void d(String sInfo) {
        if (ENABLE_DEBUG) {
            Log.d(LLogger.class.getSimpleName(), sInfo);
        }
    }

    public static void e(String sInfo) {
        Log.e(LLogger.class.getSimpleName(), sInfo);
    }

    public static void w(String sInfo) {
        Log.w(LLogger.class.getSimpleName(), sInfo);
    }
}

/*
 * Thin wrappers over android.util.Log that pass the tag and message through unchanged.
 */
package com.alrilor.driver.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    /**
     * Used only by the one-argument d; every other method needs a tag from the caller.
     */
    private static final String TAG = "alrilor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

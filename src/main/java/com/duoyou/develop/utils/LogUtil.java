package com.duoyou.develop.utils;

import android.util.Log;

/**
 * A thin wrapper over android.util.Log; the one-argument i logs under its own fixed tag.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

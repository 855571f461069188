package com.duoyou.develop.utils;

import com.lanvilin.duoyou.BuildConfig;

/**
 * Reads the build's flavor, version code and debug flag from the generated BuildConfig, so all
 * three are fixed when the app is built.
 */
public class AppInfoUtils {

    public static String getChannel() {
        return BuildConfig.FLAVOR;
    }

    public static int getVerCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}

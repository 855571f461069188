package com.lanvilin.duoyou.api;

import com.duoyou.develop.utils.AppInfoUtils;
import com.duoyou.develop.utils.SPManager;

/**
 * The hosts the app talks to: the API server (HOST) and the H5 site (HOST_H5).
 */
public class HttpUrlKt {

    public static String HOST = HttpUrlKtKt.HOST_VAL;
    public static String HOST_H5 = HttpUrlKtKt.HOST_H5_VAL;

    public static String getH5HttpUrl(String path) {
        return HOST_H5 + path;
    }

    /**
     * "server_release" true picks the test servers, false the release ones; the system property
     * duoyou.host (e.g. "http://127.0.0.1:8080/") replaces both with that machine.
     */
    public static void initHttpHost() {
        boolean test = SPManager.getValue("server_release", AppInfoUtils.isDebug());
        HOST = test ? HttpUrlKtKt.HOST_VAL_T : HttpUrlKtKt.HOST_VAL;
        HOST_H5 = test ? HttpUrlKtKt.HOST_H5_VAL_T : HttpUrlKtKt.HOST_H5_VAL;
        String host = System.getProperty("duoyou.host");
        if (host != null && !host.isEmpty()) {
            HOST = host;
            HOST_H5 = host + "h5/#/";
        }
    }
}

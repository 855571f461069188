/*
 * Runs once when the process starts: stores the Application in app, then sets up the utility
 * library, the HTTP host and media handling.
 */
package com.duoyou.develop.application;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lanvilin.duoyou.api.HttpUrlKt;
import com.lanvilin.duoyou.utils.MediaUtils;

public class DyApplication extends Application {

    public static Application app;

    /**
     * 1: the cabinet's left button swaps goods, otherwise it changes them (api/box/recover_status).
     */
    public static int recover_change_button;

    @Override
    public void onCreate() {
        super.onCreate();
        // SPManager and SPLoginManager open their preferences through this field, so it must be
        // set before either is used.
        app = this;
        Utils.init(this);
        HttpUrlKt.initHttpHost();
        MediaUtils.init();
    }
}

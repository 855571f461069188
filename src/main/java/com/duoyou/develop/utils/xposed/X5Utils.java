package com.duoyou.develop.utils.xposed;

import android.content.Context;

import com.duoyou.develop.utils.LogUtil;
import com.tencent.smtt.sdk.QbSdk;

/**
 * Starts the X5 browser engine; pages fall back to the system WebView when it is not available.
 */
public class X5Utils {

    public static void init(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogUtil.i("X5Utils", "x5 core: " + isX5Core);
            }
        });
    }
}

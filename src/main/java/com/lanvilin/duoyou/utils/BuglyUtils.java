/*
 * Wraps Bugly's Beta upgrade checks. init applies the Beta settings and then starts Bugly with the
 * build's debug flag, after which either checkUpdate overload asks Beta for a new version.
 */
package com.lanvilin.duoyou.utils;

import android.app.Application;

import com.duoyou.develop.utils.AppInfoUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

/**
 * 对Bugly/Beta的版本更新功能的封装.
 */

public class BuglyUtils {

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Application context) {
        // The Beta fields are set before Bugly.init, so the settings are already in place when
        // Bugly starts.
        initConfig();
        Bugly.init(context, "YOUR_BUGLY_APP_ID", AppInfoUtils.isDebug());
    }

    public static void initConfig() {
        Beta.enableNotification = false;//关闭通知栏提示
        Beta.autoCheckUpgrade = false;//启动是否默认开始检查新版本
        Beta.appChannel = AppInfoUtils.getChannel();//App渠道
    }


    /**
     * 检查更新
     *
     * @param isManual 是否是用户主动点击检查更新
     */
    public static void checkUpdate(boolean isManual) {
        Beta.checkUpgrade(isManual, false);
    }

    /**
     * 启动时自动检查更新
     */
    public static void checkUpdate() {
        Beta.checkUpgrade(false, false);
    }
}

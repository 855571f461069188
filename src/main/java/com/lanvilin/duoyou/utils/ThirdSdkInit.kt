/*
 * Starts several helper SDKs once against the application instance, guarded by isInit. On Android
 * 10 and later it also requests device IDs through MiitHelper and saves the reported OAID under
 * "oaid" in SPManager.
 */
package com.lanvilin.duoyou.utils

import android.os.Build
import com.blankj.utilcode.util.Utils
import com.duoyou.develop.application.DyApplication
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.MiitHelper
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.thinkingdata.ThinkingDataUtil
import com.duoyou.develop.utils.xposed.X5Utils

object ThirdSdkInit {

    var isInit: Boolean = false

    fun initSdk() {
        if (isInit) return
        // The flag is set before any SDK starts, so if one of them throws, a later call returns
        // early and does not retry.
        isInit = true
        X5Utils.init(DyApplication.app)
        ThinkingDataUtil.getInstance().init()
        getOaId()
        Utils.init(DyApplication.app)
        SmartRefreshHelper.initRefresh()

    }

    private fun getOaId() {
        try {
            // Below Android 10 nothing is requested, and "oaid" is never written here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val helper = MiitHelper { id ->
                    LogUtil.i("oaid__", "oaid = $id")
                    SPManager.putValue("oaid", id)
                }
                helper.getDeviceIds(DyApplication.app)
            }
        } catch (e: Exception) {
            // Exceptions are printed and then ignored, so initSdk goes on to the remaining SDKs.
            e.printStackTrace()
        }
    }
}

/*
 * Sets up Umeng analytics: preInit registers the app key and channel, turns on automatic page
 * collection and sets logging, and init runs preInit before the full init.
 */
package com.lanvilin.duoyou.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object OtherSdkInit {

    /**
     *  应用AppKey
     */
    @JvmStatic
    private var UM_KEY: String = "YOUR_UMENG_APP_KEY"


    var deviceOaid: String? = null
        private set


    fun init(context: Context, logEnable: Boolean) {
        preInit(context, logEnable)
        //调用umeng的初始化函数
        UMConfigure.init(
            context,
            UM_KEY,
            "umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )

        // The OAID arrives through this callback, so deviceOaid stays null until it fires.
        UMConfigure.getOaid(context) { oaid ->
            deviceOaid = oaid
        }
    }

    fun preInit(context: Context, logEnable: Boolean) {
        //UMConfigure.preInit会在调用UMConfigure.init之前调用
        UMConfigure.preInit(
            context,
            UM_KEY,
            "umeng"
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(logEnable)
    }


}

/*
 * Shows the splash layout, then opens MainActivity about 300 ms later and closes itself. While
 * that delay runs, it sets up several SDKs, but only when a stored flag is true, and it logs the
 * channel.
 */
package com.lanvilin.duoyou.ui.main

import android.content.Intent
import android.os.Handler
import android.util.Log

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.utils.BuglyUtils
import com.lanvilin.duoyou.utils.OtherSdkInit
import com.lanvilin.duoyou.utils.SecVerifyUtils
import com.lanvilin.duoyou.utils.ThirdSdkInit
import com.duoyou.develop.application.DyApplication
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.AppInfoUtils
import com.duoyou.develop.utils.SPManager

class SplashActivity : BaseCompatActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // Together with the 100 ms delay in startMainActivity, this opens MainActivity about 300
        // ms after initView.
        Handler().postDelayed(Runnable { startMainActivity() }, 200)
        val showAgreement = SPManager.getValue<Boolean>("is_show_agreement", false)

        // The flag defaults to false when it was never saved, so these SDKs are skipped until it
        // is stored as true.
        if (showAgreement) {
            ThirdSdkInit.initSdk()
            BuglyUtils.init(DyApplication.app)
            SecVerifyUtils.init()
            OtherSdkInit.init(activity, AppInfoUtils.isDebug())
            Log.e("是否同意了隐私协议1", "同意")
        }
        Log.e("渠道",AppInfoUtils.getChannel())
    }


    /**
     * 进入首页
     */
    private fun startMainActivity() {
        Handler().postDelayed({
            startActivity(Intent(activity, MainActivity::class.java))
            // Finishing the splash keeps it off the back stack, so pressing back in MainActivity
            // does not return here.
            finish()
        }, 100)
    }
}

/*
 * Shows an agreement dialog that cannot be cancelled and reports the user's choice through
 * operate. When protocolType is 1 it shows the full service-protocol text, styled by
 * StringSpanUtils. Any other value shows the confirm-again text and relabels the disagree button
 * as disagree-and-exit. Agreeing runs the SDK setup helpers before reporting true, and disagreeing
 * only dismisses and reports false.
 */
package com.lanvilin.duoyou.view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.utils.BuglyUtils
import com.lanvilin.duoyou.utils.OtherSdkInit
import com.lanvilin.duoyou.utils.SecVerifyUtils
import com.lanvilin.duoyou.utils.StringSpanUtils
import com.lanvilin.duoyou.utils.ThirdSdkInit
import com.duoyou.develop.application.DyApplication
import com.duoyou.develop.utils.AppInfoUtils

class ProtocolDialog {
    companion object {
        fun showUserProtocolDialog(activity: Activity, protocolType: Int, operate: ProtocolOperate) {
            // A finishing activity gets no dialog, and operate is never called.
            if (activity.isFinishing) return
            val dialog = Dialog(activity, R.style.DuoDialogStyle)
            // Back and outside taps cannot close the dialog, so only the two buttons close it, and
            // each one calls operate.
            dialog.setCancelable(false)
            val contentView = LayoutInflater.from(activity).inflate(R.layout.lay_dia_protocol_service, null)
            val tvContent: TextView = contentView.findViewById(R.id.tv_content)
            val tvAgree: TextView = contentView.findViewById(R.id.tv_agree)
            val tvDisagree: TextView = contentView.findViewById(R.id.tv_disagree)
            val appName = activity.getString(R.string.app_name)
            if (protocolType == 1) {
                // The format string takes the app name four times.
                val contentStr = activity.getString(R.string.text_service_protocol, appName, appName, appName, appName)
                StringSpanUtils.spanProtocol(tvContent, contentStr)
            } else {
                val contentStr = activity.getString(R.string.text_service_sure_again, appName)
                tvContent.text = contentStr
                tvDisagree.text = "不同意并退出"
            }
            tvDisagree.setOnClickListener {
                dialog.dismiss()
                operate.operateResult(false)
            }
            tvAgree.setOnClickListener {
                // SDK setup waits for the user's agreement and runs in this order, all before the
                // dialog closes and true is reported.
                BuglyUtils.init(DyApplication.app)
                SecVerifyUtils.init()
                OtherSdkInit.init(activity, AppInfoUtils.isDebug())
                ThirdSdkInit.initSdk()
                dialog.dismiss()
                operate.operateResult(true)
            }
            dialog.setContentView(contentView)
            setFullScreenDialog(activity, dialog, false)
        }
    }
}

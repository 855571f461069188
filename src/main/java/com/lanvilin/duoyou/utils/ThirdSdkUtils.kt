/*
 * Opens QQ's join-group page through a view Intent whose deep link carries the group key constant.
 */
package com.lanvilin.duoyou.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.duoyou.develop.view.ToastHelper

object ThirdSdkUtils {
    private const val QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY"

    /**
     * 加入QQ群: opens QQ's join-group page; a toast when QQ is not installed.
     */
    fun joinQQ(activity: Activity) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$QQ_GROUP_KEY")
        )
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // link's scheme, and the catch turns that into the toast.
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showShort("未安装手机QQ或安装的版本不支持")
        }
    }
}

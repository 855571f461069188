/*
 * Supplies shared denial handling for permission requests made through XXPermissions, and
 * subclasses supply the remaining callback. A temporary denial ends in a toast. A permanent denial
 * opens a message dialog on the top activity that cannot be cancelled, and its confirm button
 * leads to the permission settings. The dialog text comes from getPermissionHint, which maps each
 * denied permission to a readable group name, drops duplicates and joins the names into one
 * formatted sentence.
 */
package com.lanvilin.duoyou.aop

import android.content.Context
import android.os.Build

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.lanvilin.duoyou.view.dialog.MessageDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

/**
 * Declared abstract, so each request site must subclass it and supply its own grant handling while
 * reusing this denial handling.
 */
abstract class PermissionCallback : OnPermissionCallback {
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // A true never marks the denial as permanent, and only then is the user sent toward
        // settings. Otherwise a toast is shown, and a later request can prompt again.
        if (never) {
            showPermissionDialog(permissions)
            return
        }

        // The background-location toast is used only when that permission is the sole one denied.
        // A list such as [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION] gets the general
        // message.
        if (permissions.size == 1 && Permission.ACCESS_BACKGROUND_LOCATION == permissions[0]) {
            ToastUtils.showLong(R.string.common_permission_fail_4)
        } else {
            ToastUtils.showLong(R.string.common_permission_fail_1)
        }
    }

    /**
     * 显示权限设置对话框
     */
    protected fun showPermissionDialog(permissions: MutableList<String>) {
        val topActivity = ActivityUtils.getTopActivity()
        // Without a live top activity nothing is shown, so a permanent denial that arrives while
        // no activity is usable passes without any dialog.
        if (topActivity == null || topActivity.isFinishing || topActivity.isDestroyed) return
        MessageDialog.Builder(topActivity)
            .setTitle(R.string.common_permission_alert)
            .setMessage(getPermissionHint(topActivity, permissions))
            .setConfirm(R.string.common_permission_goto)
            .setCancel(null)
            .setCancelable(false)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) { // 跳转到应用设置界面
                    // startPermissionActivity opens the settings page for exactly the denied
                    // permissions, and the outcome is not observed here.
                    XXPermissions.startPermissionActivity(topActivity, permissions)
                }
            })
            .show()
    }

    /**
     * 获取权限提示
     */
    protected fun getPermissionHint(context: Context, permissions: MutableList<String>): String {
        // An empty list falls back to the fail_2 text, the same text returned when no permission
        // matches a known group.
        if (permissions.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2)
        }


        val hintArray = ArrayList<String>()
        // Each branch resolves a group label and adds it only if the same text is not already
        // present. Labels therefore keep the order in which they were first seen, and several
        // permissions from one group yield a single name.
        for (permission in permissions) {
            when (permission) {
                Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.MANAGE_EXTERNAL_STORAGE -> {
                    val hint: String = context.getString(R.string.common_permission_storage)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_BACKGROUND_LOCATION -> {
                    val hint: String
                    // The label depends on the whole list, not on the current item: if fine or
                    // coarse location is present, every location entry gives the general label.
                    // For example, [ACCESS_BACKGROUND_LOCATION] alone gives the background label,
                    // while [ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION] gives one general
                    // label.
                    hint = if (permissions.contains(Permission.ACCESS_FINE_LOCATION) || permissions.contains(
                            Permission.ACCESS_COARSE_LOCATION
                        )
                    ) {
                        context.getString(R.string.common_permission_location)
                    } else {
                        context.getString(R.string.common_permission_location_background)
                    }
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.READ_PHONE_STATE, Permission.CALL_PHONE, Permission.ADD_VOICEMAIL, Permission.USE_SIP, Permission.READ_PHONE_NUMBERS, Permission.ANSWER_PHONE_CALLS -> {
                    val hint: String = context.getString(R.string.common_permission_phone)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.READ_CALL_LOG, Permission.WRITE_CALL_LOG, Permission.PROCESS_OUTGOING_CALLS -> {
                    val id: Int
                    // On API 29 and later, call-log permissions get their own label. Below that
                    // they use the phone label, so deduplication merges them with any phone
                    // permissions.
                    id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        R.string.common_permission_call_log
                    } else {
                        R.string.common_permission_phone
                    }
                    val hint: String = context.getString(id)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.READ_CALENDAR, Permission.WRITE_CALENDAR -> {
                    val hint: String = context.getString(R.string.common_permission_calendar)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.CAMERA -> {
                    val hint: String = context.getString(R.string.common_permission_camera)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.GET_ACCOUNTS, Permission.READ_CONTACTS, Permission.WRITE_CONTACTS -> {
                    val hint: String = context.getString(R.string.common_permission_contacts)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.RECORD_AUDIO -> {
                    val hint: String = context.getString(R.string.common_permission_microphone)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.READ_SMS, Permission.RECEIVE_WAP_PUSH, Permission.RECEIVE_MMS, Permission.RECEIVE_SMS, Permission.SEND_SMS -> {
                    val hint: String = context.getString(R.string.common_permission_sms)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.BODY_SENSORS -> {
                    val hint: String = context.getString(R.string.common_permission_sensors)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.ACTIVITY_RECOGNITION -> {
                    val hint: String = context.getString(R.string.common_permission_activity_recognition)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.REQUEST_INSTALL_PACKAGES -> {
                    val hint: String = context.getString(R.string.common_permission_install)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.NOTIFICATION_SERVICE -> {
                    val hint: String = context.getString(R.string.common_permission_notification)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.SYSTEM_ALERT_WINDOW -> {
                    val hint: String = context.getString(R.string.common_permission_window)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                Permission.WRITE_SETTINGS -> {
                    val hint: String = context.getString(R.string.common_permission_setting)
                    if (!hintArray.contains(hint)) {
                        hintArray.add(hint)
                    }
                }

                else -> {}
            }
        }
        // Permissions outside the branches above add nothing, so a list made only of such
        // permissions also ends in fail_2.
        return if (!hintArray.isEmpty()) {
            // 用顿号拼接所有权限组名
            val builder = StringBuilder()
            // For example, [CAMERA, RECORD_AUDIO, CAMERA] gives the camera label, the separator
            // and the microphone label, and a space is appended before the text is inserted into
            // fail_3.
            for (value in hintArray) {
                if (builder.isEmpty()) {
                    builder.append(value)
                } else {
                    builder.append("、").append(value)
                }
            }
            builder.append(" ")
            context.getString(R.string.common_permission_fail_3, builder.toString())
        } else context.getString(R.string.common_permission_fail_2)

    }
}

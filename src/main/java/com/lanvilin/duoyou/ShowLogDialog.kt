/*
 * Builds two full-screen dialogs for the account session: one logs the user out and restarts the
 * app, and the other signs in with a phone number and an SMS code. In the sign-in dialog, the
 * agreement checkbox keeps its state in its view tag. Both the code-request helper and the login
 * helper read that tag before they do anything else. The code button sends the phone number to
 * requestSendSms and starts the countdown when that succeeds, while the confirm button posts phone
 * and code to userLoginPhone. A successful login updates the shared user state and posts login
 * events, then fetches the channel config and saves coin_status.
 */
package com.lanvilin.duoyou

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.api.blindChannelConfigInfo
import com.lanvilin.duoyou.api.requestSendSms
import com.lanvilin.duoyou.api.userLoginPhone
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.view.setFullScreenDialog
import com.duoyou.develop.utils.AppInfoUtils
import com.duoyou.develop.utils.PageJumpUtils
import com.duoyou.develop.utils.SPLoginManager
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.ChangeUserEvent
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.LoginEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.CountdownView
import com.duoyou.develop.view.RegexEditText
import com.duoyou.develop.view.ToastHelper

/**
 * 退出登录
 */
fun showLogOutDialog(activity: Context?) {
    val logOutDialog = Dialog(activity!!, R.style.DuoDialogStyle)
    val contentView =
        LayoutInflater.from(activity).inflate(R.layout.dialog_log_out, null)

    val logOutOut = contentView.findViewById<TextView>(R.id.log_out_out)
    val logOutTure = contentView.findViewById<TextView>(R.id.log_out_ture)

    // The cancel button only dismisses, and the back key can also close the dialog, so the session
    // is cleared only through the confirm button.
    logOutDialog.setCancelable(true)
    logOutOut.setOnClickListener { logOutDialog.dismiss() }
    // Confirming clears the session in this order: user state, a ChangeUserEvent to listeners, the
    // change-user flag reset to false, then both preference stores. The dialog is dismissed before
    // relaunchApp restarts the app.
    logOutTure.setOnClickListener {
        UserInfo.getInstance().logout()
        EventBusUtils.post(ChangeUserEvent(""))
        ChangeUserEvent.setCurrentIsChangeUser(false)
        SPLoginManager.clear()
        SPManager.clear()

        logOutDialog.dismiss()
        AppUtils.relaunchApp()
    }
    logOutDialog.setContentView(contentView)
    setFullScreenDialog(activity, logOutDialog, false)
}


/**
 * hideClose only controls whether the close button is shown. The Dialog's own cancelable flag is
 * left at its default.
 */
fun showVerificationCodeLogDialog(activity: Context?, hideClose: Boolean) {
    Log.e("tagtag",hideClose.toString())
    val mLoginDialog = Dialog(activity!!, R.style.DuoDialogStyle)
    val contentView = LayoutInflater.from(activity).inflate(
        R.layout.dialog_verification_code_log,
        null
    )

    val verificationCodeTure =
        contentView.findViewById<TextView>(R.id.verification_code_ture)
    val ivForgetAgree = contentView.findViewById<ImageView>(R.id.verification_code_agree)
    val etPasswordForgetPhone =
        contentView.findViewById<RegexEditText>(R.id.et_password_forget_phone)
    val verificationCodePrivacy =
        contentView.findViewById<TextView>(R.id.verification_code_privacy)
    val etPasswordForgetCode =
        contentView.findViewById<AppCompatEditText>(R.id.et_password_forget_code)
    val verificationCodeAgreement =
        contentView.findViewById<TextView>(R.id.verification_code_agreement)
    val verificationCodeCountdown =
        contentView.findViewById<CountdownView>(R.id.verification_code_countdown)

    // The tag on the checkbox image marks whether the agreement was accepted
    ivForgetAgree.setOnClickListener {
        // Each tap flips the tag between null (not accepted) and true (accepted). getVerIphoneCode
        // and getVerIphoneLogin refuse to proceed while it is null, so a new dialog starts out
        // unaccepted.
        if (ivForgetAgree.tag == null) {
            ivForgetAgree.tag = true
        } else {
            ivForgetAgree.tag = null
        }
        // The icon is picked from the tag after it has been flipped, which keeps the image and the
        // state in step.
        ivForgetAgree.setImageResource(
            if (ivForgetAgree.tag != null) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor
        )
    }
    if (hideClose){
        contentView.findViewById<View>(R.id.et_forget_close).visibility =View.GONE
    }else{
        contentView.findViewById<View>(R.id.et_forget_close).visibility =View.VISIBLE
    }

    verificationCodeAgreement.setOnClickListener {
        PageJumpUtils.jumpByUrl(activity, HttpUrlKt.getH5HttpUrl("protocol/user_agreement"))
    }

    contentView.findViewById<View>(R.id.et_forget_close).setOnClickListener { mLoginDialog.dismiss() }

    verificationCodePrivacy.setOnClickListener {
        PageJumpUtils.jumpByUrl(activity, HttpUrlKt.getH5HttpUrl("protocol/policy"))
    }


    mLoginDialog.setContentView(contentView)
    setFullScreenDialog(activity, mLoginDialog, false)


    // These listeners capture the views found above, so each dialog instance checks and submits
    // its own fields.
    verificationCodeCountdown.setOnClickListener {
        getVerIphoneCode(ivForgetAgree, etPasswordForgetPhone, verificationCodeCountdown)
    }

    verificationCodeTure.setOnClickListener {
        getVerIphoneLogin(
            ivForgetAgree,
            etPasswordForgetPhone,
            etPasswordForgetCode,
            mLoginDialog
        )
    }
}


/**
 * Requests an SMS code. The checks run in order, first the agreement tag and then the phone
 * format, and the network call is made only if both pass.
 */
private fun getVerIphoneCode(
    ivForgetAgree: ImageView,
    etPasswordForgetPhone: RegexEditText,
    verificationCodeCountdown: CountdownView,
) {
    if (ivForgetAgree.tag == null) {
        ToastHelper.showShort("请先勾选产品协议")
        return
    }

    val phoneNum = etPasswordForgetPhone.getText().toString()
    // A number is rejected when it has fewer than 11 characters or does not start with 1; for
    // example, 1380013800 (10 digits) and 23800138000 both fail.
    if (phoneNum.length < 11
        || !phoneNum.startsWith("1")
    ) {
        ToastHelper.showShort("手机号格式不正确")
        return
    }

    val map: MutableMap<String, String> = LinkedHashMap()
    map["mobile"] = phoneNum

    requestSendSms(map, object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) {
            ToastUtils.showLong("验证码发送成功")
            // The countdown starts only after the server reports success, so a failed send does
            // not start it.
            verificationCodeCountdown.start()
        }

        override fun onFailure(code: String, msg: String) {

        }
    })

}

/**
 * Logs in with the phone number and SMS code. It repeats the agreement and phone checks of
 * getVerIphoneCode, then requires a code of exactly 4 characters, so 12345 or 123 is rejected.
 */
private fun getVerIphoneLogin(
    ivForgetAgree: ImageView,
    etPasswordForgetPhone: RegexEditText,
    etPasswordForgetCode: AppCompatEditText,
    mLoginDialog: Dialog,
) {
    if (ivForgetAgree.tag == null) {
        ToastHelper.showShort("请先勾选产品协议")
        return
    }
    val phoneNum = etPasswordForgetPhone.getText().toString()
    if (phoneNum.length < 11
        || !phoneNum.startsWith("1")
    ) {
        ToastHelper.showShort("手机号格式不正确")
        return
    }
    val code = etPasswordForgetCode.getText().toString()
    if (code.length != 4) {
        ToastHelper.showShort("验证码格式不正确")
        return
    }
    val map: MutableMap<String, String> = LinkedHashMap()
    map["mobile"] = phoneNum
    map["code"] = code

    userLoginPhone(map, object : MyGsonCallback(false) {
        override fun onSuccessNoCode(result: String) {
            // The stored user info is updated first, and accessToken is read below only after this
            // update.
            UserInfo.getInstance().updateUserInfo(result)
            EventBusUtils.post(LoginEvent(true))
            ChangeUserEvent.setCurrentIsChangeUser(true)

            // A second request sends the app channel and the token, and its result only stores
            // coin_status in SPManager; this inner map shadows the outer one.
            val map: MutableMap<String, String> = LinkedHashMap()
            map["channel"] = AppInfoUtils.getChannel()
            map["token"] = UserInfo.getInstance().accessToken

            blindChannelConfigInfo(map, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    val formatJSONObject = JSONUtils.formatJSONObject(result)
                    SPManager.putValue("coin_status", formatJSONObject.optInt("coin_status"))
                }
            })
            // Dismissal does not wait for the channel request, which may finish after the dialog
            // is gone.
            mLoginDialog.dismiss()
        }
    })

}

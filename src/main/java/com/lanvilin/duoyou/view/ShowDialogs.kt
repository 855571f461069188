/*
 * Builds the app's ad-hoc dialogs: each inflates a layout into a DuoDialogStyle Dialog, wires its
 * buttons and shows it full screen through setFullScreenDialog. The bind and receipt actions call
 * the server through MyGsonCallback, close their dialog only in onSuccessNoCode, then post an
 * EventBus event. showGoodsConfirmDialog is the shared picture, name and tip layout that the
 * purchase-success and receipt dialogs reuse.
 */
package com.lanvilin.duoyou.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.confirmReceipt
import com.lanvilin.duoyou.api.requestBindMobile
import com.lanvilin.duoyou.api.requestVerCode
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_0
import com.lanvilin.duoyou.entity.eventbus.BoxBuySuccess
import com.lanvilin.duoyou.entity.eventbus.UpdateMobileEvent
import com.lanvilin.duoyou.entity.user.UserInfo
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.CountdownView
import com.duoyou.develop.view.ToastHelper

/**
 * Shows the dialog over the whole screen on a transparent window; flag also hides the status bar.
 */
fun setFullScreenDialog(context: Context, dialog: Dialog, flag: Boolean) {
    // The window is changed after show(), and every caller relies on this call to make its dialog
    // appear.
    dialog.show()
    dialog.window?.run {
        // A transparent background and a match-parent window let the inflated layout fill the
        // whole screen.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (flag) addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/**
 * The view is inflated with no parent, so its root layout params are dropped and its size comes
 * from setFullScreenDialog.
 */
private fun inflateDialog(context: Context, layoutId: Int): Pair<Dialog, View> =
    Dialog(context, R.style.DuoDialogStyle) to LayoutInflater.from(context).inflate(layoutId, null)

/**
 * 绑定手机号: sends a code, binds the number, then stores it on the user and posts
 * UpdateMobileEvent. As in the code login dialog, canceled hides the close button.
 */
fun showBindMobileDialog(activity: Context?, canceled: Boolean = false): Dialog? {
    // A null context returns null, so callers must allow for no dialog.
    if (activity == null) return null
    val (dialog, contentView) = inflateDialog(activity, R.layout.app_dialog_bind_mobile)
    val etPhone = contentView.findViewById<EditText>(R.id.et_bind_phone)
    val etCode = contentView.findViewById<EditText>(R.id.et_bind_code)
    val countdown = contentView.findViewById<CountdownView>(R.id.bind_countdown)
    contentView.findViewById<View>(R.id.tv_bind_close).run {
        visibility = if (canceled) View.GONE else View.VISIBLE
        setOnClickListener { dialog.dismiss() }
    }
    // Same rule as the login dialog: at least 11 characters starting with "1".
    fun checkedPhone(): String? {
        val phone = etPhone.text.toString()
        if (phone.length >= 11 && phone.startsWith("1")) return phone
        ToastHelper.showShort("手机号格式不正确")
        return null
    }

    // The send and bind buttons both validate the number first through checkedPhone, which shows a
    // toast and returns null for a bad one.
    countdown.setOnClickListener {
        val phone = checkedPhone() ?: return@setOnClickListener
        requestVerCode(mapOf("mobile" to phone), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                ToastHelper.showShort("验证码发送成功")
                // The countdown starts only after the server accepts the send, so a failed request
                // starts no countdown.
                countdown.start()
            }
        })
    }
    contentView.findViewById<View>(R.id.tv_bind_sure).setOnClickListener {
        val phone = checkedPhone() ?: return@setOnClickListener
        val code = etCode.text.toString()
        // The code must be exactly four characters, e.g. "123" or "12345" is rejected before any
        // request.
        if (code.length != 4) {
            ToastHelper.showShort("验证码格式不正确")
            return@setOnClickListener
        }
        requestBindMobile(mapOf("mobile" to phone, "code" to code), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                // The number is stored before UpdateMobileEvent goes out, so subscribers that read
                // UserInfo see the new mobile.
                UserInfo.getInstance().mobile = phone
                EventBusUtils.post(UpdateMobileEvent())
                ToastHelper.showShort("绑定成功")
                dialog.dismiss()
            }
        })
    }
    dialog.setContentView(contentView)
    setFullScreenDialog(activity, dialog, false)
    // The dialog is returned so the caller can keep or dismiss it.
    return dialog
}

/**
 * 盲盒购买成功: "open now" goes to the cabinet's unopened boxes.
 */
fun showBuySuccessDialog(activity: Activity, entity: BoxBuySuccess) {
    // Reuses the goods confirm layout, with the count as the tip, e.g. num 3 gives "数量*3".
    showGoodsConfirmDialog(activity, "购买成功", entity.list_buy_icon, entity.name, "数量*" + entity.num, "立即开盒") { dialog ->
        dialog.dismiss()
        EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = CABINET_TAB_INDEX_0 })
    }
}

/**
 * 获得彩豆: type 0 follows a recovery, any other value an exchange.
 */
fun showGetAwardDialog(context: Context?, amount: String, type: Int) {
    if (context == null) return
    val (dialog, contentView) = inflateDialog(context, R.layout.app_dialog_get_award)
    contentView.findViewById<TextView>(R.id.tv_dialog_title).text = if (type == 0) "回收成功" else "兑换成功"
    // amount is inserted as given, e.g. "50" shows "获得50彩豆".
    contentView.findViewById<TextView>(R.id.tv_award_amount).text = "获得${amount}彩豆"
    contentView.findViewById<View>(R.id.tv_dialog_confirm).setOnClickListener { dialog.dismiss() }
    dialog.setContentView(contentView)
    setFullScreenDialog(context, dialog, false)
}

/**
 * 确认收货: confirmed on the server, then the lists reload.
 */
fun showConfirmReceiptDialog(activity: Context?, icon: String, name: String, mgId: Int) {
    if (activity == null) return
    // This handler does not dismiss the dialog; it stays open until the server confirms, and then
    // PageRefreshEvent is posted.
    showGoodsConfirmDialog(activity, "确认收货", icon, name, "请确认您已收到该商品", "确认收货") { dialog ->
        confirmReceipt(mapOf("mg_id" to mgId.toString()), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                dialog.dismiss()
                ToastHelper.showShort("确认收货成功")
                EventBusUtils.post(PageRefreshEvent())
            }
        })
    }
}

/**
 * A goods picture (the box placeholder when it has none) and name with a tip, close and confirm;
 * onConfirm gets the dialog to close.
 */
internal fun showGoodsConfirmDialog(
    context: Context, title: String, icon: String?, name: String, tip: String, confirm: String,
    onConfirm: (Dialog) -> Unit
) {
    val (dialog, contentView) = inflateDialog(context, R.layout.app_dialog_goods_confirm)
    contentView.findViewById<TextView>(R.id.tv_dialog_title).text = title
    val iconView = contentView.findViewById<ImageView>(R.id.iv_good_icon)
    // A null or empty icon falls back to the box placeholder picture.
    if (StringUtils.isEmpty(icon)) GlideUtils.loadImage(context, R.drawable.icon_box_holder, iconView)
    else GlideUtils.loadImage(context, icon, iconView)
    contentView.findViewById<TextView>(R.id.tv_good_name).text = name
    contentView.findViewById<TextView>(R.id.tv_dialog_tip).text = tip
    contentView.findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dialog.dismiss() }
    contentView.findViewById<TextView>(R.id.tv_dialog_confirm).run {
        text = confirm
        // Confirm does not dismiss by itself; onConfirm decides when, as the receipt dialog waits
        // for the server. Cancel only dismisses and never calls onConfirm.
        setOnClickListener { onConfirm(dialog) }
    }
    dialog.setContentView(contentView)
    setFullScreenDialog(context, dialog, false)
}

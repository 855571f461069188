/*
 * A full-screen bottom popup that shows how many beans the chosen items can be exchanged for, and
 * sends the exchange request when the user confirms. showPopup builds it, calls updatePage and
 * then show. updatePage stores the ids and fills in the amount text, so it must run before the
 * confirm button is tapped, because submit reads those ids. On success the popup closes, a reward
 * dialog shows the amount the server returned, and two EventBus events ask other screens to
 * refresh the page and the balance.
 */
package com.lanvilin.duoyou.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.recoverSubmit
import com.lanvilin.duoyou.entity.CommonBean
import com.lanvilin.duoyou.entity.box_cient.RecoverInfoEntity
import com.lanvilin.duoyou.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.LoadingDialog

class GoodsChangeCoinPopup(private val mContext: Context?, private val targetView: View) : PopupWindow() {
    /**
     * Views are looked up lazily from contentView, so nothing may touch them before initView
     * assigns contentView; setListener, called inside initView, is the first to use them.
     */
    private val mRechange by lazy { contentView.findViewById<TextView>(R.id.tv_list_type_rechange_btn) }
    private val mTvRecyclerValue by lazy { contentView.findViewById<TextView>(R.id.free_num) }
    private val containView by lazy { contentView.findViewById<ConstraintLayout>(R.id.cl_contain) }
    private val mTvContent by lazy { contentView.findViewById<TextView>(R.id.tv_list_coin_content) }
    private var mRecoverInfoEntity: RecoverInfoEntity? = null
    /**
     * Sent as the ids parameter of the exchange request; it stays null until updatePage runs.
     */
    private var mIds: String? = null

    init {
        initView()
    }

    private fun initView() {
        // The layout is inflated with a null parent, so its root layout params are dropped; the
        // MATCH_PARENT width and height below make the window fill the screen instead.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_window_goods_coin, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        isFocusable = true
        isClippingEnabled = false
        isOutsideTouchable = true
        // #B2000000 is black at alpha 0xB2 (178 of 255, about 70%) and dims everything behind the
        // sheet.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#B2000000")))
        setListener()

        // Assigning the animation, rather than starting it, lets it run when the container is
        // first drawn, so the sheet slides up as the popup appears.
        containView.animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_bottom_to_top)
    }

    private fun setListener() {
        // The close button and frame_layout both dismiss without submitting anything.
        contentView.findViewById<View>(R.id.free_shipp_close)
                .setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.frame_layout)
                .setOnClickListener { dismiss() }
        mRechange.setOnClickListener { submit() }
        // The fixed hint text says the bean count depends on the purchase price of the box the
        // goods came from, not on the goods' value, with that phrase highlighted in purple.
        mTvContent.text = Html.fromHtml("兑换彩豆数取决于<font color=\"#893DC6\">当前商品对应魔盒的购买价格</font>（例如：福气盲盒是39.9元），和当前商品的价值没有关系。")
    }

    fun updatePage(entity: RecoverInfoEntity, ids: String) {
        mRecoverInfoEntity = entity
        mIds = ids
        if (entity != null) {
            // getAmountString formats entity.bean, and the result is shown in purple inside the
            // sentence.
            val contentHtml = "当前选中商品可兑换<font color=\"#893DC6\" size=\"17\">${getAmountString(entity.bean)}</font>个彩豆"
            mTvRecyclerValue.text = Html.fromHtml(contentHtml)
        }
    }

    private fun submit() {
        // The loading dialog is shown before the request and closed only in onTaskFinish.
        val loadingDialog = LoadingDialog(mContext).apply { show() }
        val map = mutableMapOf<String, String?>().apply {
            put("ids", mIds)
            // type is always sent as "1" alongside the stored ids.
            put("type", "1")
        }
        recoverSubmit(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                // The response is parsed as a CommonBean, and its nums value, formatted with
                // getAmountString, is passed to the reward dialog.
                GsonUtils.fromJson(result, CommonBean::class.java).apply {
                    showGetAwardDialog(mContext, getAmountString(nums), 0)
                }
                // The popup is closed before the refresh and balance events are posted, so
                // listeners react after it is gone.
                dismiss()
                EventBusUtils.post(PageRefreshEvent())
                EventBusUtils.post(UpdateCurrentBalance())
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    fun show() {
        // The window is full-screen, so the sheet's place on screen comes from the layout; the
        // anchor view only supplies the window to attach to.
        showAtLocation(targetView, Gravity.BOTTOM, 0, 0)
    }

    companion object {
        /**
         * 回收后兑换彩豆
         */
        fun showPopup(mContext: Context?, targetView: View, entity: RecoverInfoEntity, ids: String) {
            // A null context returns quietly and no popup appears.
            if (mContext == null)
                return

            GoodsChangeCoinPopup(mContext, targetView).apply {
                updatePage(entity, ids)
                show()
            }
        }
    }

    interface SelectPopupListener {
        fun selected(checkedList: MutableList<ArrayMap<String, String>>)
        fun cancel()
    }
}

/*
 * A full-screen bottom popup offering two ways to handle the items named by the ids string. The
 * exchange button first fetches recover info for those ids and then opens GoodsChangeCoinPopup
 * with the parsed entity. The change button closes this popup at once and opens
 * GoodsChangeChangePopup. Both follow-up popups get the same context, anchor view and ids that
 * this one was built with.
 */
package com.lanvilin.duoyou.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import com.lanvilin.duoyou.api.getRecoverInfo
import com.lanvilin.duoyou.entity.box_cient.RecoverInfoEntity
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.LoadingDialog

class GoodsChangeTypePopup(private val mContext: Context?, private val targetView: View, private val ids: String) : PopupWindow() {
    private val mRechange by lazy { contentView.findViewById<TextView>(R.id.tv_list_type_rechange_btn) }
    private val mChange by lazy { contentView.findViewById<TextView>(R.id.tv_list_type_change_btn) }
    /**
     * Like the other fields, these are lazy lookups in contentView and are valid only after
     * initView has inflated it.
     */
    private val containView by lazy { contentView.findViewById<ConstraintLayout>(R.id.cl_contain) }

    init {
        initView()
    }

    private fun initView() {
        // The layout is inflated with a null parent, and the MATCH_PARENT sizes below make the
        // window fill the screen.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_window_goods_type, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        isFocusable = true
        isClippingEnabled = false
        isOutsideTouchable = true
        // The translucent black background (alpha 0xB2) dims the screen behind the sheet.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#B2000000")))
        setListener()

        containView.animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_bottom_to_top)
    }

    private fun setListener() {
        contentView.findViewById<View>(R.id.free_shipp_close)
                .setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.frame_layout)
                .setOnClickListener { dismiss() }
        // dismiss is called only from onSuccessNoCode, so this popup stays open while the recover
        // info loads.
        mRechange.setOnClickListener {
            val loadingDialog = LoadingDialog(mContext).apply { show() }
            val map = mutableMapOf<String, String>().apply {
                put("ids", ids)
            }
            getRecoverInfo(map, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    GsonUtils.fromJson(result, RecoverInfoEntity::class.java).apply {
                        // The coin popup is created and shown while this one is still up, and this
                        // one closes right after; if mContext is null, showPopup shows nothing.
                        GoodsChangeCoinPopup.showPopup(mContext, targetView, this, ids)
                    }
                    dismiss()
                }

                override fun onTaskFinish() {
                    // The loading dialog is closed here rather than in onSuccessNoCode.
                    loadingDialog.dismiss()
                }
            })
        }
        mChange.setOnClickListener {
            // This popup closes before the next one opens, so only one sheet shows at a time.
            dismiss()
            GoodsChangeChangePopup.showPopup(mContext, targetView, ids)
        }
    }

    private fun submit() {
        dismiss()
    }

    fun show() {
        showAtLocation(targetView, Gravity.BOTTOM, 0, 0)
    }

    companion object {
        /**
         * 物品的处理方式
         */
        fun showPopup(mContext: Context?, targetView: View, ids: String) {
            // A null context means nothing is shown.
            if (mContext == null)
                return

            GoodsChangeTypePopup(mContext, targetView, ids).apply { show() }
        }
    }

    interface SelectPopupListener {
        fun selected(checkedList: MutableList<ArrayMap<String, String>>)
        fun cancel()
    }
}

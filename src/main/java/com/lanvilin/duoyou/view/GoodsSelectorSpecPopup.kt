/*
 * A full-screen popup that builds one radio group for each non-empty spec list. On confirm it
 * checks that every group has a choice before reporting the choices, and every other way of
 * dismissing it counts as cancel. The confirmed flag links confirm() to the dismiss listener, so
 * one popup reports either a selection or a cancel.
 */
package com.lanvilin.duoyou.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.GoodsSpecBean
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.view.ToastHelper

/**
 * 商品规格选择: one choice from each non-empty colour, model and size list. Confirming reports
 * the choices as maps {"key": attr, attr: value}; closing otherwise reports cancel.
 */
class GoodsSelectorSpecPopup(
    private val mContext: Context,
    entity: GoodsSpecBean?,
    private val listener: SelectPopupListener
) : PopupWindow() {
    /**
     * Key, label and radio group of each shown spec group, in the order colour, model, size. The
     * key goes into the result and the label into the missing-choice toast.
     */
    private val groups = mutableListOf<Triple<String, String, RadioGroup>>()
    private var confirmed = false

    init {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.app_popup_goods_spec, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        // With clipping off the popup can extend past the screen's edges; being focusable lets the
        // back key dismiss it.
        isClippingEnabled = false
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#B2000000")))
        contentView.findViewById<View>(R.id.free_shipp_close).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.frame_layout).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tv_sure).setOnClickListener { confirm() }
        // Confirm sets confirmed before dismissing, so the close button, the backdrop and other
        // dismissals report cancel while a confirm does not.
        setOnDismissListener { if (!confirmed) listener.cancel() }
        // A null entity adds no groups, so confirm reports an empty list at once.
        entity?.let {
            GlideUtils.loadImage(mContext, it.list_image, contentView.findViewById(R.id.iv_good_icon))
            contentView.findViewById<TextView>(R.id.tv_good_name).text = it.name
            addGroup("color", "颜色", it.attr_conf.color)
            addGroup("model", "型号", it.attr_conf.model)
            addGroup("size", "尺寸", it.attr_conf.size)
        }
        contentView.findViewById<View>(R.id.cl_contain).animation =
            AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_bottom_to_top)
    }

    private fun addGroup(key: String, label: String, values: List<String>?) {
        if (values.isNullOrEmpty()) return
        val inflater = LayoutInflater.from(mContext)
        val container = contentView.findViewById<LinearLayout>(R.id.ll_spec_groups)
        val groupView = inflater.inflate(R.layout.app_item_spec_group, container, false)
        groupView.findViewById<TextView>(R.id.tv_spec_title).text = label
        val radioGroup = groupView.findViewById<RadioGroup>(R.id.rg_spec)
        for (value in values) {
            val option = inflater.inflate(R.layout.app_item_spec_option, radioGroup, false) as RadioButton
            option.text = value
            radioGroup.addView(option)
        }
        container.addView(groupView)
        groups.add(Triple(key, label, radioGroup))
    }

    private fun confirm() {
        val checkedList = mutableListOf<ArrayMap<String, String>>()
        for ((key, label, radioGroup) in groups) {
            // With nothing checked the id is -1 and findViewById returns null. The toast then
            // names the group and the popup stays open.
            val checked = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            if (checked == null) {
                ToastHelper.showShort("请选择$label")
                return
            }
            // One map per group, e.g. {"key": "color", "color": "红"}, so a reader first gets the
            // key and then looks up the value under it.
            checkedList.add(ArrayMap<String, String>().apply {
                put("key", key)
                put(key, checked.text.toString())
            })
        }
        confirmed = true
        dismiss()
        // Both callback forms get the same list, after the popup has already been dismissed.
        listener.onSelected(checkedList)
        listener.selected(checkedList)
    }

    companion object {
        fun showPopup(context: Context?, targetView: View, entity: GoodsSpecBean?, listener: SelectPopupListener) {
            if (context == null) return
            // A null context shows nothing; the popup is anchored at the bottom of the window that
            // holds targetView.
            GoodsSelectorSpecPopup(context, entity, listener).showAtLocation(targetView, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Callers override the form they use.
     */
    interface SelectPopupListener {
        fun onSelected(checkedList: List<ArrayMap<String, String>>) {}
        fun selected(checkedList: MutableList<ArrayMap<String, String>>) {}
        fun cancel() {}
    }
}

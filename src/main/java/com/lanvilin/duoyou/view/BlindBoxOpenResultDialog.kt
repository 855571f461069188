/*
 * Builds a non-cancelable full-screen dialog that lists each won goods item. isTryPlay sets the
 * wording, and the next-box button is hidden when no boxes are left. Each button dismisses the
 * dialog before calling back.
 */
package com.lanvilin.duoyou.view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.blind_box.BlindOpenResultEntity
import com.duoyou.develop.utils.glide.GlideUtils

/**
 * 开盒结果: the won goods; close, or open the next box while any remain. A try-play result says
 * the goods are not kept.
 */
class BlindBoxOpenResultDialog {

    /**
     * The dialog's two buttons call these, each after dismissing the dialog.
     */
    interface ResultDialogClick {
        fun close()
        fun openNext()
    }

    companion object {
        fun showResultDialog(
            activity: Activity,
            entity: BlindOpenResultEntity,
            isTryPlay: Boolean,
            noMoreBoxes: Boolean,
            click: ResultDialogClick
        ) {
            val dialog = Dialog(activity, R.style.DuoDialogStyle)
            // Only the two buttons end it, so the caller always hears close or openNext.
            dialog.setCancelable(false)
            val inflater = LayoutInflater.from(activity)
            val contentView = inflater.inflate(R.layout.app_dialog_open_result, null)
            val goodsList = contentView.findViewById<LinearLayout>(R.id.ll_open_result_goods)
            // One row per won item, in list order; an empty goods list leaves the row area empty.
            for (goods in entity.goods) {
                // Inflating against goodsList with attach set to false gives each row that
                // container's layout params before addView.
                val item = inflater.inflate(R.layout.app_item_open_result, goodsList, false)
                GlideUtils.loadImage(activity, goods.icon, item.findViewById(R.id.iv_good_icon))
                item.findViewById<TextView>(R.id.tv_good_name).text = goods.name
                // The price reads "价值¥" followed by sell_price, e.g. 59 becomes "价值¥59".
                item.findViewById<TextView>(R.id.tv_good_price).text = "价值¥" + goods.sell_price
                goodsList.addView(item)
            }
            contentView.findViewById<TextView>(R.id.tv_dialog_title).text = if (isTryPlay) "试玩结果" else "恭喜获得"
            contentView.findViewById<TextView>(R.id.tv_dialog_tip).text =
                if (isTryPlay) "试玩获得的商品不会放入盒柜" else "商品已放入盒柜"
            contentView.findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener {
                dialog.dismiss()
                click.close()
            }
            contentView.findViewById<View>(R.id.tv_dialog_confirm).run {
                // With no boxes left the confirm button is GONE, leaving cancel as the only way
                // out.
                visibility = if (noMoreBoxes) View.GONE else View.VISIBLE
                setOnClickListener {
                    dialog.dismiss()
                    click.openNext()
                }
            }
            dialog.setContentView(contentView)
            // setFullScreenDialog also calls show, so the dialog appears here.
            setFullScreenDialog(activity, dialog, false)
        }
    }
}

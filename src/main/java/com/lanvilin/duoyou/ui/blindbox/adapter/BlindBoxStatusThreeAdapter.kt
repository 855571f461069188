/*
 * Binds CabinetBlindBoxBean rows whose look is driven by the numeric status. Statuses 9 and 10 use
 * a separate item layout, and every other status uses the layout from getLayoutId. For each row it
 * loads the icon, name and a spec label. A when on status then sets the status text, its colour
 * and which action buttons show. A final pass keyed on express_no decides the copy,
 * confirm-receipt and stockout-exchange buttons. Action buttons report taps through the item
 * content click listener, together with the row position.
 */
package com.lanvilin.duoyou.ui.blindbox.adapter

import android.text.Html
import android.util.Log

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

class BlindBoxStatusThreeAdapter(private val statusType: Int) : BaseSimpleRecyclerAdapter<CabinetBlindBoxBean>() {

    /**
     * Returns a layout resource id as the view type, so rows with status 9 or 10 are kept apart
     * from the other rows when views are recycled.
     */
    override fun getItemViewType(position: Int): Int {
        val adapterBean = getDatas().get(position)
        return if (adapterBean.status == 10 || adapterBean.status == 9) {
            R.layout.item_blind_box_status_three_layout
        } else {
            getLayoutId()
        }
    }

    override fun convert(holders: ViewHolder, adapterBean: CabinetBlindBoxBean, position: Int) {
        GlideUtils.loadImage(holders.getContext(), adapterBean.icon, holders.getImageView(R.id.iv_good_icon))
        holders.setText(R.id.tv_good_name, adapterBean.name)
        holders.setVisible(R.id.tv_good_spec, true)


        // Unlike the tab adapter, there is no prompt fallback here. With no color, size or model
        // the label is an empty string, and status 5 below tests for that.
        val s = (if (StringUtils.isEmpty(adapterBean.attr_conf.getColor())) "" else adapterBean.attr_conf.getColor() + " ") +
                (if (StringUtils.isEmpty(adapterBean.attr_conf.getSize())) "" else adapterBean.attr_conf.getSize() + " ") +
                (if (StringUtils.isEmpty(adapterBean.attr_conf.getModel())) "" else adapterBean.attr_conf.getModel() + " ")
        holders.setText(R.id.tv_good_spec, s)
        // The explain and stockout views start hidden for every row, so a recycled view does not
        // carry them over from an earlier status. The branches below turn them on where needed.
        holders.setVisible(R.id.tv_explain, false)
        holders.setVisible(R.id.tv_stockout_exchange, false)
        // The listener is attached even while the button is hidden. It only takes effect once a
        // branch or the express pass shows the button.
        holders.setOnClickListener(R.id.tv_stockout_exchange, position, getOnItemContentClickListener())
        Log.e("initData", adapterBean.status.toString())
        when (adapterBean.status) {
            -2 -> {
                holders.setText(R.id.tv_stockout_exchange, "退款中")
                holders.setVisible(R.id.tv_stockout_exchange, true)
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setTextColorRes(R.id.tv_status, R.color.color_f63)
            }

            2 -> {
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setTextColorRes(R.id.tv_status, R.color.color_status_tran)
            }

            4 -> {
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setVisible(R.id.tv_copy, true)
                holders.setVisible(R.id.tv_confirm_receipt, true)

                holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                holders.setOnClickListener(R.id.tv_confirm_receipt, position, mOnItemContentClickListener)
            }

            5 -> {
                // An empty spec label shows the copy button and a fixed status text, while a
                // non-empty label hides copy and clears the text. When express_no is set, the pass
                // below shows copy again and replaces the text with status_label.
                if (StringUtils.isEmpty(s)) {
                    holders.setVisible(R.id.tv_copy, true)
                    holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                    holders.setText(R.id.tv_status, "已完成")
                } else {
                    holders.setVisible(R.id.tv_copy, false)
                    holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                    holders.setText(R.id.tv_status, "")
                }
                holders.setTextColorRes(R.id.tv_status, R.color.color_f63)
                holders.setVisible(R.id.tv_confirm_receipt, false)
            }

            7 -> {
                // The button label depends on good_type: 3 gets the refund wording, and any other
                // value gets the stockout-exchange wording.
                if (adapterBean.good_type == 3) {
                    holders.setText(R.id.tv_stockout_exchange, "立即退款")
                } else {
                    holders.setText(R.id.tv_stockout_exchange, "缺货兑换")
                }
                holders.setVisible(R.id.tv_stockout_exchange, true)
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setTextColorRes(R.id.tv_status, R.color.color_f63)
            }

            8 -> {
                holders.setText(R.id.tv_status, adapterBean.status_label)

                holders.setVisible(R.id.tv_confirm_receipt, true)
                holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                holders.setOnClickListener(R.id.tv_confirm_receipt, position, mOnItemContentClickListener)

            }

            9, 10 -> {
                holders.setTextColorRes(R.id.tv_status, R.color.color_f63)
                holders.setText(R.id.tv_status, adapterBean.status_label)
            }

            11 -> {
                holders.setVisible(R.id.tv_explain, true)
                // The explanation comes from the stored cfg_delayed_shipments value, rendered as
                // HTML. With nothing stored, the text is empty.
                holders.setText(R.id.tv_explain, Html.fromHtml(SPManager.getValue("cfg_delayed_shipments", "")))
                holders.setVisible(R.id.tv_stockout_exchange, false)
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setTextColorRes(R.id.tv_status, R.color.color_status_tran)
            }

            else -> {
                holders.setVisible(R.id.tv_stockout_exchange, false)
                holders.setText(R.id.tv_status, adapterBean.status_label)

                holders.setVisible(R.id.tv_explain, false)
            }
        }


        // This pass runs after the when and sets tv_copy and tv_confirm_receipt on every path.
        // Their final visibility therefore depends only on express_no and status, not on the
        // branch above. A null or empty express_no takes the else path.
        if (!StringUtils.isEmpty(adapterBean.express_no)) {
            Log.e("订单号1", adapterBean.express_no)
            // With an express number, the stockout button is always hidden and tv_status always
            // shows status_label. For example, a status 7 row that has an express_no ends with no
            // stockout button.
            if (adapterBean.status == 4) {
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setVisible(R.id.tv_copy, true)
                holders.setVisible(R.id.tv_confirm_receipt, true)
                holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                holders.setOnClickListener(R.id.tv_confirm_receipt, position, mOnItemContentClickListener)
                holders.setVisible(R.id.tv_stockout_exchange, false)
                holders.setTextColorRes(R.id.tv_status, R.color.color_status_complete)

            } else if (adapterBean.status == 5) {
                // Status 5 alone hides confirm receipt and keeps the f63 colour. Status 4 and
                // every other status show both buttons in the complete colour.
                holders.setVisible(R.id.tv_copy, true)
                holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setVisible(R.id.tv_confirm_receipt, false)
                holders.setTextColorRes(R.id.tv_status, R.color.color_f63)
                holders.setVisible(R.id.tv_stockout_exchange, false)
            } else {
                holders.setVisible(R.id.tv_copy, true)
                holders.setOnClickListener(R.id.tv_copy, position, mOnItemContentClickListener)
                holders.setText(R.id.tv_status, adapterBean.status_label)
                holders.setVisible(R.id.tv_confirm_receipt, true)
                holders.setVisible(R.id.tv_stockout_exchange, false)
                holders.setTextColorRes(R.id.tv_status, R.color.color_status_complete)
            }
        } else {
            // Log rejects a null message, so fall back to an empty one
            Log.e("订单号2", adapterBean.express_no ?: "")
            // Without an express number, neither copy nor confirm receipt is shown, whatever the
            // status.
            holders.setVisible(R.id.tv_copy, false)

            holders.setVisible(R.id.tv_confirm_receipt, false)
        }

    }

    /**
     * Layout used for every status other than 9 and 10.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_blind_box_status_two_layout
    }
}

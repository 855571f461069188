/*
 * Binds a payment method row; the check flag picks the selected or unselected drawable. To move
 * the selection, callers must change check on the entities and refresh the rows.
 */
package com.lanvilin.duoyou.ui.mine.adapter

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.wallet.PaymentModeEntity
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

//支付方式列表
class PaymentModeAdapter : BaseSimpleRecyclerAdapter<PaymentModeEntity>() {

    override fun getLayoutId(): Int = R.layout.app_item_payment_mode

    override fun convert(holder: ViewHolder, t: PaymentModeEntity, position: Int) {
        holder.getImageView(R.id.iv_payment_icon).setImageResource(t.icon)
        holder.setText(R.id.tv_payment_title, t.title)
        holder.getImageView(R.id.iv_payment_check)
            .setImageResource(if (t.check) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor)
    }
}

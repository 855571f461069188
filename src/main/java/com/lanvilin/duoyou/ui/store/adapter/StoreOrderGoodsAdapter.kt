/*
 * Binds each ordered goods row: its picture, name, non-empty spec values and count, plus a price
 * whose currency follows the adapter's order type.
 */
package com.lanvilin.duoyou.ui.store.adapter

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.config.ORDER_TYPE_BEAN_COMMODITY
import com.lanvilin.duoyou.entity.store.OrderGoodsBean
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

/**
 * 订单商品列表; type is the order type: bean-priced goods (5) show their bean price, the rest a
 * cash price.
 */
class StoreOrderGoodsAdapter(private val type: Int) : BaseSimpleRecyclerAdapter<OrderGoodsBean>() {

    override fun getLayoutId(): Int = R.layout.app_item_order_goods

    override fun convert(holder: ViewHolder, t: OrderGoodsBean, position: Int) {
        GlideUtils.loadImage(holder.context, t.list_image, holder.getImageView(R.id.iv_good_icon))
        holder.setText(R.id.tv_good_name, t.name)
        // Colour, size and model are joined in that order, skipping null or empty ones; e.g. "红",
        // "" and "M" give "红 M", and all empty gives "", which hides the spec line.
        val spec = listOf(t.attr_conf?.color, t.attr_conf?.size, t.attr_conf?.model)
            .filterNot { StringUtils.isEmpty(it) }.joinToString(" ")
        holder.setVisible(R.id.tv_good_spec, spec.isNotEmpty())
        holder.setText(R.id.tv_good_spec, spec)
        holder.setText(R.id.tv_good_num, "x" + t.sell_num)
        // type is fixed for each adapter, so every row of one list shows the same currency.
        holder.setText(
            R.id.tv_good_price,
            if (type == ORDER_TYPE_BEAN_COMMODITY) t.bean_price + "彩豆" else "¥" + t.cash_price
        )
    }
}

package com.lanvilin.duoyou.entity.store

import com.lanvilin.duoyou.entity.box_cient.AttrConf

/**
 * 订单中的商品; list_buy_icon is the picture of a bought blind box.
 */
data class OrderGoodsBean(
    val id: Int,
    val mg_id: Int,
    val bean_price: String,
    val list_image: String,
    val name: String,
    val sell_num: String,
    val cash_price: String,
    val attr_conf: AttrConf?
) {
    var list_buy_icon: String? = null
}

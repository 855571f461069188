package com.lanvilin.duoyou.entity.store

import com.lanvilin.duoyou.entity.box_cient.AttrConf

/**
 * 订单金额信息 (api/order/amount); nums and sell_price are strings.
 */
data class OrderIndexEntity(
    val coupon_num: Int,
    val goods_amount: Float,
    val order_amount: Float,
    val fare: Float,
    val integral_price: Float,
    val buy_tips: String,
    val id: Int,
    val list_image: String,
    val name: String,
    val nums: String,
    val sell_price: String,
    val attr_conf: AttrConf?
)

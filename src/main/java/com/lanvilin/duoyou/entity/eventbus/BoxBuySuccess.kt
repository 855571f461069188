package com.lanvilin.duoyou.entity.eventbus

/**
 * 盲盒购买成功
 */
data class BoxBuySuccess(
    val order_no: String,
    val name: String,
    val list_buy_icon: String?,
    val num: String
)

package com.lanvilin.duoyou.entity.goods

/**
 * @Description:订单商品bean
 */
data class OrderGoodsEntity(
    val id: Int,
    val bean_price:String?,
    val list_image:String,
    val name:String,
    val sell_num:String,
    val cash_price:String?
)

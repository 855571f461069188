package com.lanvilin.duoyou.entity.goods

/**
 * 赏购买中商品列表 数据类
 */
data class GoodsEntity(
    val id: Int,
    val obj_id:Int,
    val integral_price:Int,
    val list_image:String,
    val name:String,
    val sell_num:Int,
    val member_id:Int,
    val type:Int,
    val status:Int,
    val created:String,
    val updated:String,
    val sell_price:String,
    val good_cost:String

)

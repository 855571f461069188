package com.lanvilin.duoyou.entity.blind_box

/** 开盒得到的商品 */
data class OpenResultEntity(
    val id: Int,
    val name: String,
    val icon: String,
    val sell_price: String
)

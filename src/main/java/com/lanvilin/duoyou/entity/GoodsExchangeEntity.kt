/*
 * A goods entry that can be exchanged for beans or coins, with its name and image.
 */
package com.lanvilin.duoyou.entity

data class GoodsExchangeEntity(
    val exchange_bean: Int,
    val exchange_coin: String,
    val good_type: Int,
    val goods_name: String,
    val list_image: String,
    val mg_id: String
)

/*
 * One goods specification with its prices and image. select is mutable so a list can mark the
 * chosen spec, and AttrConfList holds the colour, model and size options.
 */
package com.lanvilin.duoyou.entity

data class GoodsSpecBean(
    val attr_conf: AttrConfList,
    val goods_id: Int,
    val id: Int,
    var select:Boolean,
    val list_image: String,
    val name: String,
    val icon: String,
    val sell_price: Float,
    val integral_price: Float,
    val good_cost: Float,
){
    data class AttrConfList(
        val color: List<String>,
        val model: List<String>,
        val size: List<String>
    )
}

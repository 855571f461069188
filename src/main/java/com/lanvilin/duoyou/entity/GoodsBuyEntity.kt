/*
 * An item to buy: its id and quantity, plus an optional name and attributes.
 */
package com.lanvilin.duoyou.entity

import com.lanvilin.duoyou.entity.box_cient.AttrConf

data class GoodsBuyEntity(
    val id: Int,
    val nums: String,
) {
    var name: String? = null
    var attr_conf: AttrConf? = null
}

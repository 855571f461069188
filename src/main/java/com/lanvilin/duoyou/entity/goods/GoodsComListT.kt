/*
 * Holds a list of T, price filter entries from PriceFiltrateEntity and a Float money2.
 */
package com.lanvilin.duoyou.entity.goods

data class GoodsComListT<out T>(
    val list:List<T>,
    val screen:List<PriceFiltrateEntity>,
    val money2:Float
)

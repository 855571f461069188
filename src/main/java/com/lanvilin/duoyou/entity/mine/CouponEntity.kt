/*
 * Serializable coupon record; the mutable isOpen flag sits outside the constructor.
 */
package com.lanvilin.duoyou.entity.mine

import java.io.Serializable

data class CouponEntity(
    val id: Int,
    val title: String,
    val money: Float,
    val money_limit: Float,
    val type: Int,
    val end: String,
    val introl: String,
    val cm_id: Int
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var isOpen: Boolean = false;
}

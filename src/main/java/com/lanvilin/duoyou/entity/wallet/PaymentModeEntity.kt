package com.lanvilin.duoyou.entity.wallet

import androidx.annotation.DrawableRes

/**
 * 支付方式; typeMode is the pay_type sent to the server, check marks the chosen one.
 */
data class PaymentModeEntity(
    val id: Int,
    val title: String,
    @DrawableRes val icon: Int,
    val typeMode: Int,
    var check: Boolean
)

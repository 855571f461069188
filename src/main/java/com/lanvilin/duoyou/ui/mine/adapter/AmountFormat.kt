package com.lanvilin.duoyou.ui.mine.adapter

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 金额显示: at most two decimals, no trailing zeros, e.g. 39.9f -> "39.9", 10f -> "10".
 */
fun getAmountString(amount: Float): String =
    BigDecimal(amount.toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

@JvmName("getAmountStringOf")
fun Float.getAmountString(): String = getAmountString(this)

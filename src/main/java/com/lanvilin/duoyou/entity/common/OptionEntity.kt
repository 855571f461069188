package com.lanvilin.duoyou.entity.common

import androidx.annotation.DrawableRes

/**
 * 设置项; icon 0 means no icon.
 */
data class OptionEntity(
    val id: Int,
    @DrawableRes val icon: Int,
    val title: String,
    val rightText: String,
    val showArrow: Boolean,
    val showLine: Boolean
)

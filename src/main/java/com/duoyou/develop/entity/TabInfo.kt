package com.duoyou.develop.entity

import androidx.annotation.DrawableRes

/**
 * One bottom tab of the main screen.
 */
class TabInfo {
    var num: Int = 0
    var name: String = ""
    @DrawableRes
    var normalIcon: Int = 0
    @DrawableRes
    var selectedIcon: Int = 0
}

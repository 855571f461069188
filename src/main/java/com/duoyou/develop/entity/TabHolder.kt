package com.duoyou.develop.entity

import android.widget.ImageView
import android.widget.TextView

/**
 * The views of one bottom tab.
 */
class TabHolder {
    lateinit var tabIconIv: ImageView
    lateinit var tabNameTv: TextView
}

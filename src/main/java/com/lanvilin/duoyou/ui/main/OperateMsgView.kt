package com.lanvilin.duoyou.ui.main

/**
 * 盒柜列表状态回调: hasData is whether the list has items, showDeliver 1 when delivery applies.
 */
interface OperateMsgView {
    fun msgView(hasData: Boolean, showDeliver: Int)
}

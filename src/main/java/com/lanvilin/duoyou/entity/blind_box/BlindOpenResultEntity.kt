package com.lanvilin.duoyou.entity.blind_box

/** 开盒 */
data class BlindOpenResultEntity(
    val bean_nums: Int,
    val goods: MutableList<OpenResultEntity>,
    val wait_open_nums: Int,
    val box_id: Int,
    val cheap_box_id: Int,
    val cheap_box_price: Float,
    val again_box_id: Int,
    val again_box_price: Float
)

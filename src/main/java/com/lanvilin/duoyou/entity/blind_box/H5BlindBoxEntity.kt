package com.lanvilin.duoyou.entity.blind_box

import com.lanvilin.duoyou.entity.box_cient.AttrConf

/**
 * 网页购买盲盒时传入的盲盒信息; icon_5 and icon_10 are the pictures for buying 5 or 10.
 */
data class H5BlindBoxEntity(
    val box_id: Int,
    val icon: String,
    val name: String,
    val num: Int,
    val price: Float,
    val attr_conf: AttrConf?,
    val icon_5: String?,
    val icon_10: String?
)

package com.lanvilin.duoyou.entity.goods

import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean

/**
 * @Description: 置换赏列表
 */
data class GoodsDisplaceListT(
    val goods:List<CabinetBlindBoxBean>,
    val has_page:Boolean
)

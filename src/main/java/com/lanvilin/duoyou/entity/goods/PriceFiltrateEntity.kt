package com.lanvilin.duoyou.entity.goods

//{"id":1,"name":"\u89e6\u5c4f\/\u74e6\u7247\u7ec4\/\u5c4f\u5e55\/\u6469\u6258\u5668","min":1,"max":10}]
data class PriceFiltrateEntity(
    val id: Int,
    val max: Int,
    val min: Int,
    val name: String
)

package com.lanvilin.duoyou.entity.store

//商城商品分类
data class StoreGoodsCategoryEntity(
    val id: Int,
    val name: String
)

package com.lanvilin.duoyou.entity.store

/**
 * 商城轮播图; an empty url means the picture links nowhere.
 */
data class BannerBean(
    val image: String,
    val url: String?
)

package com.lanvilin.duoyou.entity.eventbus

/**
 * 盒柜标签转换
 */
data class BoxTabEvent(val tabIndex : Int)

package com.lanvilin.duoyou.entity.box_cient

//回收可兑换的彩豆数
data class RecoverInfoEntity(val bean: Float)

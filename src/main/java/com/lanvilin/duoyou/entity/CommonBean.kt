package com.lanvilin.duoyou.entity

//回收兑换得到的彩豆数
data class CommonBean(val nums: Float)

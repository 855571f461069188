package com.lanvilin.duoyou.entity.eventbus

//商品购买成功
class GoodsBuySuccess {

}

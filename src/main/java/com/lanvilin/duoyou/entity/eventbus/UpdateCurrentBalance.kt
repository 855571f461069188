package com.lanvilin.duoyou.entity.eventbus

//更新页面豆余额（金额变动的几处）
class UpdateCurrentBalance {

}

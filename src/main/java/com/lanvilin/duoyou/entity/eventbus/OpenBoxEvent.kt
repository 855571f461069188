package com.lanvilin.duoyou.entity.eventbus

/**
 * 准备执行开盒操作
 */
class OpenBoxEvent {

}

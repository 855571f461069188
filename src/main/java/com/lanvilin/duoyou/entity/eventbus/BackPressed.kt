package com.lanvilin.duoyou.entity.eventbus

/**
 * 点击返回按钮
 */
class BackPressed {//返回键
}

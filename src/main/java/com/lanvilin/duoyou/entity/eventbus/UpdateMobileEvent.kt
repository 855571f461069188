package com.lanvilin.duoyou.entity.eventbus

/**
 * 修改 手机绑定 成功发送更新手机号信息eventbus
 */
class UpdateMobileEvent {
}

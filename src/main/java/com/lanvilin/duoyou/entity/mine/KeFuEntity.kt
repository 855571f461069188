/*
 * Serializable member settings: service-phone display, pay-earn display and URL, nested
 * customer-service config, plus a body-declared isOpen flag.
 */
package com.lanvilin.duoyou.entity.mine

import java.io.Serializable

data class KeFuEntity(
    val member_id: Int,//用户id
    val nickname: String,//用户昵称
    val customer_service: Int,//客服电话是否显示
    val mobile: String,//客服电话号码
    val is_pay: Int,//是否显示支付赚(1显示)
    val all_pay: String,//支付赚入网页地址
    val meiqia_config: MeiqiaConfigEntity,//客服系统
) : Serializable {
    /**
     * Outside the constructor, so data-class equality and copy leave it out.
     */
    var isOpen: Boolean = false;
}

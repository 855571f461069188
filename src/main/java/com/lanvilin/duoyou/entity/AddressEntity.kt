package com.lanvilin.duoyou.entity

import java.io.Serializable

/**
 * 收货地址; is_default is 1 for the default address and 2 otherwise.
 */
data class AddressEntity(
    var address: String,
    var created: String,
    var id: Int,
    var is_default: Int,
    var member_id: Int,
    var mobile: String,
    var updated: String,
    var user_name: String
) : Serializable

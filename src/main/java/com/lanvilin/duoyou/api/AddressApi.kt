/*
 * Address endpoints, each posting its params through OkRequest.post to its path and passing the
 * reply to the given callback.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 收货地址列表
 */
fun addressList(callback: OkHttpCallback) {
    // An empty map, so the request carries only the default token and channel.
    OkRequest.post(mutableMapOf(), ADDRESS_ADDRESS_LIST, callback)
}

/**
 * 添加(type 0)或编辑(type 1)收货地址
 */
fun addAndEditAddress(type: Int, params: Map<String, String>, callback: OkHttpCallback) {
    // Any type other than 0 goes to the edit path.
    OkRequest.post(params, if (type == 0) ADDRESS_ADD_ADDRESS else ADDRESS_EDIT_ADDRESS, callback)
}

/**
 * 删除收货地址
 */
fun addressDelete(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, ADDRESS_ADDRESS_DELETE, callback)
}

/**
 * 设为默认地址
 */
fun addressDefault(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, ADDRESS_ADDRESS_DEFAULT, callback)
}

/*
 * Posts with no parameters to the customer-service config endpoint, and posts caller parameters to
 * the version update check.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 客服配置信息
 */
fun KeFuIndex(callback: OkHttpCallback) {
    OkRequest.post(mutableMapOf(), KEFU_CONFIG, callback)
}

fun CheckUpdate(params: MutableMap<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, CHECK_UPDATE, callback)
}

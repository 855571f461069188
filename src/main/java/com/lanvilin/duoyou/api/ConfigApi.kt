/*
 * Posts the dynamic-config request with the caller's params, and the QA list request with only the
 * defaults.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 获取动态配置信息
 */
fun configWd(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, CONFIG_WD, callback)
}

/**
 * 问题列表
 */
fun qaList(callback: OkHttpCallback) {
    OkRequest.post(mutableMapOf(), QA_LIST, callback)
}

/*
 * Order endpoints that post the caller's params through OkRequest.post: one places the order and
 * fetches payment info, the other confirms receipt at the path declared here.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

const val ORDER_CONFIRM_RECEIPT = "api/order/confirm_receipt" // 确认收货

/**
 * 下单，获取支付信息
 */
fun getPayContentInfo(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, PAY_GET_CONTENT, callback)
}

/**
 * 确认收货
 */
fun confirmReceipt(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, ORDER_CONFIRM_RECEIPT, callback)
}

/*
 * Coupon endpoints: both post the caller's params unchanged through OkRequest.post, one for the
 * full list and one for coupons valid on an order.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 优惠券列表
 */
fun couponList(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, COUPON_LIST, callback)
}

/**
 * 订单可用的优惠券
 */
fun couponValid(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, COUPON_VALID, callback)
}

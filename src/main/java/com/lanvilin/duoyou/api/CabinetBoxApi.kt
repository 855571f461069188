/*
 * Wraps the "my cabinet" endpoints so that each function posts its caller's map to one fixed path
 * and reports through the given OkHttpCallback.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 我的柜子商品数据
 */
fun cabinetGoodsList(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, CABINET_GOODS_LIST, callback)
}

/**
 * 我的柜子商品回收
 */
fun cabinetGoodsRecover(params: Map<String, String>, callback: OkHttpCallback) {
    // Recovery goes through api/box/exchange, and its detail through api/box/exchange_detail.
    OkRequest.post(params, CABINET_GOODS_EXCHANGE, callback)
}

/**
 * 我的柜子商品回收详情
 */
fun cabinetGoodsRecoverDetail(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, CABINET_GOODS_EXCHANGE_DETAIL, callback)
}

/**
 * 寄售金额
 */
fun orderAmount(params: Map<String, String>, callback: OkHttpCallback) {
    // Posts to api/order/amount to get the consignment amount.
    OkRequest.post(params, CABINET_BTN_CONSIGNMENT, callback)
}


/**
 * 订单是否达到包邮条件
 */
fun CheckFareFree(params: Map<String,String>,callback: OkHttpCallback){
    OkRequest.post(params, CHECK_FARE_FREE, callback)
}

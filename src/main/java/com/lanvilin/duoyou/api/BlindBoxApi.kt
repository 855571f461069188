/*
 * Exposes each blind-box endpoint as a one-line function that posts a parameter map to a relative
 * path constant through OkRequest.post and hands the server reply to the caller's OkHttpCallback.
 * No function here reads, checks or changes its parameters, so the caller must supply every field
 * the endpoint needs. Only getBoxGoodsDisplace, getDisplaceList and recoverSubmit accept maps
 * whose values may be null.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 *盲盒列表
 */
fun blindBoxList(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BLIND_BOX_LIST, callback)
}


/**
 * 发货
 */
fun getBoxGoodsDisplace(params: Map<String, String?>, callback: OkHttpCallback) {
    // Posts to api/box/goods_displace; boxReceiving tells whether an item can be shipped through
    // this call or recovered through recoverSubmit.
    OkRequest.post(params, BOX_GOODS_DISPLACE, callback)
}

/**
 * 盒子回收商品详情
 */
fun getRecoverInfo(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_RECOVER_DETAIL, callback)
}

/**
 * 发货记录
 */
fun getDisplaceList(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_DISPLACE_LIST, callback)
}

/**
 * 盒子回收
 */
fun recoverSubmit(params: Map<String, String?>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_RECOVER_SUBMIT, callback)
}

/**
 * 判断藏品 是可发货还是可回收
 */
fun boxReceiving(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_RECEIVING, callback)
}

/**
 * 开盒子
 */
fun openBlindBox(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_OPEN_BOX, callback)
}

/**
 * 试玩
 */
fun tryPlayBlindBox(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BOX_TRY_PLAY, callback)
}

/**
 * 首页多个盒子抽奖动画列表
 */
fun blindBoxRecoverStatus(callback: OkHttpCallback) {
    // Posts a fresh empty map, so the request carries no caller parameters.
    OkRequest.post(mutableMapOf(), BLIND_BOX_RECOVER_STATUS, callback)
}

/**
 * 购买成功后，弹窗显示渠道
 */
fun blindChannelConfigInfo(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, BLIND_CHANNEL_CONFIG_INFO, callback)
}

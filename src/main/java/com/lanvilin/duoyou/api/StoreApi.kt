/*
 * Wraps each store endpoint as a function that posts the caller's map, or an empty map, to a fixed
 * path and reports through the given OkHttpCallback.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 商城轮播
 */
fun storeBannerIndex(callback: OkHttpCallback) {
    // The banner and category requests post a fresh empty map and take no caller parameters.
    OkRequest.post(mutableMapOf(), STORE_PAGE_BANNER, callback)
}
/**
 * 商品分类列表
 */
fun goodsCategoryIndex(callback: OkHttpCallback) {
    OkRequest.post(mutableMapOf(), STORE_GOODS_CATEGORY, callback)
}
/**
 * 商品分类列表
 */
fun goodsList(params: Map<String, String>, callback: OkHttpCallback) {
    // Posts to api/goods/list for the goods within a category, whereas goodsCategoryIndex fetches
    // the categories themselves.
    OkRequest.post(params, STORE_CATEGORY_GOODS_LIST, callback)
}
/**
 * 收藏列表
 */
fun collectGoodsList(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, STORE_COLLECT_GOODS_LIST, callback)
}
/**
 * 删除收藏
 */
fun delCollectGoods(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, STORE_DEL_COLLECT_GOODS, callback)
}
/**
 * 商品搜索列表
 */
fun searchGoodsList(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, STORE_SEARCH_GOODS_LIST, callback)
}

/**
 * 商品下单
 */
fun getGoodsOrderInfo(params: Map<String, String>, callback: OkHttpCallback) {
    // Posts to api/goods/pay, which places the goods order.
    OkRequest.post(params, STORE_GOODS_PAY, callback)
}

/**
 * 订单查询
 */
fun getOrderQuery(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, STORE_ORDER_QUERY, callback)
}

/**
 * 查询用户商品属性配置
 */
fun getGoodsAttr(params: Map<String, String>, callback: OkHttpCallback) {
    // Reads the user's goods attribute setup from api/goods/get_attr_conf. setGoodsAttr writes it
    // through api/goods/set_attr_conf.
    OkRequest.post(params, STORE_QUERY_GOODS_ATTR, callback)
}
/**
 * 设置用户商品属性配置
 */
fun setGoodsAttr(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, STORE_SET_GOODS_ATTR, callback)
}

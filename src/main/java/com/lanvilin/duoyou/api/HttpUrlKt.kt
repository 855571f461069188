/*
 * Holds the server and H5 base addresses, the relative endpoint paths the api wrappers post to,
 * and helpers that build full URLs. Each host pair comes in a normal and a _T form, and every host
 * ends in a slash so that a path without a leading slash can be appended directly. H5 paths go
 * after the "#/" fragment of an H5 host.
 */
package com.lanvilin.duoyou.api

import android.net.Uri
import android.text.TextUtils

const val HOST_VAL = "http://api.example/"
const val HOST_H5_VAL = "http://h5.example/#/"
const val HOST_VAL_T = "http://t-api.example/"
const val HOST_H5_VAL_T = "http://t-h5.example/#/"
const val H5_URL_HOME = "app"
/**
 * Ends in "id=", so the caller appends the id straight after it.
 */
const val H5_URL_GOODS_DETAIL = "shop/info?id="
const val H5_URL_BLIND_BOX_DETAIL = "box/info?id="
const val H5_URL_OPEN_ALL_BOX = "box/combination"

const val H5_USER_PROTOCOL_URL = "protocol/user_agreement" // 用户协议
const val H5_PRIVACY_POLICY_URL = "protocol/policy" // 隐私政策
const val H5_PROTOCOL_PAY_URL = "protocol/pay_agreement" // 支付协议
const val H5_SHARE = "share" //分享

const val ACCOUNT_BIND_MOBILE = "api/bind_m"   // 绑定手机
const val ACCOUNT_USER_LOGIN = "api/login"  // 游客登陆
const val ACCOUNT_USER_LOGIN_PHONE = "api/login/phone" // 手机号登陆
const val ACCOUNT_USER_LOGIN_MOBTECH = "api/login/mobtech" // 一键登陆
const val ACCOUNT_SEND_CODE = "api/send_code" // 发送验证码
const val ACCOUNT_SEND_SMS = "api/send_sms" // 验证验证码
const val ACCOUNT_EXPIRE_TOKEN = "api/expire_token" // token失效

const val CONFIG_WD = "api/configwd/content" // 获取动态配置信息

const val USER_SIGN = "api/sign_send"
const val MINE_INDEX = "api/mine_index"
const val MINE_BILL = "api/mine_credits"
const val MINE_OPTIONS = "api/my_icon"

const val STORE_PAGE_BANNER = "api/goods/banner" // 商城顶部轮播图片
const val STORE_GOODS_CATEGORY = "api/goods/category" // 商品分类列表
const val STORE_CATEGORY_GOODS_LIST = "api/goods/list" // 商品分类列表
const val STORE_GOODS_PAY = "api/goods/pay" // 商品下单
const val STORE_COLLECT_GOODS_LIST = "api/collect_list" // 收藏列表
const val STORE_DEL_COLLECT_GOODS = "api/collect_del" // 删除收藏
const val STORE_SEARCH_GOODS_LIST = "api/goods/search" // 商品搜索列表
const val STORE_ORDER_QUERY = "api/order/query" // 订单查询
const val STORE_QUERY_GOODS_ATTR = "api/goods/get_attr_conf" // 查询用户商品属性配置
const val STORE_SET_GOODS_ATTR = "api/goods/set_attr_conf" // 设置用户商品属性配置
const val BOX_GET_QUERY = "api/box/query" // 查询用户持有盲盒

const val RECHARGE_INDEX = "api/order/buy_coin"
const val COUPON_LIST = "api/coupon/member" // 优惠券列表
const val COUPON_VALID = "api/coupon/usable" // 有效优惠券
const val ADDRESS_ADDRESS_DEFAULT = "api/address_default"  //默认地址
const val ADDRESS_ADDRESS_DELETE = "api/address_delete"
const val ADDRESS_ADDRESS_LIST = "api/address_list"
const val ADDRESS_ADD_ADDRESS = "api/address_add"
const val ADDRESS_EDIT_ADDRESS = "api/address_edit"
const val PAY_GET_CONTENT = "api/order/place"  //获取支付信息
/**
 * Carries a %s placeholder for the token, so it must be formatted before it is used as a path.
 */
const val ONLINE_SERVICE = "api/kefu?token=%s&types=android"  // 在线客服
const val QA_LIST = "api/question/list"  // 问题列表
const val KEFU_CONFIG = "api/kefu/config"   // 客服配置信息
const val CHECK_UPDATE = "api/version/check_update"

const val BLIND_BOX_LIST = "api/box/list"  // 盲盒列表


const val BOX_GOODS_DISPLACE = "api/box/goods_displace"  //商品发货
const val BOX_DISPLACE_LIST = "api/box/goods_displace_list"  //发货记录
const val BOX_RECOVER_SUBMIT = "api/box/recover"  //盒子回收
const val BOX_RECOVER_DETAIL = "api/box/recover_detail"  //盒子回收详情
const val BOX_RECEIVING = "api/box/receiving" //判断藏品 是可发货还是可回收
const val BOX_OPEN_BOX = "api/box/open" // 开盲盒
const val BOX_TRY_PLAY = "api/box/try_play" // 试玩
const val BLIND_BOX_RECOVER_STATUS = "api/box/recover_status" // 首页多个盒子抽奖动画列表

const val CABINET_GOODS_LIST = "api/box/cabinet"  //我的柜子数据
const val CABINET_GOODS_EXCHANGE = "api/box/exchange"  //我的柜子商品回收
const val CABINET_GOODS_EXCHANGE_DETAIL = "api/box/exchange_detail" //商品回收详情
const val CABINET_BTN_CONSIGNMENT = "api/order/amount" // 寄售金额
const val CHECK_FARE_FREE = "api/order/check_fare_free" // 支付成功之前判断订单是否达到包邮条件

const val BLIND_CHANNEL_CONFIG_INFO = "api/channel/config_info" //购买成功后，弹窗显示渠道

/**
 * 获取带host连接
 * @param partUrl
 * @return
 */
fun getUrlWithHost(partUrl: String): String {
    // An absolute http or https URL passes through unchanged. An empty string falls through and
    // yields the bare HttpUrlKt.HOST.
    if (!TextUtils.isEmpty(partUrl) && (partUrl.startsWith("http://") || partUrl.startsWith("https://"))) {
        return partUrl
    }
    return getUrlWithHost(HttpUrlKt.HOST, partUrl)
}

/**
 * 获取带host连接
 * @param host
 * @param partUrl
 * @return
 */
fun getUrlWithHost(host: String, partUrl: String): String {
    return host + partUrl
}

/**
 * 获取url带参数
 *
 * @param httpUrl   url
 * @param map 参数值对
 * @return url带参数
 */
fun getUrlWithMap(httpUrl: String, map: Map<String, String>?): String {
    // A URL ending in a slash is returned as is and the map is ignored, so HOST_H5_VAL never gets
    // a query string.
    if (httpUrl.endsWith("/") || httpUrl.endsWith("#/")) {
        return httpUrl
    }
    //初始化
    val builder = StringBuilder(httpUrl)
    // Starts the query with '?' when there is none yet, otherwise adds an '&' separator unless one
    // already ends the URL.
    if (!httpUrl.contains("?")) {
        builder.append("?")
    } else {
        if (!httpUrl.endsWith("&")) {
            builder.append("&")
        }
    }

    if (map != null && !map.isEmpty()) {
        for (key in map.keys) {
            val value = map[key]
            // Entries with an empty key or a null value are skipped. The rest are percent-encoded
            // with Uri.encode and appended in the map's key order.
            if (!TextUtils.isEmpty(key) && value != null) {
                // For example "box/combination" with {a="1 2"} becomes "box/combination?a=1%202".
                builder.append(Uri.encode(key, "UTF-8"))
                builder.append("=")
                builder.append(Uri.encode(value, "UTF-8"))
                builder.append("&")
            }
        }
    }

    // Removes the separator left after the last pair, or the one added for an empty map.
    if (builder[builder.length - 1] == '&') {
        builder.deleteCharAt(builder.length - 1)
    }

    // With no usable pairs, this drops the '?' added above, so "shop/info" comes back unchanged.
    if (builder[builder.length - 1] == '?') {
        builder.deleteCharAt(builder.length - 1)
    }
    return builder.toString()
}

/**
 * 获url带参数
 * @param url 不带参数的url
 * @return 带参数的url
 */
fun getUrlWithParams(url: String): String {
    // With an empty map, "a?b&" becomes "a?b" and "x?" becomes "x".
    return getUrlWithMap(url, HashMap())
}

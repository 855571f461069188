/*
 * Holds the integer codes that screens pass when one opens another for a result: where the address
 * page was entered from, request and result codes for the address, payment and coupon flows, and
 * which kind of success page to show.
 */
package com.lanvilin.duoyou.config

// 收货地址页面从哪里进入
const val ADDRESS_PAGE_FROM_MINE_TAB = 1 //我的tab
const val ADDRESS_PAGE_FROM_ORDER_CONFIRMATION = 2 //订单确认fragment

// 选择收货地址页面requestCode
const val SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE = 1

// 选择收货地址(地址列表)页面返回给订单确认页面(上个页面)的resultCode
const val SELECTOR_SHIPPING_ADDRESS_RESULT_CODE = 2

// 编辑收货地址页面requestCode
const val EDIT_SHIPPING_ADDRESS_REQUEST_CODE = 3

// 编辑收货地址页面返回resultCode
const val EDIT_SHIPPING_ADDRESS_RESULT_CODE = 4
/**
 * Result code for a deleted address, distinct from the edit result code 4.
 */
const val DELETE_SHIPPING_ADDRESS_RESULT_CODE = 3
// 支付请求开锁页面
const val PAY_REQUEST_ACTIVITY = 1000

// 支付流程(包括开锁页面)成功的最后再finish掉
// requestCode
const val PAY_SUCCESS_FINISH_ACTIVITY = 1001
// 支付(窗口)页面请求优惠券页面
//支付页面跳转到选择优惠券页面（用户的优惠券列表）
const val PAY_SELECT_COUPON_REQUEST_CODE = 1002
//支付页面从选择优惠券页面（用户的优惠券列表）
const val PAY_SELECT_COUPON_RESULT_CODE = 1002

// 操作成功页面成功类型
const val SUCCESS_PAGE_TYPE_OPEN = 1 //开锁类型成功页面
const val SUCCESS_PAGE_TYPE_BUY = 2 //购买优惠券成功页面
const val SUCCESS_PAGE_TYPE_CHANGE = 3 //更换优惠券成功页面

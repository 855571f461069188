/*
 * Integer codes for order types and payment methods. ORDER_PAYMENT_UNDEFINE (0) means no method is
 * chosen, and the other codes follow the numbering in the comments above them.
 */
package com.lanvilin.duoyou.config

/**
 * 订单类型
 * 1现金商品、2盲盒、3购买币、4支付运费、5蓝豆兑豆币、6蓝豆兑换优惠券
 */
const val ORDER_TYPE_CASH_COMMODITY = 1
const val ORDER_TYPE_BLIND_BOX = 2
const val ORDER_TYPE_BUY_COIN = 3
const val ORDER_TYPE_PAY_FREIGHT = 4
const val ORDER_TYPE_BEAN_COMMODITY = 5
const val ORDER_TYPE_BEAN_CHANGE = 6




/**
 * 支付方式 1alipay 2wechat 3yinlian 4bean 5coin
 */
const val ORDER_PAYMENT_UNDEFINE = 0
const val ORDER_PAYMENT_ALIPAY = 1
const val ORDER_PAYMENT_WX_PAY = 2
const val ORDER_PAYMENT_YINLIAN = 3
const val ORDER_PAYMENT_BEAN = 4
const val ORDER_PAYMENT_COIN = 5

package com.lanvilin.duoyou.entity

//支付成功
class PaySuccess

/*
 * Response envelope with status code, message and one payload of type T.
 */
package com.lanvilin.duoyou.entity.common

data class BaseCommonT<out T>(
    val status_code:Int,
    val message:String,
    val data:T
)

/*
 * Response envelope with status code, message and a list whose items may be null.
 */
package com.lanvilin.duoyou.entity.common

data class BaseCommonListT<out T>(
    val status_code:Int,
    val message:String,
    val data:List<T?>
)

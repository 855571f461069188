/*
 * Holds a plain list of T, whose items cannot be null, under the field list.
 */
package com.lanvilin.duoyou.entity.common

data class ComListT<out T>(
    val list:List<T>
)

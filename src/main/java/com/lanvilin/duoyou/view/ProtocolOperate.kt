package com.lanvilin.duoyou.view

/**
 * 协议弹窗结果: isAgree is true when the user agreed.
 */
interface ProtocolOperate {
    fun operateResult(isAgree: Boolean)
}

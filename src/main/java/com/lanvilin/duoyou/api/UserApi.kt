/*
 * Wraps the account endpoints for guest, phone and one-tap login, verification codes, phone
 * binding and sign-in, and each function posts the caller's map to one fixed path with the reply
 * going to the OkHttpCallback.
 */
package com.lanvilin.duoyou.api

import com.duoyou.develop.utils.http.okhttp.OkHttpCallback
import com.duoyou.develop.utils.http.okhttp.OkRequest

/**
 * 登录
 */
fun userLogin(type: Int, params: Map<String, String>, callback: OkHttpCallback) {
    // A type of 0 posts to the guest login path api/login, and any other value posts the same map
    // to api/expire_token.
    OkRequest.post(params, if (type == 0) ACCOUNT_USER_LOGIN else ACCOUNT_EXPIRE_TOKEN, callback)
}
fun userLoginPhone(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, ACCOUNT_USER_LOGIN_PHONE, callback)
}
fun userLoginMobtech(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, ACCOUNT_USER_LOGIN_MOBTECH, callback)
}
/**
 * Posts to api/send_code, whereas requestSendSms posts to api/send_sms, which verifies the code.
 */
fun requestVerCode(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, ACCOUNT_SEND_CODE, callback)
}
/**
 * 短信发送
 */
fun requestSendSms(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, ACCOUNT_SEND_SMS, callback)
}
fun requestBindMobile(params: Map<String, String>, callback: OkHttpCallback) {
    OkRequest.post(params, ACCOUNT_BIND_MOBILE, callback)
}
/**
 * Posts a fresh empty map to api/sign_send, so sign-in takes no caller parameters.
 */
fun userSign(callback: OkHttpCallback) {
    OkRequest.post(mutableMapOf(), USER_SIGN, callback)
}
/**
 * token 失效处理，目前不发起请求
 */
fun expireToken(params: Map<String, String>, callback: OkHttpCallback) {
}

package com.lanvilin.duoyou.entity.user

import com.duoyou.develop.utils.SPLoginManager
import com.duoyou.develop.utils.http.JSONUtils
import org.json.JSONObject

/**
 * 当前登录用户: the login reply data (uid, token, mobile, nickname, headerpic), kept in the login
 * preferences so it survives a restart.
 */
class UserInfo private constructor() {
    private var data: JSONObject = JSONUtils.formatJSONObject(SPLoginManager.getValue(KEY_USER_INFO, ""))

    val isLogin: Boolean
        get() = accessToken.isNotEmpty()

    val accessToken: String
        get() = read("token")

    val uid: String
        get() = read("uid")

    val nickname: String
        get() = read("nickname")

    val headerpic: String
        get() = read("headerpic")

    var mobile: String?
        get() = read("mobile")
        set(value) {
            data.put("mobile", value)
            SPLoginManager.putValue(KEY_USER_INFO, data.toString())
        }

    // A JSON null reads as "", not as the text "null".
    private fun read(key: String): String = if (data.isNull(key)) "" else data.optString(key)

    fun updateUserInfo(loginData: String) {
        data = JSONUtils.formatJSONObject(loginData)
        SPLoginManager.putValue(KEY_USER_INFO, data.toString())
    }

    fun logout() {
        data = JSONObject()
        SPLoginManager.clear()
    }

    companion object {
        private const val KEY_USER_INFO = "user_info"
        private val sInstance by lazy { UserInfo() }

        @JvmStatic
        fun getInstance(): UserInfo = sInstance
    }
}

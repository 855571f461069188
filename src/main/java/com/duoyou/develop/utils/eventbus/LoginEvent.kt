package com.duoyou.develop.utils.eventbus

/**
 * Login state changed: true after a login, false after the token expired.
 */
class LoginEvent(val isLogin: Boolean)

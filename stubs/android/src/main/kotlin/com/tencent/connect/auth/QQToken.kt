// Plain stand-in for the QQ open SDK (com.tencent.connect, not served by any registry here): the app id plus
// the access token / openid of a QQ session.
package com.tencent.connect.auth

class QQToken(val appId: String) {
    var accessToken: String? = null
        private set
    var openId: String? = null

    /** Expiry time in ms since the epoch; 0 when no token is set. */
    var expireTimeInMillis: Long = 0
        private set

    /** Sets the token; [expiresIn] is its lifetime in seconds. */
    fun setAccessToken(token: String?, expiresIn: String?) {
        accessToken = token
        val seconds = expiresIn?.trim()?.toLongOrNull() ?: 0L
        expireTimeInMillis = if (token.isNullOrEmpty()) 0 else System.currentTimeMillis() + seconds * 1000
    }

    fun clear() {
        accessToken = null
        openId = null
        expireTimeInMillis = 0
    }

    val isSessionValid: Boolean
        get() = !accessToken.isNullOrEmpty() && System.currentTimeMillis() < expireTimeInMillis
}

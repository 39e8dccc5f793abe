/*
 * Reads a user-info reply's ret code and whether it has data to decide whether the account is
 * missing.
 */
package com.valrebex.suji.data.repository

internal object UserInfoResponsePolicy {
    fun isAccountMissing(ret: String?, hasData: Boolean): Boolean {
        return ret == "1" && !hasData
    }

    fun shouldInvalidateSession(
        ret: String?,
        hasData: Boolean,
        requestedToken: String,
        currentToken: String
    ): Boolean {
        // An empty token never invalidates the session.
        return requestedToken.isNotEmpty() &&
            requestedToken == currentToken &&
            isAccountMissing(ret, hasData)
    }
}

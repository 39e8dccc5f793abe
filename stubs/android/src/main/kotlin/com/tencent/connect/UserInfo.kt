// Plain stand-in for the QQ open SDK (com.tencent.connect, not served by any registry here): user-info request.
// It needs a valid session and QQ's servers; there is no network here, so it always reports an error.
package com.tencent.connect

import android.content.Context
import com.tencent.connect.auth.QQToken
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class UserInfo(context: Context, private val token: QQToken?) {
    fun getUserInfo(listener: IUiListener?) {
        val error = if (token == null || !token.isSessionValid) UiError(-1, "Session is not valid", "log in first")
        else UiError(-2, "Network unavailable", "user info needs QQ's servers")
        listener?.onError(error)
    }
}

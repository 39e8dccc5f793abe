// Plain stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry here). It behaves as on a
// phone without QQ: isQQInstalled is false and login reports an error saying so. A session exists only when the
// caller sets a token (setAccessToken), and logout clears it.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.connect.auth.QQToken

class Tencent private constructor(val appId: String, context: Context, val authorities: String?) {
    val qqToken: QQToken = QQToken(appId)

    var openId: String?
        get() = qqToken.openId
        set(value) {
            qqToken.openId = value
        }

    val accessToken: String? get() = qqToken.accessToken

    fun setAccessToken(token: String?, expiresIn: String?) = qqToken.setAccessToken(token, expiresIn)

    fun isSessionValid(): Boolean = qqToken.isSessionValid

    fun isQQInstalled(context: Context?): Boolean = false

    /** Returns a non-zero code: no login can start without QQ. */
    fun login(activity: Activity?, scope: String?, listener: IUiListener?): Int {
        val error = if (!permissionGranted) {
            UiError(ERROR_PERMISSION, "Permission not granted", "call Tencent.setIsPermissionGranted(true) first")
        } else {
            UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "QQ login needs the QQ app on this device")
        }
        listener?.onError(error)
        return error.errorCode
    }

    fun logout(context: Context?) = qqToken.clear()

    companion object {
        const val REQUEST_LOGIN = 11101
        const val REQUEST_API = 10102
        const val ERROR_QQ_NOT_INSTALLED = -6
        const val ERROR_PERMISSION = -5

        @Volatile private var permissionGranted = false
        private var instance: Tencent? = null

        @JvmStatic
        @Synchronized
        fun createInstance(appId: String, context: Context, authorities: String?): Tencent? {
            instance?.let { if (it.appId == appId) return it }
            return Tencent(appId, context, authorities).also { instance = it }
        }

        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean, model: String?) {
            permissionGranted = granted
        }

        /**
         * Handles a result for one of the SDK's request codes. Since no QQ screen is ever opened here, a
         * result can only be a cancel or an unknown error.
         */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
            if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) return false
            if (resultCode == Activity.RESULT_CANCELED) listener?.onCancel()
            else listener?.onError(UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null))
            return true
        }
    }
}

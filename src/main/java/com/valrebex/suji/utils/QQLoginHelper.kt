/*
 * Wraps the Tencent QQ SDK for login and profile lookup, turning its untyped JSON listener replies
 * into the typed callbacks declared at the end of this object. init must run first, since every
 * other method treats a missing SDK instance as not ready. login keeps its listener in shared
 * state so that handleActivityResult can later hand the returned activity result to it.
 * loginAndGetUserInfo chains login and getUserInfo, relying on login having set the access token
 * and open id on the SDK instance before getUserInfo checks the session.
 */
package com.valrebex.suji.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * QQ 登录助手。
 *
 * ## 使用方式
 *
 * ```
 * // 在 Application 中初始化
 * QQLoginHelper.init(context)
 *
 * // 在 Activity 中登录
 * QQLoginHelper.login(this, object : QQLoginCallback {
 *     override fun onSuccess(result: QQLoginResult) { ... }
 *     override fun onCancel() { ... }
 *     override fun onError(errorCode: Int, errorMsg: String?) { ... }
 * })
 *
 * // 在 Activity.onActivityResult 中回调
 * override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
 *     super.onActivityResult(requestCode, resultCode, data)
 *     QQLoginHelper.handleActivityResult(requestCode, resultCode, data)
 * }
 * ```
 */
object QQLoginHelper {

    /**
     * Stays null until init runs; each method below checks it and reports an error or returns
     * false instead of calling the SDK.
     */
    var tencent: Tencent? = null
        private set
    /**
     * Shared between login and handleActivityResult; a second login call replaces it, so only the
     * latest caller's callback receives the result.
     */
    private var loginListener: IUiListener? = null
    private var loginCallback: QQLoginCallback? = null

    /**
     * 初始化 QQ SDK
     *
     * @param context 全局上下文（通常使用 Application Context）
     */
    fun init(context: Context) {
        // The file provider authority is the package name plus ".fileprovider", e.g.
        // "com.valrebex.suji" gives "com.valrebex.suji.fileprovider".
        tencent = Tencent.createInstance(
            "YOUR_QQ_APP_ID",
            context.applicationContext,
            context.packageName + ".fileprovider"
        )
    }

    /**
     * QQ 是否已安装
     */
    fun isQQInstalled(context: Context): Boolean {
        // Before init this returns false, the same answer as when QQ is missing.
        return tencent?.isQQInstalled(context) ?: false
    }

    /**
     * 检查是否已登录（session 是否有效）
     */
    fun isSessionValid(): Boolean {
        return tencent?.isSessionValid() ?: false
    }

    /**
     * 发起 QQ 登录
     *
     * @param activity 当前 Activity
     * @param callback 登录回调
     */
    fun login(activity: Activity, callback: QQLoginCallback) {
        // Without init, the failure is reported at once through the callback rather than thrown.
        if (tencent == null) {
            callback.onError(-1, "QQ SDK 未初始化")
            return
        }

        loginCallback = callback

        loginListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                // A null reply, a reply that is not a JSONObject, and a reply with a nonzero ret
                // are each reported as failures.
                if (response == null) {
                    callback.onError(-1, "登录响应为空")
                    return
                }

                try {
                    val json = response as? JSONObject ?: run {
                        callback.onError(-1, "登录响应格式错误")
                        return
                    }

                    // A reply with no ret field counts as ret -1, so it is reported as an error
                    // with code -1 instead of success.
                    val ret = json.optInt("ret", -1)
                    if (ret != 0) {
                        val msg = json.optString("msg")
                        callback.onError(ret, msg)
                        return
                    }

                    val openId = json.optString("openid")
                    val accessToken = json.optString("access_token")
                    // A missing expires_in gives 0; the value is later passed to the SDK as text,
                    // for example 3600 becomes "3600".
                    val expiresIn = json.optLong("expires_in")

                    // 设置 Token
                    tencent?.setAccessToken(accessToken, expiresIn.toString())
                    // The token and open id are stored on the SDK instance before success is
                    // reported, so getUserInfo called from the success callback finds a valid
                    // session.
                    tencent?.openId = openId

                    val result = QQLoginResult(
                        openId = openId,
                        accessToken = accessToken,
                        expiresIn = expiresIn,
                        rawResponse = json.toString()
                    )
                    // Because this call sits inside the try, an exception thrown by the caller's
                    // onSuccess is also passed on through onError.
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onError(-1, e.message)
                }
            }

            // Warnings are ignored and never reach the caller's callback.
            override fun onWarning(code: Int) {
            }

            override fun onError(error: UiError?) {
                // A null UiError is reported with code -1 and a null message.
                callback.onError(error?.errorCode ?: -1, error?.errorMessage)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }

        // "all" 表示申请全部权限
        tencent?.login(activity, "all", loginListener)
    }

    /**
     * 获取 QQ 用户信息
     *
     * @param activity Activity
     * @param callback 获取用户信息回调
     */
    fun getUserInfo(activity: Activity, callback: QQUserInfoCallback) {
        // Checking the session first prevents a profile request from being made before login has
        // stored a token.
        if (tencent == null || !isSessionValid()) {
            callback.onError("未登录或登录已过期")
            return
        }

        val userInfo = UserInfo(activity, tencent?.qqToken)
        userInfo.getUserInfo(object : IUiListener {
            override fun onComplete(response: Any?) {
                try {
                    val json = response as? JSONObject ?: run {
                        callback.onError("获取用户信息失败")
                        return
                    }

                    val ret = json.optInt("ret", -1)
                    if (ret != 0) {
                        val msg = json.optString("msg")
                        callback.onError(msg)
                        return
                    }

                    // Fields missing from the reply become empty strings through optString, so
                    // callers should expect blanks rather than nulls.
                    val qqUserInfo = QQUserInfo(
                        nickname = json.optString("nickname"),
                        figureUrl = json.optString("figureurl"),
                        figureUrl1 = json.optString("figureurl_1"),
                        figureUrl2 = json.optString("figureurl_2"),
                        figureUrlQQ1 = json.optString("figureurl_qq_1"),
                        figureUrlQQ2 = json.optString("figureurl_qq_2"),
                        gender = json.optString("gender"),
                        province = json.optString("province"),
                        city = json.optString("city"),
                        year = json.optString("year"),
                        rawResponse = json.toString()
                    )
                    callback.onSuccess(qqUserInfo)
                } catch (e: Exception) {
                    callback.onError(e.message)
                }
            }

            override fun onWarning(code: Int) {
            }

            override fun onError(error: UiError?) {
                callback.onError(error?.errorMessage)
            }

            override fun onCancel() {
                // The profile callback has no cancel method, so a cancellation arrives as an error
                // with a fixed message.
                callback.onError("用户取消")
            }
        })
    }

    /**
     * 一键登录并获取用户信息
     *
     * @param activity Activity
     * @param callback 登录并获取信息回调
     */
    fun loginAndGetUserInfo(activity: Activity, callback: QQLoginWithUserInfoCallback) {
        // Login cancel and errors are forwarded unchanged; only a successful login goes on to the
        // profile request.
        login(activity, object : QQLoginCallback {
            override fun onSuccess(result: QQLoginResult) {
                // 登录成功后获取用户信息
                getUserInfo(activity, object : QQUserInfoCallback {
                    override fun onSuccess(userInfo: QQUserInfo) {
                        callback.onSuccess(result, userInfo)
                    }

                    // The login result is still delivered here, because a profile failure does not
                    // undo the login.
                    override fun onError(errorMsg: String?) {
                        // 获取用户信息失败，但登录成功，返回登录结果
                        callback.onLoginSuccessButUserInfoFailed(result, errorMsg)
                    }
                })
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                callback.onError(errorCode, errorMsg)
            }
        })
    }

    /**
     * 登出 QQ 账号
     */
    fun logout(context: Context) {
        tencent?.logout(context)
    }

    /**
     * 处理登录 Activity 返回结果
     *
     * 必须在 Activity.onActivityResult 中调用此方法，
     * 否则登录回调将无法触发。
     *
     * @param requestCode Activity.onActivityResult 参数
     * @param resultCode Activity.onActivityResult 参数
     * @param data Activity.onActivityResult 参数
     * @return 是否已处理该结果
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // 仅转交 QQ SDK 的请求码
        if (requestCode == 10102 || requestCode == 11101) {
            // The stored login listener is passed along, so this only reaches a callback if login
            // ran earlier in the same process.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
            // Returns true for these two request codes whether or not a login listener was ever
            // set.
            return true
        }
        return false
    }

    /**
     * QQ 登录回调接口
     */
    interface QQLoginCallback {
        /** 登录成功 */
        fun onSuccess(result: QQLoginResult)
        /** 用户取消登录 */
        fun onCancel()
        /** 登录失败 */
        fun onError(errorCode: Int, errorMsg: String?)
    }

    /**
     * 获取用户信息回调接口
     */
    interface QQUserInfoCallback {
        fun onSuccess(userInfo: QQUserInfo)
        fun onError(errorMsg: String?)
    }

    /**
     * 登录并获取用户信息回调接口
     */
    interface QQLoginWithUserInfoCallback {
        fun onSuccess(loginResult: QQLoginResult, userInfo: QQUserInfo)
        /**
         * Called when login succeeded but the profile request failed, so the caller still has the
         * token and open id to use.
         */
        fun onLoginSuccessButUserInfoFailed(loginResult: QQLoginResult, errorMsg: String?)
        fun onCancel()
        fun onError(errorCode: Int, errorMsg: String?)
    }
}

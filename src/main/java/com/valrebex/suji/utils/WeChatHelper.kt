/*
 * Wraps the WeChat open SDK for login and payment in one process-wide object. init must be called
 * with a Context before anything else, because every check and request goes through the stored API
 * handle. login and pay store the caller's callback (and, for login, the state string) in fields,
 * send a request to the WeChat app and return at once. The result arrives later through the entry
 * activities, which call handleLoginResult or handlePayResult. Those handlers fire the stored
 * callback once and then clear it, so a second call made before the first reply replaces the
 * earlier callback.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID

/**
 * 微信SDK工具类
 * 提供微信登录和微信支付的封装
 */
object WeChatHelper {

    /**
     * Stays null until init runs; while it is null, isWeChatInstalled returns false, so login and
     * pay report the not-installed error instead of sending a request.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Pending login callback, held from login until a handleLoginResult call fires it and clears
     * it.
     */
    private var loginCallback: WeChatLoginCallback? = null
    /**
     * State sent with the latest login request; the four-argument handleLoginResult reads it once
     * and clears it to match against the reply.
     */
    private var loginState: String? = null
    /**
     * Pending pay callback, held from pay until handlePayResult fires it and clears it.
     */
    private var payCallback: WeChatPayCallback? = null

    /**
     * 初始化微信API
     */
    fun init(context: Context) {
        // Uses the application context so this process-wide object keeps no reference to a
        // shorter-lived Activity; the final true turns on the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WECHAT_APP_ID", true)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * 获取微信API实例
     */
    fun getApi(): IWXAPI? = wxApi

    /**
     * 检查微信是否已安装
     */
    fun isWeChatInstalled(): Boolean {
        // Comparing with true turns a null handle into false rather than null.
        return wxApi?.isWXAppInstalled == true
    }

    /**
     * 检查微信是否支持API调用
     */
    fun isWeChatSupportApi(): Boolean {
        // A missing handle counts as API level 0, which reads as unsupported.
        return (wxApi?.wxAppSupportAPI ?: 0) != 0
    }

    /**
     * 微信登录
     * @param callback 登录结果回调
     * @param state 用于防CSRF攻击的状态码，推荐使用随机字符串
     */
    fun login(callback: WeChatLoginCallback, state: String = UUID.randomUUID().toString()) {
        Log.d("WeChatHelper", "login: AppID=YOUR_WECHAT_APP_ID")
        Log.d("WeChatHelper", "login: isInstalled=${isWeChatInstalled()}")
        Log.d("WeChatHelper", "login: supportApi=${isWeChatSupportApi()}")
        
        // The install check runs before the fields are set, so a failed attempt leaves any earlier
        // pending callback and state in place.
        if (!isWeChatInstalled()) {
            callback.onError(-1, "微信未安装")
            return
        }

        // Saved before sending because the reply comes back asynchronously through
        // WXEntryActivity, not from sendReq.
        loginCallback = callback
        loginState = state

        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
        }
        Log.d("WeChatHelper", "login: sending request with scope=${req.scope}, state=${req.state}")
        // sendReq runs inside the log string, so the request is sent exactly once, here; if wxApi
        // is null nothing is sent and the log shows null.
        Log.d("WeChatHelper", "login: sendReq result=${wxApi?.sendReq(req)}")
    }

    /**
     * 微信支付
     * @param appId 微信应用ID
     * @param partnerId 商家ID
     * @param prepayId 预支付ID（从服务器获取）
     * @param packageValue 扩展字段，默认为 "Sign=WXPay"
     * @param nonceStr 随机字符串
     * @param timeStamp 时间戳
     * @param sign 签名
     * @param callback 支付结果回调
     */
    fun pay(
        appId: String? = null,
        partnerId: String,
        prepayId: String,
        packageValue: String? = null,
        nonceStr: String,
        timeStamp: String,
        sign: String,
        callback: WeChatPayCallback
    ) {
        if (!isWeChatInstalled()) {
            callback.onError(-1, "微信未安装")
            return
        }

        // Overwrites any earlier pending pay callback; only the latest one is answered by
        // handlePayResult.
        payCallback = callback

        val req = PayReq().apply {
            // Null appId or packageValue falls back to defaults. For example, payWithServerParams
            // passes neither, so its request carries the same app ID string used in init and the
            // package value Sign=WXPay.
            this.appId = appId ?: "YOUR_WECHAT_APP_ID"
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.packageValue = packageValue ?: "Sign=WXPay"
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.sign = sign
        }

        // The return value of sendReq is not checked; the callback is answered only when
        // WXPayEntryActivity reports a result.
        wxApi?.sendReq(req)
    }

    /**
     * 微信支付（使用服务器返回的参数）
     * @param payParams 从服务器获取的支付参数
     * @param callback 支付结果回调
     */
    fun payWithServerParams(payParams: WeChatPayParams, callback: WeChatPayCallback) {
        // Leaves appId and packageValue null so that pay fills in its defaults.
        pay(
            partnerId = payParams.partnerId,
            prepayId = payParams.prepayId,
            nonceStr = payParams.nonceStr,
            timeStamp = payParams.timeStamp,
            sign = payParams.sign,
            callback = callback
        )
    }

    /**
     * 处理登录结果并校验state（由WXEntryActivity调用）
     */
    internal fun handleLoginResult(errCode: Int, code: String?, errStr: String?, state: String?) {
        // Clearing the state before checking lets each stored state match one reply only; a second
        // successful reply finds null and is rejected.
        val expected = loginState
        loginState = null
        // Only a successful reply is checked. Expected "abc" with reply "abd" and errCode 0 gives
        // the mismatch error, while a cancel with any state goes on to the three-argument handler.
        if (errCode == 0 && (expected == null || state != expected)) {
            loginCallback?.onError(-1, "授权状态不匹配")
            loginCallback = null
            return
        }
        handleLoginResult(errCode, code, errStr)
    }

    /**
     * 处理登录结果（由WXEntryActivity调用）
     */
    internal fun handleLoginResult(errCode: Int, code: String?, errStr: String?) {
        // 0 is success, -4 and -2 both map to onCancel, and every other code is passed to onError
        // with the SDK's message.
        when (errCode) {
            0 -> {
                // 登录成功，获取code
                if (code != null && code.isNotEmpty()) {
                    loginCallback?.onSuccess(code)
                } else {
                    // A success with a null or empty code is reported as error -1, not as success.
                    loginCallback?.onError(-1, "授权码为空")
                }
            }
            -4 -> loginCallback?.onCancel()
            -2 -> loginCallback?.onCancel()
            else -> loginCallback?.onError(errCode, errStr)
        }
        // Cleared after every outcome, so a later reply that arrives without a new login call
        // reaches no callback.
        loginCallback = null
    }

    /**
     * 处理支付结果（由WXPayEntryActivity调用）
     */
    internal fun handlePayResult(errCode: Int, errStr: String?) {
        // Only 0 counts as success and only -2 as cancel; every other code goes to onError
        // unchanged.
        when (errCode) {
            0 -> payCallback?.onSuccess()
            -2 -> payCallback?.onCancel()
            else -> payCallback?.onError(errCode, errStr)
        }
        // Cleared after every outcome, so a repeated result reaches no callback.
        payCallback = null
    }

    /**
     * 处理微信回调
     */
    fun handleIntent(intent: Intent?) {
        // A null intent is ignored; the SDK receives no event handler here.
        if (intent != null) {
            wxApi?.handleIntent(intent, null)
        }
    }

    /**
     * 微信登录回调接口
     */
    interface WeChatLoginCallback {
        fun onSuccess(code: String)
        fun onCancel()
        fun onError(errorCode: Int, errorMsg: String?)
    }

    /**
     * 微信支付回调接口
     */
    interface WeChatPayCallback {
        fun onSuccess()
        fun onCancel()
        fun onError(errorCode: Int, errorMsg: String?)
    }
}

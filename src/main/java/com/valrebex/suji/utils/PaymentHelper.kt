/*
 * Fetches payment parameters from the subscription repository and hands them to the WeChat or
 * Alipay helper, turning each SDK's outcome into calls on one PaymentCallback. pay makes the
 * request inside the activity's lifecycleScope, then branches on the payMethod string to
 * launchWeChatPay or launchAliPay. Each of those checks the response fields before calling its
 * SDK. Validation problems, from a non-lifecycle activity to missing fields, are reported through
 * callback.onError rather than thrown.
 */
package com.valrebex.suji.utils

import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.data.model.TradePayResponse
import com.valrebex.suji.di.DependencyProvider
import kotlinx.coroutines.launch

/**
 * 支付辅助类
 * 统一处理微信支付和支付宝支付的请求和调用
 */
object PaymentHelper {
    
    /**
     * 支付回调接口
     */
    interface PaymentCallback {
        /**
         * The SDK-specific signatures are reduced to these four methods: WeChat's numeric error
         * code and Alipay's error code and result object are dropped before they reach them.
         */
        fun onSuccess()
        fun onCancel()
        fun onError(errorMsg: String)
        fun onConfirming() // 支付结果确认中（仅支付宝）
    }
    
    /**
     * 发起支付
     * @param activity Activity 上下文
     * @param productId 套餐ID
     * @param payMethod 支付方式：WEIXIN_PAY 或 ALI_PAY
     * @param callback 支付结果回调
     */
    fun pay(
        activity: android.app.Activity,
        productId: String,
        payMethod: String,
        callback: PaymentCallback
    ) {
        // 类型检查：确保 activity 是 LifecycleOwner
        if (activity !is androidx.lifecycle.LifecycleOwner) {
            // lifecycleScope exists only on a LifecycleOwner, so a plain Activity is rejected
            // before any request is sent.
            callback.onError("Activity 必须实现 LifecycleOwner")
            return
        }
        
        // The request runs in the activity's lifecycleScope, so it is cancelled when that
        // lifecycle is destroyed.
        activity.lifecycleScope.launch {
            // This catches exceptions thrown by requestPayment itself, as distinct from a failed
            // Result, and any exception thrown synchronously while an SDK helper is started.
            try {
                // 1. 请求支付参数
                val paymentResult = DependencyProvider.subscriptionRepository.requestPayment(
                    productId,
                    payMethod
                )
                
                // payMethod is matched only after the parameters come back, so an unrecognised
                // method still sends the request and is then reported by the else branch.
                paymentResult.onSuccess { payResponse ->
                    // 2. 根据支付方式调用对应的支付SDK
                    when (payMethod) {
                        "WEIXIN_PAY" -> {
                            launchWeChatPay(payResponse, callback)
                        }
                        "ALI_PAY" -> {
                            launchAliPay(activity, payResponse, callback)
                        }
                        else -> {
                            callback.onError("不支持的支付方式: $payMethod")
                        }
                    }
                }.onFailure { error ->
                    callback.onError(error.message ?: "获取支付参数失败")
                }
            } catch (e: Exception) {
                callback.onError(e.message ?: "支付失败")
            }
        }
    }
    
    /**
     * 调用微信支付
     */
    private fun launchWeChatPay(
        payResponse: TradePayResponse,
        callback: PaymentCallback
    ) {
        // 检查微信是否已安装
        if (!WeChatHelper.isWeChatInstalled()) {
            callback.onError("请先安装微信")
            return
        }
        
        // Null optional fields become empty strings, so the completeness check below treats absent
        // and blank values alike. appId and packageVal are not part of that check.
        val appId = payResponse.appId
        val partnerId = payResponse.partnerId ?: ""
        val prepayId = payResponse.prepayId ?: ""
        val packageValue = payResponse.packageVal
        val nonce = payResponse.nonceStr ?: ""
        val timestamp = payResponse.timestamp ?: ""
        val sign = payResponse.sign ?: ""
        
        // 使用后端返回的参数进行支付
        if (partnerId.isNotEmpty() && prepayId.isNotEmpty() && 
            nonce.isNotEmpty() && timestamp.isNotEmpty() && sign.isNotEmpty()) {
            WeChatHelper.pay(
                appId = appId,
                partnerId = partnerId,
                prepayId = prepayId,
                packageValue = packageValue,
                nonceStr = nonce,
                timeStamp = timestamp,
                sign = sign,
                callback = object : WeChatHelper.WeChatPayCallback {
                    override fun onSuccess() {
                        callback.onSuccess()
                    }
                    
                    override fun onCancel() {
                        callback.onCancel()
                    }
                    
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        // The numeric errorCode is discarded, and only the message or a default
                        // text reaches the caller.
                        callback.onError(errorMsg ?: "微信支付失败")
                    }
                }
            )
        } else {
            // Reached when any of the five required fields is null or empty, for example a
            // response whose sign is null.
            callback.onError("支付参数不完整")
        }
    }
    
    /**
     * 调用支付宝支付
     */
    private fun launchAliPay(
        activity: android.app.Activity,
        payResponse: TradePayResponse,
        callback: PaymentCallback
    ) {
        // 后端返回的 OrderStr 可能在 orderStr 或 orderInfo 字段中
        val orderInfo = payResponse.orderStr ?: payResponse.orderInfo
        
        // orderStr wins whenever it is non-null, so an empty orderStr is not replaced by orderInfo
        // and fails here.
        if (orderInfo.isNullOrEmpty()) {
            callback.onError("支付参数不完整")
            return
        }
        
        // 类型检查：确保 activity 是 LifecycleOwner
        if (activity !is androidx.lifecycle.LifecycleOwner) {
            // activity is typed as a plain Activity here, so the LifecycleOwner check from pay is
            // repeated to reach lifecycleScope.
            callback.onError("Activity 必须实现 LifecycleOwner")
            return
        }
        
        // 在协程中调用支付宝支付
        activity.lifecycleScope.launch {
            // This runs in a separate coroutine from the one in pay, so the try/catch there does
            // not cover exceptions thrown inside it.
            AlipayHelper.payWithCallback(
                activity = activity,
                orderInfo = orderInfo,
                callback = object : AlipayHelper.AlipayCallback {
                    // The AlipayResult is not forwarded, so callers learn only that payment
                    // succeeded.
                    override fun onSuccess(result: AlipayResult) {
                        callback.onSuccess()
                    }
                    
                    override fun onCancel() {
                        callback.onCancel()
                    }
                    
                    override fun onError(errorCode: String, errorMsg: String) {
                        callback.onError(errorMsg)
                    }
                    
                    override fun onConfirming() {
                        callback.onConfirming()
                    }
                }
            )
        }
    }
}

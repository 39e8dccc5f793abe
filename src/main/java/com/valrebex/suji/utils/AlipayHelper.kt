/*
 * Runs one Alipay payment and reports it through one AlipayCallback method, chosen from the result
 * checks in this order: success, cancel, awaiting confirmation, then error.
 */
package com.valrebex.suji.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付宝支付：在 IO 线程调起 PayTask，把结果码（[AlipayResult]）交给回调。
 */
object AlipayHelper {

    interface AlipayCallback {
        fun onSuccess(result: AlipayResult)
        fun onCancel()
        fun onError(errorCode: String, errorMsg: String)
        fun onConfirming()
    }

    suspend fun payWithCallback(activity: Activity, orderInfo: String, callback: AlipayCallback) {
        // payV2 blocks until the payment UI returns, so it runs on IO; the callback then runs back
        // on the caller's dispatcher.
        val raw = withContext(Dispatchers.IO) { PayTask(activity).payV2(orderInfo, true) }
        // Missing status or result keys become empty strings, while memo stays nullable; a null
        // memo makes onError fall back to the default message.
        val result = AlipayResult(raw["resultStatus"].orEmpty(), raw["result"].orEmpty(), raw["memo"])
        when {
            result.isSuccess -> callback.onSuccess(result)
            result.isCanceled -> callback.onCancel()
            result.needConfirm -> callback.onConfirming()
            else -> callback.onError(result.resultStatus, result.memo ?: "支付宝支付失败")
        }
    }
}

// Stand-in for the Alipay SDK's PayTask (a payment service; not run here): it completes no payment.
// payV2 answers as the SDK does when the payment did not go through: resultStatus "4000", no result.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(@Suppress("unused") private val activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "4000", "result" to "", "memo" to "支付宝支付未完成")
}

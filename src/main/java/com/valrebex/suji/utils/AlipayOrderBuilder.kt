/*
 * Builds an ampersand-joined key=value string for an app payment request. It starts from fixed
 * system parameters plus the notify URL, adds a JSON business block built from the caller's
 * values, then sorts every pair by key. The object keeps no state, so each call is independent.
 */
package com.valrebex.suji.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AlipayOrderBuilder {

    fun buildOrderInfo(
        outTradeNo: String,
        subject: String,
        body: String,
        totalAmount: String,
        notifyUrl: String
    ): String {
        // 1. 系统参数
        val params = mutableMapOf(
            "app_id" to "YOUR_ALIPAY_APP_ID",
            "method" to "alipay.trade.app.pay",
            "format" to "JSON",
            "charset" to "utf-8",
            "sign_type" to "RSA2",
            "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()),
            "version" to "1.0",
            "notify_url" to notifyUrl
        )

        // 2. 业务参数
        val bizContent = """
            {
                "out_trade_no": "$outTradeNo",
                "total_amount": "$totalAmount",
                "subject": "$subject",
                "body": "$body",
                "product_code": "QUICK_MSECURITY_PAY"
            }
        """.trimIndent()
        // biz_content goes into the same map, so it is sorted with the other keys; its value keeps
        // the newlines left by trimIndent.
        params["biz_content"] = bizContent

        // 3. 排序并拼接参数
        val sortedParams = params.entries.sortedBy { it.key }
        // Sorting by key gives a fixed order: app_id, biz_content, charset, format, method,
        // notify_url, sign_type, timestamp, version. Values are inserted as they are.
        val orderInfoBuilder = sortedParams.joinToString("&") { "${it.key}=${it.value}" }

        return orderInfoBuilder
    }
}

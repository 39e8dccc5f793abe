/*
 * Pairs each payment option with its string code and looks options up by that code.
 */
package com.valrebex.suji.data.model

/**
 * 支付方式
 */
enum class PaymentMethod(val value: String) {
    WECHAT("WEIXIN_PAY"),
    ALIPAY("ALI_PAY");

    companion object {
        fun fromValue(value: String): PaymentMethod? {
            // A code is found only on an exact match; an unknown code gives null.
            return entries.find { it.value == value }
        }
    }
}

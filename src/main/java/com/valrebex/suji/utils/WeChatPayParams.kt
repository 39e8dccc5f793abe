package com.valrebex.suji.utils

/**
 * 微信支付参数数据类
 * 用于接收服务器返回的支付参数
 */
data class WeChatPayParams(
    val partnerId: String,      // 商家ID
    val prepayId: String,       // 预支付ID
    val nonceStr: String,       // 随机字符串
    val timeStamp: String,      // 时间戳
    val sign: String            // 签名
)

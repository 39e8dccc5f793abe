package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 支付响应
 */
data class TradePayResponse(
    @SerializedName("orderNo") val orderNo: String?,
    @SerializedName("appId") val appId: String?,
    @SerializedName("orderInfo") val orderInfo: String?,
    @SerializedName("partnerId") val partnerId: String?,
    @SerializedName("prepayId") val prepayId: String?,
    @SerializedName("packageVal") val packageVal: String?,
    @SerializedName("nonceStr") val nonceStr: String?,
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("sign") val sign: String?,
    @SerializedName("orderStr") val orderStr: String?
)

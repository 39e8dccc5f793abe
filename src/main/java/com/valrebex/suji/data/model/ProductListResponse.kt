package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 商品列表接口响应模型
 */
data class ProductListResponse(
    @SerializedName("subscribeProducts")
    val subscribeProducts: List<SubscriptionProduct>? = null,

    @SerializedName("supportTradeMethods")
    val supportTradeMethods: List<String>? = null
)

/*
 * Payment request body. payMethod is serialized under the JSON key tradeMethod.
 */
package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

data class TradePayRequest(
    @SerializedName("productId") val productId: String,
    @SerializedName("tradeMethod") val payMethod: String
)

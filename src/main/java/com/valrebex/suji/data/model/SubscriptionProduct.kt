/*
 * Gson maps one subscription plan from JSON by the field names given here. Plan-type flags and
 * display price strings are derived from its fields.
 */
package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionProduct(
    @SerializedName("productId") val productId: String,
    @SerializedName("productName") val productName: String,
    @SerializedName("productFlag") val productFlag: String? = null,
    @SerializedName("productType") val productType: String,
    @SerializedName("currencyCode") val currencyCode: String? = null,
    @SerializedName("currencySymbol") val currencySymbol: String? = null,
    @SerializedName("originalPrice") val originalPrice: String? = null,
    @SerializedName("price") val price: String,
    @SerializedName("monthPrice") val monthPrice: String? = null,
    @SerializedName("productRemark") val productRemark: String? = null,
    @SerializedName("isDefault") val isDefault: Boolean = false
) {
    /**
     * Exact, case-sensitive match. Any other productType leaves all three flags false.
     */
    val isLifetime: Boolean get() = productType == "LIFE_TIME"
    val isYearly: Boolean get() = productType == "YEAR"
    val isMonthly: Boolean get() = productType == "MONTH"
    
    /**
     * Falls back to ¥ when currencySymbol is null, so price "12" shows as "¥12".
     */
    val displayPrice: String get() = "${currencySymbol ?: "¥"}$price"
    /**
     * Returns null when originalPrice is null. Otherwise it is prefixed like displayPrice.
     */
    val displayOriginalPrice: String? get() = originalPrice?.let { "${currencySymbol ?: "¥"}$it" }
}

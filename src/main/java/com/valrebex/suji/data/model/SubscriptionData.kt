package com.valrebex.suji.data.model

/**
 * 订阅信息
 */
data class SubscriptionData(
    val products: List<SubscriptionProduct>,
    val paymentMethods: List<String>
)

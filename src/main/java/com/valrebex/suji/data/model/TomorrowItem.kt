package com.valrebex.suji.data.model

// 明日再续项
data class TomorrowItem(
    val text: String = "明日再续"
)

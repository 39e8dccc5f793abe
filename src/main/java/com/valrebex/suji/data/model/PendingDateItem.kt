package com.valrebex.suji.data.model

/**
 * 待选日期项
 */
data class PendingDateItem(
    val id: String,
    val dayNumber: String,
    val weekday: String,
    val isWeekend: Boolean = false,
    val isToday: Boolean = false,
    val year: Int,
    val month: Int,
    val day: Int
)

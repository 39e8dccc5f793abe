package com.valrebex.suji.data.model

/**
 * 每行2个月的网格项
 */
data class MonthRow(
    val leftMonth: MonthItem?,
    val rightMonth: MonthItem?
) : CalendarItem()

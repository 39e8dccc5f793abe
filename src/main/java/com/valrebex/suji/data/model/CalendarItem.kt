package com.valrebex.suji.data.model

/**
 * 日历项
 */
sealed class CalendarItem

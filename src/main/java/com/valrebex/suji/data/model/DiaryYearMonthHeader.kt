package com.valrebex.suji.data.model

/**
 * 日记年月标题数据类
 */
data class DiaryYearMonthHeader(
    val year: String,      // 年份
    val month: String      // 月份
)

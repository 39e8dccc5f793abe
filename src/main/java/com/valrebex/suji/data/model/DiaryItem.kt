package com.valrebex.suji.data.model

/**
 * 日记条目数据类
 */
data class DiaryItem(
    val id: String,                  // 唯一标识符
    val dayNumber: String,           // 日期数字
    val weekday: String,             // 星期
    val content: String,             // 日记内容
    val hasImage: Boolean = false,   // 是否有图片
    val year: Int,                   // 年份
    val month: Int,                  // 月份
    val day: Int,                    // 日期
    val isWeekend: Boolean = false,  // 是否为周末
    val timestamp: Long = System.currentTimeMillis(),
    val yearChinese: String = "",    // 中文年份
    val monthChinese: String = ""    // 中文月份
)

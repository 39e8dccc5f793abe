/*
 * Models one calendar month, with its selected day and diary statistics, and builds month lists
 * for calendar screens from the device clock. Both generators read the current year and month once
 * and stop at that month, so they never produce a future month. One generator returns a flat list
 * from newest to oldest. The other returns months from oldest to newest, grouped as a YearHeader
 * followed by MonthRow pairs.
 */
package com.valrebex.suji.data.model

import java.util.Calendar

/**
 * 月份项
 * @param year 年份
 * @param month 月份（1-12）
 * @param selectedDay 选中的日期（1-31），-1 表示未选中
 * @param diaryDays 该月有日记的日期集合
 * @param articleCount 文章数
 * @param wordCount 该月总字数
 */
data class MonthItem(
    val year: Int,
    val month: Int,
    val selectedDay: Int = -1,
    val diaryDays: Set<Int> = emptySet(),
    val articleCount: Int = 0,
    val wordCount: Int = 0
) {
    companion object {
        /**
         * 生成从当前月倒序到指定年份一月的所有月份
         */
        fun generateMonths(startYear: Int = 2010): List<MonthItem> {
            val months = mutableListOf<MonthItem>()
            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so adding 1 gives the 1–12 range this model uses.
            val currentMonth = calendar.get(Calendar.MONTH) + 1

            for (year in currentYear downTo startYear) {
                // Only the current year is cut short. For example, in May the current year gives
                // months 5 down to 1, and every earlier year gives 12 down to 1.
                val endMonth = if (year == currentYear) currentMonth else 12
                for (month in endMonth downTo 1) {
                    months.add(MonthItem(year = year, month = month))
                }
            }
            return months
        }

        /**
         * 生成分组的日历项列表（年份标题 + 每行2个月的网格）
         */
        fun generateGroupedCalendarItems(startYear: Int = 2010): List<CalendarItem> {
            val items = mutableListOf<CalendarItem>()
            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            val currentMonth = calendar.get(Calendar.MONTH) + 1

            // If startYear is after the current year, this range is empty and the method returns
            // an empty list.
            for (year in startYear..currentYear) {
                // 添加年份标题
                items.add(YearHeader(year = year))

                val endMonth = if (year == currentYear) currentMonth else 12
                val months = mutableListOf<MonthItem>()
                for (month in 1..endMonth) {
                    months.add(MonthItem(year = year, month = month))
                }

                // 每行2个月
                for (i in months.indices step 2) {
                    val leftMonth = months[i]
                    val rightMonth = months.getOrNull(i + 1)
                    items.add(MonthRow(leftMonth = leftMonth, rightMonth = rightMonth))
                }

                if (year == currentYear) break
            }
            return items
        }
    }

    // 获取月份中文名称
    fun getMonthName(): String = when (month) {
        1 -> "一月"
        2 -> "二月"
        3 -> "三月"
        4 -> "四月"
        5 -> "五月"
        6 -> "六月"
        7 -> "七月"
        8 -> "八月"
        9 -> "九月"
        10 -> "十月"
        11 -> "十一月"
        12 -> "十二月"
        else -> ""
    }

    // 获取年份中文名称（如：二零二五年）
    fun getYearName(): String {
        val chineseNumbers = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
        val yearStr = year.toString()
        // Each decimal digit is mapped on its own, so 2025 becomes the characters for 2, 0, 2 and
        // 5 rather than a spoken number.
        val chineseYear = yearStr.map { chineseNumbers[it.toString().toInt()] }.joinToString("")
        return "${chineseYear}年"
    }

    // 获取唯一ID
    fun getId(): String = "${year}_${month}"
}

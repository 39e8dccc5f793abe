/*
 * Parses a yyyy-MM-dd string into a date with a Chinese weekday label, then formats it as
 * Chinese-numeral year, month and day strings or as a plain month.day form. parse checks the shape
 * with a regex, then lets a non-lenient UTC calendar reject impossible dates.
 */
package com.valrebex.suji.utils

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

data class DiaryStyleDate(
    val year: Int,
    val month: Int,
    val day: Int,
    val weekday: String
) {
    val chineseYear: String get() = "${ChineseNumberUtil.yearToChinese(year)}年"
    val chineseMonth: String get() = "${ChineseNumberUtil.toChinese(month)}月"
    val monthDay: String get() = "$chineseMonth${ChineseNumberUtil.toChinese(day)}日"
    val fullDate: String get() = "$chineseYear$chineseMonth${ChineseNumberUtil.toChinese(day)}日"
    /**
     * The parts are not padded, so 2024-03-05 gives "3.5".
     */
    val numericDate: String get() = "$month.$day"

    companion object {
        fun parse(value: String): DiaryStyleDate? {
            if (!value.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}"))) return null
            val parts = value.split('-').map { it.toInt() }
            return try {
                val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply {
                    clear()
                    // In non-lenient mode, calendar.get throws IllegalArgumentException for dates
                    // such as 2023-02-30, and parse turns that into null.
                    isLenient = false
                    set(parts[0], parts[1] - 1, parts[2])
                }
                val weekdays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
                DiaryStyleDate(parts[0], parts[1], parts[2], weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1])
            } catch (_: IllegalArgumentException) {
                null
            }
        }
    }
}

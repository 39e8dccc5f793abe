/*
 * Converts integers into Chinese numerals for different date and time fields. Two digit tables
 * back the conversions: one with 零 through 十 for counting values, and one with digits 零 through 九
 * only, for spelling a year digit by digit. Days, hours and minutes are built as an optional tens
 * prefix plus a unit digit, months come from a fixed table, and out-of-range input gives an empty
 * string or, for toChinese, plain digits.
 */
package com.valrebex.suji.utils

/**
 * 阿拉伯数字转中文数字工具类
 */
object ChineseNumberUtil {

    /**
     * Indices 0–10 match their values, so any number up to ten is a direct lookup.
     */
    private val CHINESE_NUMBERS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
    private val CHINESE_YEAR_NUMBERS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * 将数字转换为中文（支持1-31）
     * @param number 阿拉伯数字
     * @return 中文数字
     */
    fun toChinese(number: Int): String {
        // Zero and negative numbers produce an empty string.
        if (number <= 0) return ""

        return when {
            number <= 10 -> CHINESE_NUMBERS[number]
            // Builds 11–19 as 十 plus the unit, 20–29 as 二十 plus the unit, and 30–39 as 三十 plus the
            // unit; for example, 15 gives "十五" and 20 gives "二十".
            number < 20 -> {
                val unit = number % 10
                "十" + (if (unit != 0) CHINESE_NUMBERS[unit] else "")
            }
            number < 30 -> {
                val unit = number % 10
                "二十" + (if (unit != 0) CHINESE_NUMBERS[unit] else "")
            }
            // Values of 40 and above are returned as Arabic digits; for example, 45 gives "45".
            number < 40 -> {
                val unit = number % 10
                "三十" + (if (unit != 0) CHINESE_NUMBERS[unit] else "")
            }
            else -> number.toString()
        }
    }

    /**
     * 将年份的每一位数字转换为中文
     * @param year 年份，如2025
     * @return 中文数字，如"二零二五"
     */
    fun yearToChinese(year: Int): String {
        // Each decimal character maps to one digit, so 2025 gives "二零二五"; for a negative year,
        // digitToInt throws on the '-' sign.
        return year.toString().map { char ->
            CHINESE_YEAR_NUMBERS[char.digitToInt()]
        }.joinToString("")
    }

    /**
     * 将月份转换为中文（1-12）
     * @param month 月份
     * @return 中文月份，如"一"、"十二"
     */
    fun monthToChinese(month: Int): String {
        return when (month) {
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            7 -> "七"
            8 -> "八"
            9 -> "九"
            10 -> "十"
            11 -> "十一"
            12 -> "十二"
            else -> ""
        }
    }

    /**
     * 将小时转换为中文（0-23）
     * @param hour 小时
     * @return 中文小时，如"零"、"九"、"十一"、"二十三"
     */
    fun hourToChinese(hour: Int): String {
        return when (hour) {
            0 -> "零"
            in 1..10 -> CHINESE_NUMBERS[hour]
            in 11..19 -> {
                val unit = hour % 10
                "十" + (if (unit != 0) CHINESE_NUMBERS[unit] else "")
            }
            in 20..23 -> {
                val unit = hour % 10
                "二十" + (if (unit != 0) CHINESE_NUMBERS[unit] else "")
            }
            else -> ""
        }
    }

    /**
     * 将分钟转换为中文（0-59）
     * @param minute 分钟
     * @return 中文分钟，如"零"、"零五"、"十"、"二十九"、"五十九"
     */
    fun minuteToChinese(minute: Int): String {
        // Minutes under ten are padded with 零, unlike hours; for example, minute 5 gives "零五"
        // while hour 5 gives "五".
        return when {
            minute == 0 -> "零"
            minute < 10 -> "零" + CHINESE_NUMBERS[minute]
            minute == 10 -> "十"
            minute < 20 -> "十" + CHINESE_NUMBERS[minute % 10]
            else -> {
                // Splits into tens and units; 37 gives "三十七", and 40 gives "四十" with no unit
                // digit.
                val tens = minute / 10
                val units = minute % 10
                if (units == 0) {
                    CHINESE_NUMBERS[tens] + "十"
                } else {
                    CHINESE_NUMBERS[tens] + "十" + CHINESE_NUMBERS[units]
                }
            }
        }
    }
}

/*
 * Calendar year header carrying article, word and image totals, and able to spell its year in
 * Chinese digits.
 */
package com.valrebex.suji.data.model

data class YearHeader(
    val year: Int,
    val articleCount: Int = 0,
    val wordCount: Int = 0,
    val imageCount: Int = 0
) : CalendarItem() {
    fun getYearName(): String {
        val chineseNumbers = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
        return buildString {
            // Each digit is mapped on its own, so 2024 gives 二零二四年.
            year.toString().forEach { char ->
                append(chineseNumbers[char.toString().toInt()])
            }
            append("年")
        }
    }
}

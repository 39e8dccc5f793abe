/*
 * Lists the diary date display styles, keyed by ids 1 to 6, each with a Chinese label.
 */
package com.valrebex.suji.data.model

/**
 * 日记显示样式模型
 */
enum class DisplayStyle(val id: Int, val displayName: String) {
    HORIZONTAL_CHINESE_DATE(1, "横向中文日期"),
    HORIZONTAL_ARABIC_DATE(2, "横向数字日期"),
    VERTICAL_SHORT_DATE(3, "纵向短日期"),
    VERTICAL_FULL_DATE(4, "纵向完整日期"),
    VERTICAL_SHORT_DATE_EXPANDED(5, "纵向短日期扩展"),
    VERTICAL_FULL_DATE_EXPANDED(6, "纵向完整日期扩展");

    companion object {
        fun fromId(id: Int): DisplayStyle {
            // Any id outside 1 to 6, including 0, yields HORIZONTAL_CHINESE_DATE.
            return values().find { it.id == id } ?: HORIZONTAL_CHINESE_DATE
        }
    }
}

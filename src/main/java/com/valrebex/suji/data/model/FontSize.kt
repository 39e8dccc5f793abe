/*
 * Five font size steps, each with an id and an offset from -2 to 2, with NORMAL at 0.
 */
package com.valrebex.suji.data.model

/**
 * 字体大小枚举
 */
enum class FontSize(val id: Int, val displayName: String, val offset: Int) {
    SMALL(1, "小", -2),
    MEDIUM_SMALL(2, "较小", -1),
    NORMAL(3, "正常", 0),
    MEDIUM_LARGE(4, "较大", 1),
    LARGE(5, "大", 2);

    companion object {
        fun fromId(id: Int): FontSize {
            // An unknown id, such as 9, gives NORMAL.
            return entries.find { it.id == id } ?: NORMAL
        }
    }
}

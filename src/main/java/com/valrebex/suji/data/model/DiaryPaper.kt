/*
 * Defines the selectable diary paper colors, each pairing a numeric id with a display-name string
 * resource and a color resource; fromId maps a stored id back to its entry.
 */
package com.valrebex.suji.data.model

import com.valrebex.suji.R

/**
 * 日记纸张颜色模型
 */
enum class DiaryPaper(
    val id: Int,
    val displayNameResId: Int,
    val colorResId: Int
) {
    WHITE(0, R.string.paper_white, R.color.paper_white),
    WHITE_LINEN(1, R.string.paper_white_linen, R.color.paper_beige), // white_linen 使用 paper_beige 颜色
    BEIGE(2, R.string.paper_beige, R.color.paper_light_yellow), // beige 使用 paper_light_yellow 颜色
    LIGHT_GRAY(3, R.string.paper_light_gray, R.color.paper_light_gray),
    LIGHT_BLUE(4, R.string.paper_light_blue, R.color.paper_light_blue),
    LIGHT_GREEN(5, R.string.paper_light_green, R.color.paper_light_green),
    LIGHT_PINK(6, R.string.paper_light_pink, R.color.paper_light_pink),
    KRAFT(7, R.string.paper_kraft, R.color.paper_kraft);

    companion object {
        fun fromId(id: Int): DiaryPaper {
            // Ids with no match, such as -1 or 8, fall back to WHITE instead of throwing.
            return values().find { it.id == id } ?: WHITE
        }
    }
}

/*
 * Pairs each share style with a numeric id and a display name, and maps a stored id back to its
 * style.
 */
package com.valrebex.suji.data.model

/**
 * 分享样式
 */
enum class ShareStyle(
    val styleId: Int,
    val styleName: String
) {
    STYLE_CLASSIC_HORIZONTAL(0, "经典横排"),
    STYLE_EDITOR(1, "编辑器"),
    STYLE_CALENDAR(2, "日历"),
    STYLE_SIMPLE_LINES(3, "简约双线"),
    STYLE_QUOTE(4, "引言");

    companion object {
        fun fromId(id: Int): ShareStyle {
            // An id that matches no style, such as 7, yields STYLE_EDITOR instead of throwing.
            return values().find { it.styleId == id } ?: STYLE_EDITOR
        }
    }
}

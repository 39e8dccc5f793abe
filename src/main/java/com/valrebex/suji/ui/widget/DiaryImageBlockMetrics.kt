/*
 * Holds image-span line metrics; lineHeight is derived as descent minus ascent.
 */
package com.valrebex.suji.ui.widget

data class DiaryImageBlockMetrics(
    val ascent: Int,
    val descent: Int,
    val drawTopOffset: Int,
    val finalLineHeight: Int
) {
    val lineHeight: Int
        get() = descent - ascent
}

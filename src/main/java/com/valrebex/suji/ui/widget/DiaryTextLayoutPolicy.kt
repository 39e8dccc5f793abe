/*
 * Holds a text height, a multiplier and extra pixels; the ascent defaults to the negative height.
 */
package com.valrebex.suji.ui.widget

data class DiaryTextLayoutPolicy(
    val baseTextHeightPx: Int,
    val multiplier: Float,
    val extraPx: Float,
    val baseTextAscentPx: Int = -baseTextHeightPx,
    val baseTextDescentPx: Int = 0
)

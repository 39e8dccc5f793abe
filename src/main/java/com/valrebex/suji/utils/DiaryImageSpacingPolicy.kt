/*
 * Gives a diary image an 8-unit gap on both sides, scaled and floored at zero, and trims newlines
 * from text that borders an image.
 */
package com.valrebex.suji.utils

object DiaryImageSpacingPolicy {
    private const val IMAGE_TEXT_GAP = 8f

    data class ImageSpacing(
        val before: Float,
        val after: Float
    )

    fun imageSpacing(unitScale: Float): ImageSpacing {
        val gap = IMAGE_TEXT_GAP * unitScale.coerceAtLeast(0f)
        return ImageSpacing(before = gap, after = gap)
    }

    fun normalizeBoundaryText(
        text: String,
        previousIsImage: Boolean,
        nextIsImage: Boolean
    ): String {
        var result = text
        if (previousIsImage) {
            // Up to two leading newlines are removed after an image and one trailing newline
            // before an image, so "\n\n\nabc\n" between two images becomes "\nabc".
            repeat(2) {
                if (result.startsWith('\n')) {
                    result = result.substring(1)
                }
            }
        }
        if (nextIsImage && result.endsWith('\n')) {
            result = result.dropLast(1)
        }
        return result
    }
}

package com.valrebex.suji.ui.widget

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * False only when the image is at the start, out of range, after a legacy spacer, or directly
 * below another image line (U+FFFC then newline).
 */
fun hasTextLineImmediatelyBeforeImage(
    text: CharSequence,
    imageStart: Int,
    previousLineIsLegacySpacer: Boolean = false
): Boolean {
    if (imageStart <= 0 || imageStart > text.length || previousLineIsLegacySpacer) return false
    return text[imageStart - 1] != '\n' || imageStart == 1 || text[imageStart - 2] != '\uFFFC'
}

fun calculateNativeLineSpacingExtra(
    rawLineHeight: Int,
    policy: DiaryTextLayoutPolicy
): Int {
    // Example: raw 40, multiplier 1.2, extra 2 gives 40 * 0.2 + 2 = 10.
    return androidLineSpacingRound(
        rawLineHeight * (policy.multiplier - 1f) + policy.extraPx
    )
}

fun calculateNativeLineHeight(
    rawLineHeight: Int,
    policy: DiaryTextLayoutPolicy
): Int {
    return rawLineHeight + calculateNativeLineSpacingExtra(rawLineHeight, policy)
}

fun calculateImageBlockMetrics(
    drawableHeight: Int,
    gapPx: Int,
    textLayoutPolicy: DiaryTextLayoutPolicy,
    hasTextLineBefore: Boolean = false,
    hasLegacySpacerAfter: Boolean = false
): DiaryImageBlockMetrics {
    if (drawableHeight <= 0) return DiaryImageBlockMetrics(0, 0, 0, 0)

    val gap = gapPx.coerceAtLeast(0)
    val topNativeSpacing = if (hasTextLineBefore) {
        calculateNativeLineSpacingExtra(
            textLayoutPolicy.baseTextHeightPx.coerceAtLeast(0),
            textLayoutPolicy
        )
    } else {
        0
    }
    val bottomNativeSpacing = if (hasLegacySpacerAfter) {
        // With raw height 0 this is the spacer line's own height, just rounded extraPx, which the
        // bottom gap then absorbs.
        calculateNativeLineHeight(0, textLayoutPolicy).coerceAtLeast(0)
    } else {
        0
    }
    // Native spacing above the image already counts toward the gap, so only the rest is added.
    val topSpacing = (gap - topNativeSpacing).coerceAtLeast(0)
    val usedHeight = drawableHeight + topSpacing
    // Example with multiplier 1 and extra 0: drawable 100 and gap 10 give top spacing 10 and raw
    // height 120.
    val maxRawLineHeight = (
        drawableHeight + gap * 2 - topNativeSpacing - bottomNativeSpacing
        ).coerceAtLeast(usedHeight)
    val minRawLineHeight = maxOf(
        usedHeight,
        textLayoutPolicy.baseTextHeightPx.coerceAtLeast(0)
    )
    val rawLineHeight = solveRawLineHeight(
        targetFinalLineHeight = maxRawLineHeight,
        minimumRawLineHeight = minRawLineHeight,
        policy = textLayoutPolicy
    )
    val descent = textLayoutPolicy.baseTextDescentPx
    // Ascent is descent minus the raw height, so the line box spans the solved height above the
    // descent.
    return DiaryImageBlockMetrics(
        descent - rawLineHeight,
        descent,
        topSpacing,
        calculateNativeLineHeight(rawLineHeight, textLayoutPolicy)
    )
}

// Searches raw heights around the estimate for the one whose native line height is closest to the target.
private fun solveRawLineHeight(
    targetFinalLineHeight: Int,
    minimumRawLineHeight: Int,
    policy: DiaryTextLayoutPolicy
): Int {
    val multiplier = policy.multiplier.takeIf { it.isFinite() && it > 0f } ?: 1f
    val approximate = ((targetFinalLineHeight - policy.extraPx) / multiplier).roundToInt()
    // The window is 8 either side of the estimate, kept at or above the minimum and zero; high
    // never falls below low.
    val low = maxOf(minimumRawLineHeight, maxOf(approximate - 8, 0))
    val high = maxOf(low, maxOf(minimumRawLineHeight, approximate + 8))
    return (low..high).minWithOrNull(
        compareBy<Int> { abs(calculateNativeLineHeight(it, policy) - targetFinalLineHeight) }
            .thenBy { abs(it - approximate) }
    ) ?: minimumRawLineHeight.coerceAtLeast(0)
}

fun findLegacyImageSpacerRanges(text: CharSequence): List<IntRange> {
    val ranges = mutableListOf<IntRange>()
    var index = 0
    while (index + 2 < text.length) {
        if (
            text[index] == '\uFFFC' &&
            text[index + 1] == '\n' &&
            text[index + 2] == '\n'
        ) {
            // Only the second newline is recorded, and the scan skips past all three characters so
            // matches never overlap.
            ranges += (index + 2) until (index + 3)
            index += 3
        } else {
            index++
        }
    }
    return ranges
}

fun needsImageParagraphSeparator(previousChar: Char?): Boolean {
    // Null means the start of the text, where no separator is needed.
    return previousChar != null && previousChar != '\n'
}

fun shouldRemoveLayoutOnlySeparator(
    hasImageBefore: Boolean,
    hasImageAfter: Boolean,
    hasSerializableNewlineBefore: Boolean,
    hasSerializableNewlineAfter: Boolean
): Boolean {
    // Kept only when it is the sole break between an image and its neighbour.
    return (!hasImageBefore && !hasImageAfter) ||
        (hasImageBefore && hasSerializableNewlineAfter) ||
        (hasImageAfter && hasSerializableNewlineBefore)
}

/**
 * Rounds half away from zero, so -2.5 gives -3, where roundToInt would give -2.
 */
fun androidLineSpacingRound(value: Float): Int {
    return if (value >= 0f) {
        (value + 0.5f).toInt()
    } else {
        -((-value + 0.5f).toInt())
    }
}

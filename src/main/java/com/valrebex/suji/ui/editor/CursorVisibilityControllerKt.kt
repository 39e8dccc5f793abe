@file:JvmName("CursorVisibilityControllerKt")

package com.valrebex.suji.ui.editor

/**
 * Returns the smallest scroll change that puts the cursor line inside the visible band, clamped to
 * 0..maxScrollY. Example: scrollY 100, height 800, no padding, overlap 200, gap 16 gives
 * visibleBottom 684; a cursor bottom of 700 yields 116.
 */
internal fun calculateCursorScrollTarget(
    cursorTopInContent: Int,
    cursorBottomInContent: Int,
    currentScrollY: Int,
    viewportHeight: Int,
    viewportPaddingTop: Int,
    viewportPaddingBottom: Int,
    obscuredBottomPx: Int,
    safetyGapPx: Int,
    maxScrollY: Int
): Int {
    val sanitizedSafetyGap = safetyGapPx.coerceAtLeast(0)
    val visibleTop = currentScrollY + viewportPaddingTop.coerceAtLeast(0) + sanitizedSafetyGap
    val visibleBottom = currentScrollY + viewportHeight.coerceAtLeast(0) -
        viewportPaddingBottom.coerceAtLeast(0) -
        obscuredBottomPx.coerceAtLeast(0) -
        sanitizedSafetyGap

    val adjustedScrollY = when {
        // Bottom is checked first, so a line taller than the band aligns by its bottom.
        cursorBottomInContent > visibleBottom -> {
            currentScrollY + (cursorBottomInContent - visibleBottom)
        }
        cursorTopInContent < visibleTop -> {
            currentScrollY - (visibleTop - cursorTopInContent)
        }
        else -> currentScrollY
    }

    return adjustedScrollY.coerceIn(0, maxScrollY.coerceAtLeast(0))
}

/**
 * Example: scroll 0..1000 and overlay 800..1100 give 200; disjoint ranges give 0.
 */
internal fun calculateBottomOverlap(
    scrollTop: Int,
    scrollBottom: Int,
    overlayTop: Int,
    overlayBottom: Int,
    overlayVisible: Boolean
): Int {
    if (!overlayVisible) return 0

    val intersectionHeight = minOf(scrollBottom, overlayBottom) - maxOf(scrollTop, overlayTop)
    return intersectionHeight.coerceAtLeast(0)
}

/**
 * Example: base 24, overlap 200, gap 16 give 216.
 */
internal fun calculateContentBottomPadding(
    basePaddingBottom: Int,
    obscuredBottomPx: Int,
    safetyGapPx: Int
): Int {
    return maxOf(
        basePaddingBottom.coerceAtLeast(0),
        obscuredBottomPx.coerceAtLeast(0) + safetyGapPx.coerceAtLeast(0)
    )
}

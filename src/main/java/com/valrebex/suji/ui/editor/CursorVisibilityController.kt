/*
 * Keeps the editor's cursor line on screen inside a ScrollView when an optional view overlaps the
 * bottom of the scroll view. Layout changes in the editor, scroll view or overlay, and attachment
 * of the scroll view, call schedule. schedule registers a one-shot pre-draw listener. That
 * listener runs ensureCursorVisible, which grows the content view's bottom padding to the overlap
 * plus a gap, then scrolls so the cursor line sits inside the unobscured band. dispose removes
 * every listener, cancels pending work and restores the padding captured at construction. The
 * top-level functions hold the pure arithmetic.
 */
package com.valrebex.suji.ui.editor

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.valrebex.suji.ui.widget.DiaryRichEditor

class CursorVisibilityController(
    private val scrollView: ScrollView,
    private val contentView: View,
    private val editor: DiaryRichEditor,
    private val obscuringView: View?,
    private val safetyGapPx: Int
) {
    /**
     * Captured once at construction; it is the floor for padding calculations and the value
     * dispose restores.
     */
    private val baseContentPaddingBottom = contentView.paddingBottom
    private var disposed = false
    /**
     * True while preDrawListener is registered, so repeated schedule calls before the next draw
     * collapse into one pass.
     */
    private var preDrawScheduled = false
    /**
     * Kept so removal targets the same observer the listener was added to, which can differ from
     * what scrollView.viewTreeObserver returns later.
     */
    private var registeredPreDrawObserver: ViewTreeObserver? = null

    /**
     * One shared instance lets removeCallbacks cancel an earlier post before reposting, so at most
     * one retry is pending.
     */
    private val scheduleRunnable = Runnable { schedule() }

    private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        schedule()
    }

    private val attachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            schedule()
        }

        // On detach, pending work is dropped; reattaching calls schedule again.
        override fun onViewDetachedFromWindow(v: View) {
            removePendingPreDraw()
            scrollView.removeCallbacks(scheduleRunnable)
        }
    }

    private val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // Unregisters first, so each schedule yields one pass and a schedule call made during
            // that pass can register afresh.
            removePendingPreDraw()
            ensureCursorVisible()
            // Returning true lets the frame draw.
            return true
        }
    }

    init {
        editor.addOnLayoutChangeListener(layoutChangeListener)
        scrollView.addOnLayoutChangeListener(layoutChangeListener)
        obscuringView?.addOnLayoutChangeListener(layoutChangeListener)
        scrollView.addOnAttachStateChangeListener(attachStateChangeListener)
    }

    fun schedule() {
        if (disposed || preDrawScheduled) return

        val observer = scrollView.viewTreeObserver
        // A dead observer or a detached view cannot deliver pre-draw, so the attempt is retried
        // later through a post.
        if (!observer.isAlive || !scrollView.isAttachedToWindow) {
            scrollView.removeCallbacks(scheduleRunnable)
            scrollView.post(scheduleRunnable)
            return
        }

        preDrawScheduled = true
        registeredPreDrawObserver = observer
        observer.addOnPreDrawListener(preDrawListener)
        // Requests a frame so the pre-draw callback fires even if nothing else invalidated the
        // view.
        scrollView.postInvalidateOnAnimation()
    }

    fun dispose() {
        if (disposed) return
        disposed = true

        editor.removeOnLayoutChangeListener(layoutChangeListener)
        scrollView.removeOnLayoutChangeListener(layoutChangeListener)
        obscuringView?.removeOnLayoutChangeListener(layoutChangeListener)
        scrollView.removeOnAttachStateChangeListener(attachStateChangeListener)
        scrollView.removeCallbacks(scheduleRunnable)
        removePendingPreDraw()

        // Padding is only reset when it differs, avoiding a needless relayout.
        if (contentView.paddingBottom != baseContentPaddingBottom) {
            contentView.setPadding(
                contentView.paddingLeft,
                contentView.paddingTop,
                contentView.paddingRight,
                baseContentPaddingBottom
            )
        }
    }

    private fun ensureCursorVisible() {
        if (disposed || !scrollView.isShown || scrollView.height <= 0) return

        // Without focus the overlap counts as 0, so padding falls back to its base value and no
        // scrolling follows.
        val requestedOverlap = if (editor.hasFocus()) measureBottomOverlap() else 0
        val requestedPaddingBottom = calculateContentBottomPadding(
            basePaddingBottom = baseContentPaddingBottom,
            obscuredBottomPx = requestedOverlap,
            safetyGapPx = safetyGapPx
        )

        // Changing padding triggers a relayout, so child height and maxScrollY are stale now; the
        // scroll step is deferred to a reposted schedule.
        if (contentView.paddingBottom != requestedPaddingBottom) {
            contentView.setPadding(
                contentView.paddingLeft,
                contentView.paddingTop,
                contentView.paddingRight,
                requestedPaddingBottom
            )
            scrollView.removeCallbacks(scheduleRunnable)
            scrollView.post(scheduleRunnable)
            return
        }

        if (!editor.hasFocus()) return

        val layout = editor.layout ?: return
        if (layout.lineCount <= 0) return

        // selectionStart can be -1 with no selection; clamping keeps the offset within 0 and the
        // text length.
        val cursor = editor.selectionStart.coerceIn(0, editor.text?.length ?: 0)
        val line = layout.getLineForOffset(cursor)

        // Covers the cursor's full line in editor coordinates, shifted by totalPaddingTop; the
        // next call converts it into scroll content coordinates.
        val cursorRect = Rect(
            0,
            editor.totalPaddingTop + layout.getLineTop(line),
            editor.width,
            editor.totalPaddingTop + layout.getLineBottom(line)
        )
        scrollView.offsetDescendantRectToMyCoords(editor, cursorRect)

        val child = scrollView.getChildAt(0) ?: return
        val viewportHeight = (
            scrollView.height - scrollView.paddingTop - scrollView.paddingBottom
            ).coerceAtLeast(0)

        // The content child scrolls only by the amount it exceeds the padded viewport; a shorter
        // child gives 0.
        val maxScrollY = (child.height - viewportHeight).coerceAtLeast(0)
        val targetScrollY = calculateCursorScrollTarget(
            cursorTopInContent = cursorRect.top,
            cursorBottomInContent = cursorRect.bottom,
            currentScrollY = scrollView.scrollY,
            viewportHeight = scrollView.height,
            viewportPaddingTop = scrollView.paddingTop,
            viewportPaddingBottom = scrollView.paddingBottom,
            obscuredBottomPx = requestedOverlap,
            safetyGapPx = safetyGapPx,
            maxScrollY = maxScrollY
        )

        if (targetScrollY != scrollView.scrollY) {
            scrollView.scrollTo(scrollView.scrollX, targetScrollY)
        }
    }

    /**
     * Returns 0 with no overlay, a hidden or zero-height overlay, or when either view has no
     * visible on-screen rect; global visible rects exclude clipped parts.
     */
    private fun measureBottomOverlap(): Int {
        val overlay = obscuringView ?: return 0
        if (!overlay.isShown || overlay.height <= 0) return 0

        val scrollViewRect = Rect()
        val overlayRect = Rect()
        if (!scrollView.getGlobalVisibleRect(scrollViewRect) || !overlay.getGlobalVisibleRect(overlayRect)) {
            return 0
        }

        return calculateBottomOverlap(
            scrollTop = scrollViewRect.top,
            scrollBottom = scrollViewRect.bottom,
            overlayTop = overlayRect.top,
            overlayBottom = overlayRect.bottom,
            overlayVisible = true
        )
    }

    private fun removePendingPreDraw() {
        // Removing from an observer that is no longer alive throws, so a dead one is just
        // forgotten.
        registeredPreDrawObserver?.takeIf { it.isAlive }?.removeOnPreDrawListener(preDrawListener)
        registeredPreDrawObserver = null
        preDrawScheduled = false
    }
}

/**
 * The visible band runs from scrollY+paddingTop+gap to scrollY+height-paddingBottom-obscured-gap.
 * With scrollY 100, height 1000, zero paddings, obscured 300 and gap 20, the band is 120..780. A
 * cursor bottom at 850 gives 170, and a top at 50 gives 30. The bottom is checked first, so a line
 * taller than the band is aligned by its bottom. The result is clamped to 0..maxScrollY, with a
 * negative max treated as 0.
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
 * Height of the overlap of two vertical ranges: scroll 0..1000 and overlay 700..1200 give
 * 1000-700=300, and disjoint ranges give a negative value clamped to 0.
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
 * With base 40, overlap 300 and gap 20 this gives 320; with no overlap it gives max(40, 20)=40, so
 * padding never drops below base.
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

/*
 * Draws an image as its own block line inside diary text, sizing the line through font metrics and
 * shifting the drawable down when it is drawn. metrics inspects the characters around the image's
 * position. It passes the result, together with the current gap and text layout policy, to
 * calculateImageBlockMetrics. getSize and draw each recompute it on every call.
 */
package com.valrebex.suji.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.style.ImageSpan

internal class DiaryImageBlockSpan(
    private val imageDrawable: Drawable,
    source: String,
    private val gapPxProvider: () -> Int,
    private val textLayoutPolicyProvider: (Paint) -> com.valrebex.suji.ui.widget.DiaryTextLayoutPolicy
) : ImageSpan(imageDrawable, source, ALIGN_BOTTOM) {

    private fun metrics(paint: Paint, text: CharSequence, start: Int): DiaryImageBlockMetrics {
        // True only when a LegacyImageSpacerSpan covers the character just before the image, from
        // start - 1 through start.
        val spacedSpacer = (text as? Spanned)?.let { spanned ->
            if (start <= 0) {
                false
            } else {
                spanned.getSpans(start - 1, start, LegacyImageSpacerSpan::class.java).any { spacer ->
                    spanned.getSpanStart(spacer) <= start - 1 &&
                        spanned.getSpanEnd(spacer) >= start
                }
            }
        } == true
        return calculateImageBlockMetrics(
            drawableHeight = imageDrawable.bounds.height(),
            gapPx = gapPxProvider(),
            textLayoutPolicy = textLayoutPolicyProvider(paint),
            hasTextLineBefore = hasTextLineImmediatelyBeforeImage(text, start, spacedSpacer),
            hasLegacySpacerAfter = start + 2 < text.length &&
                text[start + 1] == '\n' &&
                text[start + 2] == '\n'
        )
    }

    fun drawTopOffset(paint: Paint, text: CharSequence, start: Int): Int =
        metrics(paint, text, start).drawTopOffset

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // The width comes from ImageSpan; only the vertical metrics are replaced, so the line
        // takes the block's ascent and descent.
        val width = super.getSize(paint, text, start, end, fm)
        if (fm != null) {
            val metrics = metrics(paint, text, start)
            fm.ascent = metrics.ascent
            fm.descent = metrics.descent
            fm.top = metrics.ascent
            fm.bottom = metrics.descent
        }
        return width
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawTop = top + drawTopOffset(paint, text, start)
        // save and restore keep the translation from leaking into later drawing on the same
        // canvas.
        canvas.save()
        canvas.translate(x, drawTop.toFloat())
        imageDrawable.draw(canvas)
        canvas.restore()
    }
}

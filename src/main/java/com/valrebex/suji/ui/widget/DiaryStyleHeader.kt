/*
 * A FrameLayout that inflates one header layout per share style and fills whichever date TextViews
 * that layout contains from a parsed date string. It also sets a bottom margin for each style and
 * recolors its whole subtree. bind reinflates only when the style changes, then re-applies the
 * last colors stored by applyColors, so colors set before or after bind end up the same.
 * applyColors walks the children recursively: it sets fonts and a custom line-height span on text,
 * tints images, and paints plain views or gradient strokes with the decoration color.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LineHeightSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valrebex.suji.R
import com.valrebex.suji.data.model.ShareStyle
import com.valrebex.suji.utils.DiaryStyleDate
import com.valrebex.suji.utils.FontManager
import kotlin.math.roundToInt

class DiaryStyleHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * These hold the last colors passed to applyColors, which bind re-applies. Both default to
     * opaque black.
     */
    private var foreground = 0xFF000000.toInt()
    private var lineColor = 0xFF000000.toInt()
    private var style: ShareStyle? = null

    fun bind(style: ShareStyle, dateString: String) {
        // Reinflating only on a style change keeps the existing child views when just the date
        // changes.
        if (this.style != style) {
            removeAllViews()
            val layoutResource = when (style) {
                ShareStyle.STYLE_EDITOR -> R.layout.layout_diary_header_editor
                ShareStyle.STYLE_CLASSIC_HORIZONTAL -> R.layout.layout_diary_header_classic
                ShareStyle.STYLE_CALENDAR -> R.layout.layout_diary_header_calendar
                ShareStyle.STYLE_QUOTE -> R.layout.layout_diary_header_quote
                ShareStyle.STYLE_SIMPLE_LINES -> R.layout.layout_diary_header_simple
            }
            LayoutInflater.from(context).inflate(layoutResource, this, true)
            this.style = style
        }
        // parse may return null, in which case every field below binds as an empty string.
        val date = DiaryStyleDate.parse(dateString)
        val fullDate = when (style) {
            ShareStyle.STYLE_EDITOR -> date?.fullDate
            ShareStyle.STYLE_CALENDAR -> null
            ShareStyle.STYLE_QUOTE, ShareStyle.STYLE_SIMPLE_LINES ->
                date?.let { "${it.chineseYear}/${it.weekday}" }
            ShareStyle.STYLE_CLASSIC_HORIZONTAL -> date?.let { "${it.monthDay}/${it.weekday}" }
        }
        // Each layout contains only some of these ids, and bindText silently skips any id it
        // cannot find.
        bindText(R.id.tvDate, fullDate)
        bindText(R.id.tvDateNumber, date?.day?.toString())
        bindText(R.id.tvMonth, date?.chineseMonth)
        bindText(R.id.tvYear, date?.chineseYear)
        bindText(R.id.tvDateShort, date?.numericDate)
        bindText(R.id.tvWeekday, date?.weekday)
        bindText(R.id.tvDateLarge, date?.numericDate)
        bindText(R.id.tvDateLeft, date?.monthDay)
        (layoutParams as? MarginLayoutParams)?.let { params ->
            val bottomDp = when (style) {
                ShareStyle.STYLE_EDITOR -> 20f
                ShareStyle.STYLE_CALENDAR -> 27f
                ShareStyle.STYLE_QUOTE -> 20.5f
                ShareStyle.STYLE_SIMPLE_LINES -> 25.5f
                ShareStyle.STYLE_CLASSIC_HORIZONTAL -> 29f
            }
            // This rounds dp to whole pixels: for example, 27dp at density 2.0 gives 54 + 0.5,
            // which truncates to 54.
            params.bottomMargin = (bottomDp * resources.displayMetrics.density + 0.5f).toInt()
            layoutParams = params
        }
        // Re-applying the stored colors gives newly inflated or rebound text its font, span and
        // tint.
        applyColors(foreground, lineColor)
    }

    private fun bindText(viewId: Int, value: String?) {
        findViewById<TextView>(viewId)?.text = value.orEmpty()
    }

    fun applyColors(textColor: Int, decorationColor: Int) {
        foreground = textColor
        lineColor = decorationColor
        for (i in 0 until childCount) applyColorsVisit(textColor, decorationColor, getChildAt(i))
    }

    private fun applyColorsVisit(textColor: Int, decorationColor: Int, view: View) {
        if (view is TextView) {
            val fontType = when {
                style == ShareStyle.STYLE_EDITOR -> FontManager.HelperFontType.KANGXI
                style == ShareStyle.STYLE_SIMPLE_LINES ||
                    (style == ShareStyle.STYLE_QUOTE && view.id == R.id.tvDate) ->
                    FontManager.HelperFontType.GUTIFANGSONG
                else -> FontManager.HelperFontType.MINGCHAO
            }
            FontManager.applyHelperFont(context, view, fontType)
            view.includeFontPadding = false
            view.setLineSpacing(0f, 1.0f)
            // The SpannableString copy keeps existing spans, so any earlier DateLineHeight is
            // removed first to avoid stacking spans on repeated calls.
            if (view.text.isNotEmpty()) {
                val text = SpannableString(view.text)
                text.getSpans(0, text.length, DateLineHeight::class.java).forEach(text::removeSpan)
                text.setSpan(
                    DateLineHeight(view.paint),
                    0,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.text = text
            }
            view.setTextColor(textColor)
        } else if (view is ImageView) {
            view.setColorFilter(decorationColor)
        } else if (view is ViewGroup) {
            for (j in 0 until view.childCount) applyColorsVisit(textColor, decorationColor, view.getChildAt(j))
        } else if (view.background !is GradientDrawable) {
            view.setBackgroundColor(decorationColor)
        }
        (view.background?.mutate() as? GradientDrawable)?.let { drawable ->
            val strokeDp = if (style == ShareStyle.STYLE_CLASSIC_HORIZONTAL) 0.5f else 0.7f
            // For example, 0.5dp at density 1.0 truncates to 0 and is then raised to 1px, so a
            // stroke is always drawn.
            val strokeWidth = (strokeDp * resources.displayMetrics.density).toInt().coerceAtLeast(1)
            drawable.setStroke(strokeWidth, decorationColor)
        }
    }

    /**
     * Sizes each line from the glyph bounds of its own text and the text size, rather than from
     * the font's metrics.
     */
    private class DateLineHeight(private val paint: TextPaint) : LineHeightSpan {
        override fun chooseHeight(
            text: CharSequence,
            start: Int,
            end: Int,
            spanStartY: Int,
            lineTop: Int,
            fm: Paint.FontMetricsInt
        ) {
            val bounds = Rect()
            val line = text.subSequence(start, end).toString()
            paint.getTextBounds(line, 0, line.length, bounds)
            // With textSize 40, lineExtra is 5 and fontHeight is 40. If bounds.bottom is 8 and
            // bounds.top is -30, then descent is 8 and ascent is min(-32, -30), which is -32. The
            // line is therefore at least one text size tall, and it grows only for glyphs that
            // overshoot it.
            val lineExtra = (paint.textSize * 0.12f).roundToInt()
            val fontHeight = paint.textSize.roundToInt()
            val descent = maxOf(lineExtra, bounds.bottom)
            fm.ascent = minOf(descent - fontHeight, bounds.top)
            fm.top = fm.ascent
            fm.descent = descent
            fm.bottom = descent
        }
    }
}

/*
 * Draws a fixed-size month card with a background band, the month name, and a grid of day numbers.
 * Today is marked with a rounded fill, and days in diaryDays get a short underline. setData and
 * setMonth recompute the grid through calculateCalendar. Each onDraw rebuilds cellRects, which
 * onTouchEvent uses on ACTION_UP to fire the day listener for a tapped cell or the month listener
 * for any other spot. Day taps therefore resolve only after at least one draw.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager

import java.util.Calendar

class MonthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Indexed with month - 1 in onDraw, so month must stay in 1..12.
     */
    private val monthNames = context.resources.getStringArray(R.array.month_names)

    /**
     * All sizes are converted from dp once, at construction, using the display density.
     */
    private val viewWidth = dp2px(164f)
    private val viewHeight = dp2px(138f)
    private val bgHeight = dp2px(123f)
    private val bgOffsetY = dp2px(15f)
    private val paddingHorizontal = dp2px(12f)
    private val titlePaddingTop = dp2px(5f)
    private val titlePaddingStart = dp2px(3f)
    private val cellSize = dp2px(16f)
    private val cellSpacingH = dp2px(6f)
    private val cellSpacingV = dp2px(4f)
    private val diaryLineWidth = dp2px(8f)
    private val diaryLineHeight = dp2px(1f)
    private val selectedRadius = dp2px(8f)

    private val gridStartX = paddingHorizontal
    /**
     * The grid begins 23dp from the top, below the title line.
     */
    private val gridStartY = dp2px(23f)

    private val bgColor = ContextCompat.getColor(context, R.color.month_view_background)
    private val textColor = ContextCompat.getColor(context, R.color.calendar_text_primary)
    private val selectedBgColor = ContextCompat.getColor(context, R.color.calendar_selected)
    private val selectedTextColor = Color.WHITE
    private val diaryLineColor = ContextCompat.getColor(context, R.color.calendar_diary_line)

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        style = Paint.Style.FILL
    }

    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = sp2px(14f)
        textAlign = Paint.Align.LEFT
        typeface = getMonthTitleTypeface(context)
    }

    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = sp2px(10f)
        textAlign = Paint.Align.CENTER
        typeface = FontManager.getTypeface(context)
    }

    private val selectedBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = selectedBgColor
        style = Paint.Style.FILL
    }

    private val diaryLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = diaryLineColor
        style = Paint.Style.FILL
    }

    private var year: Int = 2019
    /**
     * One-based (1..12); calculateCalendar converts it to Calendar's zero-based month.
     */
    private var month: Int = 1
    private var daysInMonth: Int = 0
    /**
     * Count of blank cells before day 1. Since Calendar.SUNDAY is 1, a month starting on Sunday
     * gets 0, so the columns run Sunday first.
     */
    private var startOffset: Int = 0
    private var totalRows: Int = 0

    private var selectedDay: Int = -1
    private var diaryDays: Set<Int> = emptySet()
    /**
     * -1 when the shown month is not the current month, so no cell matches it.
     */
    private var todayDay: Int = -1

    /**
     * Each drawn cell's rectangle paired with its day number, used for hit-testing taps.
     */
    private val cellRects = mutableListOf<Pair<RectF, Int>>()

    private var onDayClickListener: ((Int) -> Unit)? = null
    private var onMonthClickListener: (() -> Unit)? = null

    init {
        // These match the fixed size onMeasure always reports.
        minimumWidth = viewWidth.toInt()
        minimumHeight = viewHeight.toInt()
    }


    /**
     * Re-reads both typefaces from FontManager so that a changed font setting shows up on the next
     * draw.
     */
    fun updateFont() {
        titlePaint.typeface = getMonthTitleTypeface(context)
        dayPaint.typeface = FontManager.getTypeface(context)
        invalidate()
    }

    /**
     * With the default font the title uses the MINGCHAO helper font; otherwise it uses the same
     * typeface as the days.
     */
    private fun getMonthTitleTypeface(context: Context): Typeface? {
        return if (FontManager.isDefaultFont(context)) {
            FontManager.getTypefaceByFileName(context, FontManager.HelperFontType.MINGCHAO.fileName)
        } else {
            FontManager.getTypeface(context)
        }
    }

    /**
     * Unlike setMonth, this also refreshes fonts and replaces the diary days.
     */
    fun setData(year: Int, month: Int, selectedDay: Int = -1, diaryDays: Set<Int> = emptySet()) {
        updateFont()
        this.year = year
        this.month = month
        this.selectedDay = selectedDay
        this.diaryDays = diaryDays
        calculateCalendar()
        updateTodayDay()
        invalidate()
    }

    private fun updateTodayDay() {
        val today = Calendar.getInstance()
        val todayYear = today.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so one is added to compare with the one-based month.
        val todayMonth = today.get(Calendar.MONTH) + 1
        val todayDate = today.get(Calendar.DAY_OF_MONTH)

        todayDay = if (year == todayYear && month == todayMonth) {
            todayDate
        } else {
            -1
        }
    }

    fun setMonth(year: Int, month: Int) {
        this.year = year
        this.month = month
        calculateCalendar()
        updateTodayDay()
        invalidate()
    }

    fun setSelectedDay(day: Int) {
        this.selectedDay = day
        invalidate()
    }

    fun setDiaryDays(days: Set<Int>) {
        this.diaryDays = days
        invalidate()
    }

    private fun calculateCalendar() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        // The day is set to 1 before any get, so the current date's day, such as 31, cannot roll a
        // shorter month forward.
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        startOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1
        // Rounds up to whole weeks. A 31-day month starting on Wednesday gives offset 3 and
        // (3+31+6)/7 = 5 rows; a 28-day month starting Sunday gives (0+28+6)/7 = 4.
        totalRows = (startOffset + daysInMonth + 6) / 7
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's measure specs and always reports 164x138dp.
        setMeasuredDimension(viewWidth.toInt(), viewHeight.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The fill runs from 15dp down to 138dp, which is the 123dp bgHeight, and leaves the top
        // strip clear.
        canvas.drawRect(0f, bgOffsetY, viewWidth, viewHeight, bgPaint)

        val titleY = titlePaddingTop + titlePaint.textSize
        canvas.drawText(
            monthNames[month - 1],
            paddingHorizontal + titlePaddingStart,
            titleY,
            titlePaint
        )

        // Cleared so that touch targets always match the latest draw.
        cellRects.clear()

        // Horizontal spacing that spreads the 7 columns across the available width
        val cellSpacingH = (viewWidth - paddingHorizontal * 2 - cellSize * 7) / 6

        for (row in 0 until totalRows) {
            for (col in 0 until 7) {
                val dayIndex = row * 7 + col
                // With startOffset 3, row 0 column 0 gives day -2 and is skipped, while column 3
                // gives day 1.
                val day = dayIndex - startOffset + 1

                // Blank leading and trailing cells get no rectangle, so taps there reach the month
                // listener.
                if (day < 1 || day > daysInMonth) continue

                val cellLeft = gridStartX + col * (cellSize + cellSpacingH)
                // Each row is 16 + 4 = 20dp below the previous one; with 5 rows the last cell ends
                // at 23 + 4*20 + 16 = 119dp.
                val cellTop = gridStartY + row * (cellSize + cellSpacingV)
                val cellRight = cellLeft + cellSize
                val cellBottom = cellTop + cellSize

                val isToday = day == todayDay
                val hasDiary = day in diaryDays

                val cellRect = RectF(cellLeft, cellTop, cellRight, cellBottom)
                cellRects.add(cellRect to day)

                if (isToday) {
                    canvas.drawRoundRect(
                        cellLeft, cellTop, cellRight, cellBottom,
                        selectedRadius, selectedRadius,
                        selectedBgPaint
                    )
                }

                // The paint is shared by all cells, so its color is reset for every day.
                dayPaint.color = if (isToday) selectedTextColor else textColor

                // Adding a third of the text size to the cell's middle puts the baseline so the
                // digits sit roughly centered vertically.
                val textY = cellTop + cellSize / 2 + dayPaint.textSize / 3
                canvas.drawText(day.toString(), cellLeft + cellSize / 2, textY, dayPaint)

                if (hasDiary) {
                    val lineLeft = cellLeft + (cellSize - diaryLineWidth) / 2
                    // The underline sits 1dp above the cell's bottom edge and is centered
                    // horizontally.
                    val lineTop = cellBottom - diaryLineHeight - dp2px(1f)
                    canvas.drawRect(
                        lineLeft, lineTop,
                        lineLeft + diaryLineWidth, lineTop + diaryLineHeight,
                        diaryLinePaint
                    )
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y

                // Cells do not overlap, so at most one rectangle matches a point.
                for ((rect, day) in cellRects) {
                    if (rect.contains(x, y)) {
                        onDayClickListener?.invoke(day)
                        return true
                    }
                }

                onMonthClickListener?.invoke()
                return true
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view, so ACTION_UP arrives.
        return true
    }

    fun setOnDayClickListener(listener: (Int) -> Unit) {
        onDayClickListener = listener
    }

    fun setOnMonthClickListener(listener: () -> Unit) {
        onMonthClickListener = listener
    }

    private fun dp2px(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    private fun sp2px(sp: Float): Float {
        // Multiplies by density just like dp2px, so text size does not follow the system font
        // scale setting.
        return sp * resources.displayMetrics.density
    }
}

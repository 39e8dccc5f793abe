// Stand-in for the contrarywind wheelview (com.contrarywind, not served by any registry here): a vertical picker
// wheel. It draws the visible items around the selected one (centre colour inside the divider band), scrolls and
// flings under touch, snaps to the nearest item and then reports it to the OnItemSelectedListener. Setting
// currentItem from code does not report.
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import kotlin.math.abs
import kotlin.math.roundToInt

open class WheelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    enum class DividerType { FILL, WRAP, CIRCLE }

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            position = 0f
            lastReported = 0
            requestLayout()
            invalidate()
        }

    /** Index of the selected item (wrapped into range for cyclic wheels). */
    var currentItem: Int
        get() = wrap((position / itemHeight).roundToInt())
        set(value) {
            scroller.forceFinished(true)
            val count = itemsCount
            position = if (count == 0) 0f else value.coerceIn(0, count - 1) * itemHeight
            lastReported = currentItem
            invalidate()
        }

    private var cyclic = true
    private var textColorOut = 0xFFA8A8A8.toInt()
    private var textColorCenter = 0xFF2A2A2A.toInt()
    private var dividerColor = 0xFFD5D5D5.toInt()
    private var dividerType = DividerType.FILL
    private var lineSpacingMultiplier = 1.6f
    private var visibleCount = 7
    private var listener: OnItemSelectedListener? = null

    private val outPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 1f; style = Paint.Style.STROKE }

    /** Scroll position in pixels: item i is centred when position == i * itemHeight. */
    private var position = 0f
    private var lastReported = -1
    private var flinging = false
    private var snapping = false
    private val scroller = OverScroller(context)
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            scroller.forceFinished(true)
            flinging = false
            snapping = false
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            position = clampPosition(position + dy)
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            val (min, max) = bounds()
            scroller.fling(0, position.roundToInt(), 0, -vy.toInt(), 0, 0, min, max)
            flinging = true
            startTicking()
            return true
        }
    })

    init {
        setTextSize(18f)
    }

    private val itemsCount: Int get() = adapter?.getItemsCount() ?: 0
    /** Row height: the text height (at least the text size) times the line spacing multiplier. */
    private val itemHeight: Float
        get() {
            val textHeight = centerPaint.fontMetrics.let { it.descent - it.ascent }.coerceAtLeast(centerPaint.textSize)
            return (textHeight * lineSpacingMultiplier).coerceAtLeast(1f)
        }

    fun setCyclic(cyclic: Boolean) { this.cyclic = cyclic; invalidate() }
    fun setTextColorOut(color: Int) { textColorOut = color; invalidate() }
    fun setTextColorCenter(color: Int) { textColorCenter = color; invalidate() }
    fun setDividerColor(color: Int) { dividerColor = color; invalidate() }
    fun setDividerType(type: DividerType) { dividerType = type; invalidate() }

    fun setLineSpacingMultiplier(multiplier: Float) {
        if (multiplier <= 0f) return
        keepItem {
            lineSpacingMultiplier = multiplier
            requestLayout()
        }
    }

    /** Text size in sp. */
    fun setTextSize(size: Float) {
        if (size <= 0f) return
        // The size is converted as sp, so it follows the user's font scale, whereas the
        // contrarywind wheel multiplies it by the display density alone.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        keepItem {
            outPaint.textSize = px
            centerPaint.textSize = px
            requestLayout()
        }
    }

    /** Number of rows shown; made odd so one row sits in the middle. */
    fun setItemsVisibleCount(count: Int) {
        visibleCount = (if (count % 2 == 0) count + 1 else count).coerceAtLeast(1)
        requestLayout()
    }

    fun setTypeface(typeface: Typeface?) {
        keepItem {
            outPaint.typeface = typeface
            centerPaint.typeface = typeface
            requestLayout()
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) { this.listener = listener }

    private inline fun keepItem(change: () -> Unit) {
        val item = currentItem
        change()
        position = if (itemsCount == 0) 0f else item * itemHeight
        invalidate()
    }

    private fun wrap(index: Int): Int {
        val count = itemsCount
        if (count == 0) return 0
        return if (cyclic) Math.floorMod(index, count) else index.coerceIn(0, count - 1)
    }

    private fun bounds(): Pair<Int, Int> =
        if (cyclic) Int.MIN_VALUE / 4 to Int.MAX_VALUE / 4
        else 0 to ((itemsCount - 1).coerceAtLeast(0) * itemHeight).roundToInt()

    private fun clampPosition(p: Float): Float {
        val (min, max) = bounds()
        return p.coerceIn(min.toFloat(), max.toFloat())
    }

    private fun textOf(index: Int): String = adapter?.getItem(index)?.toString() ?: ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widest = 0f
        for (i in 0 until itemsCount) widest = maxOf(widest, centerPaint.measureText(textOf(i)))
        val w = resolveSize(widest.toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val h = resolveSize((itemHeight * visibleCount).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    /**
     * Rows are drawn flat and evenly spaced at full size, unlike the contrarywind wheel, which
     * draws them on a curved, cylinder-like face that narrows the rows away from the centre.
     */
    override fun onDraw(canvas: Canvas) {
        val count = itemsCount
        val ih = itemHeight
        val cx = (paddingLeft + width - paddingRight) / 2f
        val cy = (paddingTop + height - paddingBottom) / 2f
        val half = visibleCount / 2
        val centre = (position / ih).roundToInt()
        outPaint.color = textColorOut
        centerPaint.color = textColorCenter
        val fm = centerPaint.fontMetrics
        val baselineShift = -(fm.ascent + fm.descent) / 2f
        if (count > 0) for (k in centre - half - 1..centre + half + 1) {
            if (!cyclic && (k < 0 || k >= count)) continue
            val dy = k * ih - position
            val inBand = abs(dy) < ih / 2f
            canvas.drawText(textOf(wrap(k)), cx, cy + dy + baselineShift, if (inBand) centerPaint else outPaint)
        }
        dividerPaint.color = dividerColor
        val top = cy - ih / 2f
        val bottom = cy + ih / 2f
        when (dividerType) {
            DividerType.FILL -> {
                canvas.drawLine(0f, top, width.toFloat(), top, dividerPaint)
                canvas.drawLine(0f, bottom, width.toFloat(), bottom, dividerPaint)
            }
            DividerType.WRAP -> {
                val hw = (if (count > 0) centerPaint.measureText(textOf(currentItem)) else 0f) / 2f + ih * 0.3f
                canvas.drawLine(cx - hw, top, cx + hw, top, dividerPaint)
                canvas.drawLine(cx - hw, bottom, cx + hw, bottom, dividerPaint)
            }
            DividerType.CIRCLE -> canvas.drawCircle(cx, cy, ih / 2f, dividerPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (itemsCount == 0) return super.onTouchEvent(event)
        val handled = gestures.onTouchEvent(event)
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) snap()
        if (action == MotionEvent.ACTION_UP && !handled) performClick()
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** Advances a fling or snap once per animation frame (independent of drawing). */
    private val ticker = object : Runnable {
        override fun run() {
            if (scroller.computeScrollOffset()) {
                position = clampPosition(scroller.currY.toFloat())
                invalidate()
                postOnAnimation(this)
            } else if (flinging) {
                flinging = false
                snap()
            } else if (snapping) {
                snapping = false
                settle()
            }
        }
    }

    private fun startTicking() {
        removeCallbacks(ticker)
        postOnAnimation(ticker)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(ticker)
        if (flinging || snapping) {
            scroller.forceFinished(true)
            flinging = false
            snapping = false
            settle()
        }
    }

    /** Scrolls to the nearest whole item; reports it once there. */
    private fun snap() {
        val target = ((position / itemHeight).roundToInt() * itemHeight).roundToInt()
        val from = position.roundToInt()
        if (from == target) {
            position = target.toFloat()
            settle()
            return
        }
        snapping = true
        scroller.startScroll(0, from, 0, target - from, 200)
        startTicking()
    }

    private fun settle() {
        if (itemsCount == 0) return
        val item = currentItem
        // Keep the position within one turn so cyclic wheels never drift far.
        position = item * itemHeight
        invalidate()
        if (item != lastReported) {
            lastReported = item
            // The listener is called at once, during this call, unlike the contrarywind wheel,
            // which posts the report to run after a short delay once the wheel stops.
            listener?.onItemSelected(item)
        }
    }
}

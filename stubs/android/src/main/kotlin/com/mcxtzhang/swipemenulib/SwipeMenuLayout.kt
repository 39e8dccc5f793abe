// Stand-in for SwipeDelMenuLayout (com.mcxtzhang.swipemenulib, not served by any registry here): a horizontal
// row whose first child fills the width and whose later children form a menu laid out off-screen to its right;
// a horizontal drag (or expand()/quickClose()) scrolls the menu into view.
package com.mcxtzhang.swipemenulib

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

open class SwipeMenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    var isSwipeEnable = true
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var downScroll = 0
    private var dragging = false

    val isMenuOpen: Boolean get() = menuWidth > 0 && scrollX >= menuWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        if (content == null || content.visibility == GONE) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
            return
        }
        val clp = content.layoutParams as MarginLayoutParams
        val hMargins = clp.leftMargin + clp.rightMargin
        val vMargins = clp.topMargin + clp.bottomMargin
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            content.measuredWidth + hMargins + paddingLeft + paddingRight
        else MeasureSpec.getSize(widthMeasureSpec)
        val innerWidth = (width - paddingLeft - paddingRight - hMargins).coerceAtLeast(0)
        content.measure(
            MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
            getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom + vMargins, clp.height),
        )
        val height = resolveSize(content.measuredHeight + vMargins + paddingTop + paddingBottom, heightMeasureSpec)
        val innerHeight = height - paddingTop - paddingBottom
        menuWidth = 0
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            if (menu.visibility == GONE) continue
            val lp = menu.layoutParams as MarginLayoutParams
            val hSpec = if (lp.height == LayoutParams.MATCH_PARENT)
                MeasureSpec.makeMeasureSpec((innerHeight - lp.topMargin - lp.bottomMargin).coerceAtLeast(0), MeasureSpec.EXACTLY)
            else getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY), lp.topMargin + lp.bottomMargin, lp.height)
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width), hSpec)
            menuWidth += menu.measuredWidth + lp.leftMargin + lp.rightMargin
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            x += lp.leftMargin
            val top = paddingTop + lp.topMargin
            child.layout(x, top, x + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + lp.rightMargin
        }
        if (scrollX > menuWidth) scrollTo(menuWidth, 0)
    }

    /** Shows the whole menu. */
    fun expand() = scrollTo(menuWidth, 0)

    /** Hides the menu at once. */
    fun quickClose() = scrollTo(0, 0)

    /**
     * In this stub it closes at once, like quickClose. The library's SwipeMenuLayout animates the
     * menu shut here.
     */
    fun smoothClose() = quickClose()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isSwipeEnable || menuWidth == 0) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x; downY = ev.y; downScroll = scrollX; dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isSwipeEnable || menuWidth == 0) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x; downY = ev.y; downScroll = scrollX
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = dragging || abs(ev.x - downX) > touchSlop
                if (dragging) scrollTo((downScroll - (ev.x - downX)).toInt().coerceIn(0, menuWidth), 0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // On release the stub settles by position alone: the menu opens if it is past half
                // of menuWidth and closes otherwise. The library also weighs the fling velocity
                // when it decides.
                if (dragging) scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
                else if (ev.actionMasked == MotionEvent.ACTION_UP) performClick()
                dragging = false
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams
    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)
    override fun generateLayoutParams(p: LayoutParams?): LayoutParams =
        if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)

}

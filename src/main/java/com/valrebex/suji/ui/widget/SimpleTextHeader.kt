/*
 * Supplies a pull-down refresh header that shows one centered line of text and changes it as the
 * refresh layout reports state changes. On each change, onStateChanged first reapplies the current
 * font, then shows the pull, release or refreshing text, and gives a haptic tick at the release
 * threshold. The texts can be replaced through chained setters. The other header callbacks do
 * nothing, except onFinish, which returns a fixed close delay.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

/**
 * 极简风格文字下拉刷新头
 * 只显示单行文字
 */
class SimpleTextHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    private val textView: TextView

    // 下拉触发文字（可自定义）
    private var pullText: String = context.getString(R.string.refresh_pull_to_previous_month)
    // 释放触发文字
    private var releaseText: String = context.getString(R.string.refresh_release_to_previous_month)
    // 加载中无文字
    private var refreshingText: String = ""

    init {
        gravity = Gravity.CENTER
        // Keeps the header at least 60dp tall, converted to pixels for the screen density by
        // dp2px.
        minimumHeight = dp2px(60f)

        textView = TextView(context).apply {
            setTextColor(context.getColor(R.color.home_text_secondary))
            textSize = 16f
            gravity = Gravity.CENTER
        }
        addView(textView)
        updateFont()
    }

    private fun updateFont() {
        textView.typeface = FontManager.getTypeface(context)
    }

    /**
     * Each setter returns this header through apply, so calls can be chained; the new text shows
     * at the next matching state change, not immediately.
     */
    fun setPullText(text: String) = apply { pullText = text }
    fun setReleaseText(text: String) = apply { releaseText = text }
    fun setRefreshingText(text: String) = apply { refreshingText = text }

    override fun getView(): View = this

    /**
     * Translate makes the header move down with the content instead of staying fixed behind it.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: com.scwang.smart.refresh.layout.constant.RefreshState,
        newState: com.scwang.smart.refresh.layout.constant.RefreshState
    ) {
        updateFont()
        // States not listed here leave the previous text in place.
        when (newState) {
            com.scwang.smart.refresh.layout.constant.RefreshState.PullDownToRefresh -> {
                textView.text = pullText
            }
            com.scwang.smart.refresh.layout.constant.RefreshState.ReleaseToRefresh -> {
                textView.text = releaseText
                // Runs only on the change into ReleaseToRefresh, so dragging back and forth across
                // the threshold ticks once per crossing.
                HapticUtils.performTick(context)
            }
            com.scwang.smart.refresh.layout.constant.RefreshState.Refreshing -> {
                // The default refreshing text is empty, so nothing shows while loading unless
                // setRefreshingText was called.
                textView.text = refreshingText
            }
            else -> {}
        }
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    /**
     * The returned value is the delay, in milliseconds, that the refresh layout waits before
     * closing the header after a refresh ends.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return FINISH_DELAY_MS
    }
    override fun isSupportHorizontalDrag(): Boolean = false
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false
    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}
    override fun setPrimaryColors(vararg colors: Int) {}

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; for example, 60dp at
     * density 2.625 gives 157.5 + 0.5, which truncates to 158.
     */
    private fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        private const val FINISH_DELAY_MS = 300
    }
}

/*
 * Provides a load-more footer for the SmartRefreshLayout library that shows one centered line of
 * text worded by the refresh state. The layout calls onStateChanged as the user pulls up, releases
 * and loads. Each call reapplies the FontManager typeface and then shows pullText, releaseText,
 * loadingText or noMoreText. setNoMoreData stores a flag that is read when a load finishes, so
 * afterwards the footer shows noMoreText instead of going back to pullText. The text setters
 * return the footer for chaining and only change what the next state change shows.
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
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

/**
 * ç»Ÿä¸€çš„æ–‡å­—æ ·å¼åº•éƒ¨æŒ‡ç¤ºå™¨
 * 
 * ç‰¹ç‚¹ï¼š
 * - ç»Ÿä¸€çš„æ–‡å­—æ ·å¼å’Œæç¤ºè¯­
 * - æ”¯æŒè‡ªå®šä¹‰æç¤ºæ–‡å­—
 * - æ”¯æŒè§¦è§‰åé¦ˆ
 * - æ”¯æŒä¸åŒçŠ¶æ€çš„æç¤ºè¯­
 */
class SimpleTextFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshFooter {
    
    /**
     * The only child view; every state message is written here.
     */
    private val textView: TextView
    
    // å¯é…ç½®çš„æç¤ºæ–‡å­—
    private var pullText: String = context.getString(R.string.refresh_pull_to_next_month)
    private var releaseText: String = context.getString(R.string.refresh_release_to_next_month)
    /**
     * Empty by default, so the loading state shows blank text unless setLoadingText is called.
     */
    private var loadingText: String = ""
    private var noMoreText: String = context.getString(R.string.refresh_no_more_month)
    private var hasNoMoreData: Boolean = false
    
    init {
        // åˆå§‹åŒ–è§†å›¾
        gravity = Gravity.CENTER
        // 60dp rounded to pixels: at density 2.75, 165 + 0.5 truncates to 165px.
        minimumHeight = dp2px(60f)

        textView = TextView(context).apply {
            setTextColor(context.getColor(R.color.home_text_secondary))
            textSize = 16f
            gravity = Gravity.CENTER
        }
        addView(textView)
        
        // åˆå§‹åŒ–å­—ä½“
        updateFont()
    }
    
    /**
     * æ›´æ–°å­—ä½“æ ·å¼
     */
    private fun updateFont() {
        // Reading the typeface on every call picks up a font that changed since the last state
        // change.
        FontManager.getTypeface(context).let { typeface ->
            textView.typeface = typeface
        }
    }
    
    /**
     * è®¾ç½®ä¸‹æ‹‰è¿‡ç¨‹ä¸­çš„æç¤ºæ–‡å­—
     */
    fun setPullText(text: String): SimpleTextFooter {
        pullText = text
        return this
    }
    
    /**
     * è®¾ç½®é‡Šæ”¾åæ‰“å¼€çš„æç¤ºæ–‡å­—
     */
    fun setReleaseText(text: String): SimpleTextFooter {
        releaseText = text
        return this
    }
    
    /**
     * è®¾ç½®åŠ è½½ä¸­çš„æç¤ºæ–‡å­—
     */
    fun setLoadingText(text: String): SimpleTextFooter {
        loadingText = text
        return this
    }
    
    /**
     * è®¾ç½®æ²¡æœ‰æ›´å¤šæ•°æ®æ—¶çš„æç¤ºæ–‡å­—
     */
    fun setNoMoreText(text: String): SimpleTextFooter {
        noMoreText = text
        return this
    }
    
    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        updateFont() // æ¯æ¬¡çŠ¶æ€å˜åŒ–æ—¶æ›´æ–°å­—ä½“
        
        when (newState) {
            RefreshState.PullUpToLoad -> {
                // åˆšå¼€å§‹ä¸Šæ‹‰
                textView.setText(pullText)
            }
            RefreshState.ReleaseToLoad -> {
                // ä¸Šæ‹‰è¶…è¿‡é˜ˆå€¼ï¼Œé‡Šæ”¾åå°†è§¦å‘åŠ è½½
                textView.setText(releaseText)
                // The tick fires each time the state enters ReleaseToLoad, that is, when the pull
                // crosses the load threshold.
                HapticUtils.performTick(context)
            }
            RefreshState.Loading -> {
                // æ­£åœ¨åŠ è½½
                textView.setText(loadingText)
            }
            // After a load finishes, the text reverts to pullText unless the no-more-data flag is
            // set.
            RefreshState.LoadFinish -> {
                // åŠ è½½å®Œæˆ
                textView.setText(if (hasNoMoreData) noMoreText else pullText)
            }
            else -> {}
        }
    }
    
    override fun getView(): View = this
    
    /**
     * Translate makes the footer move along with the content instead of stretching.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate
    
    /**
     * Clearing the flag leaves the current text in place. Returning true reports that this footer
     * handles the no-more-data state itself.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        hasNoMoreData = noMoreData
        if (noMoreData) {
            textView.setText(noMoreText)
        }
        return true
    }
    
    override fun setPrimaryColors(vararg colors: Int) {
    }
    
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }
    
    @Suppress("MemberVisibilityCanBePrivate")
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }
    
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }
    
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }
    
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The value returned to the layout, which treats it as a delay in milliseconds after
        // finishing.
        return FINISH_DELAY_MS
    }
    
    override fun isSupportHorizontalDrag(): Boolean = false
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false
    
    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }
    
    private fun dp2px(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }
    
    companion object {
        private const val FINISH_DELAY_MS = 300
    }
}

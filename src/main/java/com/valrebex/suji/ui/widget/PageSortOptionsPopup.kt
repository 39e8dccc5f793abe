/*
 * Builds and shows a popup list of tappable text options. The first N options go in a fixed top
 * block and the rest go in a scrollable block below it. Callers chain the setters to store options
 * and styling, then call showAsDropDown or showAtLocation. Both inflate a fresh view through
 * createContentView and size the PopupWindow from getPopupWidth and getPopupHeight. Tapping an
 * option runs its callback and then dismiss, which clears both window fields so the next show
 * rebuilds everything. Setters only change stored fields, so a change shows up only on the next
 * show call.
 */
package com.valrebex.suji.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager

/**
 * é¡µé¢æ’åºé€‰é¡¹å¼¹çª—
 * ç”¨äºæ˜¾ç¤ºæ’åºé€‰é¡¹ï¼Œæ”¯æŒå›ºå®šåŒºåŸŸå’Œå¯æ»šåŠ¨åŒºåŸŸ
 * åŒºåˆ†æ˜¾ç¤ºæ–¹æ³•ï¼šå›ºå®šåŒºåŸŸ + å¯æ»šåŠ¨åŒºåŸŸ
 */
class PageSortOptionsPopup(private val context: Context) {
    
    /**
     * Non-null from a show call until dismiss; both show methods check it and refuse to open a
     * second window while one is showing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Kept so that scrollToSelectedItem can find the scroll view after layout; dismiss resets it
     * to null.
     */
    private var contentView: View? = null
    
    /**
     * One row. A null textColor falls back to the popup-wide textColor, and onClick runs before
     * the popup dismisses itself.
     */
    data class OptionItem(
        val text: String,
        val textColor: Int? = null,
        val onClick: () -> Unit
    )
    
    private var options: List<OptionItem> = emptyList()
    /**
     * Counts above options.size are clamped when the view is built, so a count of 10 with 4
     * options puts all 4 in the fixed block.
     */
    private var fixedHeaderCount: Int = 0  // å›ºå®šåŒºåŸŸçš„é€‰é¡¹æ•°é‡ï¼ˆå‰ N é¡¹ï¼‰
    /**
     * -1 means no selection; any negative value makes showAsDropDown skip scrolling.
     */
    private var selectedIndex: Int = -1
    
    // é…ç½®å‚æ•°
    private var popupWidthDp: Int = 40
    private var popupMaxHeightDp: Int = 256
    private var itemHeightDp: Int = 43
    private var textColor: Int = Color.parseColor("#CF001A")
    private var textSizeSp: Float = 18f
    /**
     * 0 counts as unset and is replaced by the settings_divider color resource, so a color int of
     * 0 cannot be chosen here.
     */
    private var dividerColor: Int = 0
    
    /**
     * è®¾ç½®é€‰é¡¹åˆ—è¡¨
     */
    fun setOptions(options: List<OptionItem>): PageSortOptionsPopup {
        this.options = options
        return this
    }
    
    /**
     * è®¾ç½®å›ºå®šåŒºåŸŸçš„é€‰é¡¹æ•°é‡ï¼ˆä»ç¬¬ä¸€é¡¹å¼€å§‹ç®—ï¼‰
     * @param count å›ºå®šåŒºåŸŸçš„é€‰é¡¹æ•°é‡ï¼Œå‰ count é¡¹ä¼šæ”¾åœ¨å›ºå®šåŒºåŸŸï¼Œå…¶ä½™æ”¾åœ¨å¯æ»šåŠ¨åŒºåŸŸ
     */
    fun setFixedHeaderCount(count: Int): PageSortOptionsPopup {
        // Negative counts become 0, which places every option in the scrollable block.
        this.fixedHeaderCount = count.coerceAtLeast(0)
        return this
    }
    
    /**
     * è®¾ç½®å½“å‰é€‰ä¸­çš„ç´¢å¼•
     */
    fun setSelectedIndex(index: Int): PageSortOptionsPopup {
        this.selectedIndex = index
        return this
    }
    
    /**
     * è®¾ç½®å¼¹çª—å®½åº¦ï¼ˆdpï¼‰
     */
    fun setPopupWidthDp(widthDp: Int): PageSortOptionsPopup {
        this.popupWidthDp = widthDp
        return this
    }
    
    /**
     * è®¾ç½®å¼¹çª—æœ€å¤§é«˜åº¦ï¼ˆdpï¼‰
     */
    fun setPopupMaxHeightDp(maxHeightDp: Int): PageSortOptionsPopup {
        this.popupMaxHeightDp = maxHeightDp
        return this
    }
    
    /**
     * è®¾ç½®å•é¡¹é«˜åº¦ï¼ˆdpï¼‰
     */
    fun setItemHeightDp(heightDp: Int): PageSortOptionsPopup {
        this.itemHeightDp = heightDp
        return this
    }
    
    /**
     * è®¾ç½®æ–‡å­—é¢œè‰²
     */
    fun setTextColor(textColor: Int): PageSortOptionsPopup {
        this.textColor = textColor
        return this
    }
    
    /**
     * è®¾ç½®æ–‡å­—å¤§å°ï¼ˆspï¼‰
     */
    fun setTextSizeSp(sizeSp: Float): PageSortOptionsPopup {
        this.textSizeSp = sizeSp
        return this
    }
    
    /**
     * è®¾ç½®åˆ†å‰²çº¿é¢œè‰²
     */
    fun setDividerColor(dividerColor: Int): PageSortOptionsPopup {
        this.dividerColor = dividerColor
        return this
    }
    
    /**
     * åˆ›å»ºå¼¹çª—å†…å®¹è§†å›¾
     */
    @SuppressLint("InflateParams")
    private fun createContentView(): View {
        // A new view is inflated on every show, and the PopupWindow supplies its width and height.
        val view = LayoutInflater.from(context).inflate(R.layout.popup_page_sort_options, null)
        val fixedContainer = view.findViewById<LinearLayout>(R.id.fixedHeaderContainer)
        val scrollView = view.findViewById<NestedScrollView>(R.id.scrollView)
        val optionsContainer = view.findViewById<LinearLayout>(R.id.optionsContainer)
        
        // Removes any children the layout already holds, so only the generated rows and dividers
        // appear.
        fixedContainer.removeAllViews()
        optionsContainer.removeAllViews()
        
        val density = context.resources.displayMetrics.density
        // Pixel sizes truncate. Example: 43dp at density 2.75 gives 118px, and the 1dp divider
        // gives 2px.
        val itemHeightPx = (itemHeightDp * density).toInt()
        val dividerHeightPx = (1 * density).toInt()
        val maxHeightPx = (popupMaxHeightDp * density).toInt()
        
        val dividerColorValue = if (dividerColor != 0) dividerColor 
            else ContextCompat.getColor(context, R.color.settings_divider)
        
        // åˆ†æˆå›ºå®šåŒºåŸŸå’Œå¯æ»šåŠ¨åŒºåŸŸ
        val actualFixedCount = if (fixedHeaderCount > 0) fixedHeaderCount.coerceAtMost(options.size) else 0
        // Example: 6 options with fixedHeaderCount 2 give 2 fixed and 4 scrollable options; with a
        // count of 0, all 6 are scrollable.
        val fixedOptions = if (actualFixedCount > 0) options.take(actualFixedCount) else emptyList()
        val scrollableOptions = if (actualFixedCount > 0) options.drop(actualFixedCount) else options
        
        // æ·»åŠ å›ºå®šåŒºåŸŸçš„é€‰é¡¹
        if (fixedOptions.isNotEmpty()) {
            fixedContainer.visibility = View.VISIBLE
            // A divider follows every fixed row, including the last one, which separates the fixed
            // block from the first scrollable row.
            fixedOptions.forEach { option ->
                fixedContainer.addView(createOptionTextView(option, itemHeightPx))
                // åªæœ‰åœ¨è¿˜æœ‰å¯æ»šåŠ¨é€‰é¡¹æ—¶æ‰æ·»åŠ åˆ†å‰²çº¿
                if (scrollableOptions.isNotEmpty()) {
                    fixedContainer.addView(createDivider(dividerHeightPx, dividerColorValue))
                }
            }
        } else {
            fixedContainer.visibility = View.GONE
        }
        
        // è®¡ç®—å¯æ»šåŠ¨åŒºåŸŸçš„é«˜åº¦
        val scrollableItemsCount = scrollableOptions.size
        val scrollableDividersCount = if (scrollableOptions.isNotEmpty()) scrollableOptions.size - 1 else 0
        // n items have n-1 dividers between them. Example: 4 items of 118px and 3 dividers of 2px
        // give 478px.
        val scrollableContentHeight = scrollableItemsCount * itemHeightPx + scrollableDividersCount * dividerHeightPx
        
        // è®¡ç®—å›ºå®šåŒºåŸŸçš„å®é™…é«˜åº¦
        val fixedAreaHeight = if (fixedOptions.isNotEmpty()) {
            // Example: 2 fixed items with scrollable items present give 2*118 + 2*2 = 240px.
            fixedOptions.size * itemHeightPx + (if (scrollableOptions.isNotEmpty()) fixedOptions.size else 0) * dividerHeightPx  // fixed items, each followed by its divider when scrollable items exist
        } else 0
        
        // Height left under the cap for the scroll view. Example: 256dp at density 2.75 is 704px,
        // and 704 - 240 leaves 464px. The result is zero or negative when the fixed block alone
        // reaches the cap.
        val availableHeight = maxHeightPx - fixedAreaHeight
        
        // è®¾ç½® ScrollView çš„é«˜åº¦
        if (scrollableContentHeight > availableHeight) {
            // The height is capped only when the content overflows. In the example, 478 > 464, so
            // the scroll view becomes 464px; otherwise it keeps the height set in the layout XML.
            val params = scrollView.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.height = availableHeight
            scrollView.layoutParams = params
        }
        
        // æ·»åŠ å¯æ»šåŠ¨åŒºåŸŸçš„é€‰é¡¹
        scrollableOptions.forEachIndexed { index, option ->
            optionsContainer.addView(createOptionTextView(option, itemHeightPx))
            // åˆ†å‰²çº¿ï¼šæœ€åä¸€é¡¹ä¸æ·»åŠ 
            if (index < scrollableOptions.size - 1) {
                optionsContainer.addView(createDivider(dividerHeightPx, dividerColorValue))
            }
        }
        
        return view
    }
    
    /**
     * åˆ›å»ºé€‰é¡¹æ–‡æœ¬è§†å›¾
     */
    private fun createOptionTextView(
        option: OptionItem,
        itemHeightPx: Int
    ): TextView {
        return TextView(context).apply {
            text = option.text
            // A per-option color wins over the popup default; the qualified this reads the popup's
            // field rather than anything on the TextView.
            setTextColor(option.textColor ?: this@PageSortOptionsPopup.textColor)
            // The single-argument setTextSize takes sp, which matches textSizeSp.
            setTextSize(textSizeSp)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                itemHeightPx
            )
            // The callback runs first and dismiss second, so the popup is still showing while the
            // callback runs.
            setOnClickListener {
                option.onClick.invoke()
                dismiss()
            }

            // Applies the app font first; the default-font branch below then replaces the typeface
            // with the MINGCHAO helper font.
            FontManager.applyFontToView(context, this)
            // With the default font, use the MINGCHAO helper font instead
            if (FontManager.isDefaultFont(context)) {
                typeface = FontManager.getTypefaceByFileName(context, FontManager.HelperFontType.MINGCHAO.fileName)
                includeFontPadding = true
                // Sets zero extra line spacing and a multiplier of 1.
                setLineSpacing(0f, 1f)
            }
        }
    }
    
    /**
     * åˆ›å»ºåˆ†å‰²çº¿
     */
    private fun createDivider(heightPx: Int, color: Int): View {
        return View(context).apply {
            setBackgroundColor(color)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                heightPx
            )
        }
    }
    
    /**
     * è®¡ç®—å¼¹çª—å®½åº¦ï¼ˆåƒç´ ï¼‰
     */
    private fun getPopupWidth(): Int {
        // Truncates to whole pixels: 40dp at density 2.75 gives 110px.
        return (popupWidthDp * context.resources.displayMetrics.density).toInt()
    }
    
    /**
     * è®¡ç®—å¼¹çª—é«˜åº¦ï¼ˆåƒç´ ï¼‰
     */
    private fun getPopupHeight(): Int {
        val density = context.resources.displayMetrics.density
        val dividerCount = if (options.isNotEmpty()) options.size - 1 else 0
        // Counts options.size-1 dividers of 1dp each and scales the dp total once. Example: 6
        // options of 43dp give (258+5)*2.75 = 723px, and the 256dp cap of 704px wins.
        val totalHeight = ((options.size * itemHeightDp + dividerCount) * density).toInt()
        val maxHeightPx = (popupMaxHeightDp * density).toInt()
        return minOf(totalHeight, maxHeightPx)
    }
    
    /**
     * æ˜¾ç¤ºå¼¹çª—
     */
    fun showAsDropDown(anchor: View, xOffset: Int = 0, yOffset: Int = 0) {
        // Calls made while the popup is showing are ignored, so setters used in the meantime take
        // effect only on the next show.
        if (popupWindow?.isShowing == true) return
        
        contentView = createContentView()
        val window = PopupWindow(
            contentView,
            getPopupWidth(),
            getPopupHeight(),
            true
        ).apply {
            // A null background leaves all drawing to the inflated layout.
            setBackgroundDrawable(null)
            isOutsideTouchable = true
            isFocusable = true
        }
        
        window.showAsDropDown(anchor, xOffset, yOffset)
        
        // The scroll is posted inside scrollToSelectedItem because the scroll view has no height
        // until layout has run.
        if (selectedIndex >= 0) {
            scrollToSelectedItem()
        }
        // Stored after showing; isShowing and the guard above both read this field.
        popupWindow = window
    }
    
    /**
     * æ»šåŠ¨åˆ°é€‰ä¸­é¡¹
     */
    private fun scrollToSelectedItem() {
        // Posted so it runs after layout, when scrollView.height is known.
        contentView?.post {
            val scrollView = contentView?.findViewById<NestedScrollView>(R.id.scrollView)
            val container = contentView?.findViewById<LinearLayout>(R.id.optionsContainer)
            
            // Skips scrolling when selectedIndex is outside the container's child range.
            if (scrollView != null && container != null && selectedIndex >= 0 && selectedIndex < container.childCount) {
                val density = context.resources.displayMetrics.density
                val itemHeightPx = (itemHeightDp * density).toInt()
                val dividerHeightPx = (1 * density).toInt()
                
                // æ»šåŠ¨åˆ°é€‰ä¸­é¡¹ä½ç½®
                val scrollY = selectedIndex * (itemHeightPx + dividerHeightPx)
                // Subtracts half the free space to center the row. Example: index 3 with 118px
                // rows and 2px dividers is at offset 360, so with a 464px scroll view the result
                // is 360 - (464-118)/2 = 187.
                val centerY = scrollY - (scrollView.height - itemHeightPx) / 2
                // Rows near the top would give a negative offset, so the value is clamped to 0.
                val finalScrollY = centerY.coerceAtLeast(0)
                
                scrollView.smoothScrollTo(0, finalScrollY)
            }
        }
    }
    
    /**
     * åœ¨æŒ‡å®šä½ç½®æ˜¾ç¤ºå¼¹çª—
     */
    fun showAtLocation(parent: View, gravity: Int = Gravity.NO_GRAVITY, x: Int = 0, y: Int = 0) {
        // Builds the popup the same way as showAsDropDown but does not scroll to the selected
        // item.
        if (popupWindow?.isShowing == true) return
        
        contentView = createContentView()
        val window = PopupWindow(
            contentView,
            getPopupWidth(),
            getPopupHeight(),
            true
        ).apply {
            setBackgroundDrawable(null)
            isOutsideTouchable = true
            isFocusable = true
        }
        
        window.showAtLocation(parent, gravity, x, y)
        popupWindow = window
    }
    
    /**
     * å…³é—­å¼¹çª—
     */
    fun dismiss() {
        // Does nothing when no window exists. Clearing both fields makes the next show build a new
        // view.
        popupWindow?.dismiss()
        popupWindow = null
        contentView = null
    }
    
    /**
     * æ£€æŸ¥å¼¹çª—æ˜¯å¦æ˜¾ç¤º
     */
    fun isShowing(): Boolean = popupWindow?.isShowing == true
}

/*
 * A settings screen for choosing a diary style from cards laid out two per row, built in code from
 * DiaryDetailStylePreferences.styles. The cards map ties each style to its card binding for later
 * updates. Tapping a card either opens SubscriptionActivity when canUse is false, or saves the
 * style and refreshes. updateSelection marks the card matching getAvailable. It runs after the
 * build, after each choice, and on every onResume, so returning from the subscription screen shows
 * the current state.
 */
package com.valrebex.suji.ui.settings

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valrebex.suji.R
import com.valrebex.suji.data.model.ShareStyle
import com.valrebex.suji.databinding.ActivityDiaryDetailStyleBinding
import com.valrebex.suji.databinding.ItemDiaryDetailStyleBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.utils.DiaryDetailStylePreferences
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import kotlin.math.roundToInt

class DiaryDetailStyleActivity : BaseActivity<ActivityDiaryDetailStyleBinding>() {

    /**
     * Filled once in initView. If a style were listed twice, the later card would replace the
     * earlier one here.
     */
    private val cards = mutableMapOf<ShareStyle, ItemDiaryDetailStyleBinding>()

    override fun createBinding() = ActivityDiaryDetailStyleBinding.inflate(layoutInflater)

    override fun isLightStatusBar(): Boolean {
        // Dark status bar icons are used unless night mode is on.
        return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) !=
            Configuration.UI_MODE_NIGHT_YES
    }

    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 顶部由头部区域接管；底部用背景色和渐变接住系统导航区域。
            view.setPadding(0, 0, 0, systemBars.bottom)
            // The title sits at least 50dp from the top, or 6dp below the status bar when that is
            // lower. At density 3, a 72px inset gives max(150, 90) = 150, and a 150px inset gives
            // 168.
            val titleParams = binding.tvTitle.layoutParams as ConstraintLayout.LayoutParams
            titleParams.topMargin = maxOf(dp(50), systemBars.top + dp(6))
            // Reassigning the params requests a layout, so the new margin is applied.
            binding.tvTitle.layoutParams = titleParams
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        val pageBackgroundColor = ContextCompat.getColor(this, R.color.settings_background)
        // Clearing the alpha byte keeps the page's RGB. The fade therefore goes from a transparent
        // copy of the page color to the solid color, not through grey. With three evenly spaced
        // stops, the top third fades and the rest is opaque.
        binding.bottomFade.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                pageBackgroundColor and 0x00FFFFFF,
                pageBackgroundColor,
                pageBackgroundColor
            )
        )

        // Five styles, for example, give rows of 2, 2 and 1.
        DiaryDetailStylePreferences.styles.chunked(2).forEach { rowStyles ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = dp(12)
                }
            }
            rowStyles.forEachIndexed { index, style ->
                val item = ItemDiaryDetailStyleBinding.inflate(layoutInflater, row, false)
                // Zero width with weight 1 splits the row equally. The first card's 11dp end
                // margin forms the gutter.
                item.root.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                ).apply {
                    if (index == 0) marginEnd = dp(11)
                }
                // This when has no else branch, so adding a ShareStyle value breaks compilation
                // until a preview image is mapped here.
                item.ivPreview.setImageResource(
                    when (style) {
                        ShareStyle.STYLE_EDITOR -> R.drawable.preview_editor
                        ShareStyle.STYLE_QUOTE -> R.drawable.preview_quote
                        ShareStyle.STYLE_CALENDAR -> R.drawable.preview_calendar
                        ShareStyle.STYLE_CLASSIC_HORIZONTAL -> R.drawable.preview_classic
                        ShareStyle.STYLE_SIMPLE_LINES -> R.drawable.preview_simple
                    }
                )
                item.tvStyleLabel.text = style.styleName
                item.root.setOnClickListener {
                    HapticUtils.performClick(this)
                    // A locked style leaves the saved choice unchanged.
                    if (!DiaryDetailStylePreferences.canUse(this, style)) {
                        startActivity(Intent(this, SubscriptionActivity::class.java))
                    } else {
                        DiaryDetailStylePreferences.set(this, style)
                        updateSelection()
                    }
                }
                cards[style] = item
                row.addView(item.root)
            }
            // A lone last card gets an empty weighted spacer, so it keeps half the width instead
            // of stretching across the row.
            if (rowStyles.size == 1) {
                row.addView(
                    View(this),
                    LinearLayout.LayoutParams(0, 0, 1f)
                )
            }
            binding.styleRows.addView(row)
        }

        binding.btnBack.setOnClickListener {
            HapticUtils.performClick(this)
            finish()
        }
        updateSelection()
    }

    override fun onResume() {
        super.onResume()
        // The helper font is reapplied to every card's current tag each time the screen resumes.
        cards.values.forEach {
            FontManager.applyHelperFont(this, it.tvCurrent, FontManager.HelperFontType.MINGCHAO)
        }
        updateSelection()
    }

    override fun initData() = Unit

    private fun updateSelection() {
        // Each card is compared with the style from getAvailable. If none matches, no card is
        // marked.
        val selected = DiaryDetailStylePreferences.getAvailable(this)
        cards.forEach { (style, item) ->
            val isSelected = style == selected
            item.root.isSelected = isSelected
            item.root.contentDescription = style.styleName
            ViewCompat.setStateDescription(
                item.root, if (isSelected) getString(R.string.share_style_current) else null
            )
            item.tvCurrent.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    /**
     * The result is rounded, so 12dp at density 2.625 is 31.5, which becomes 32px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
}

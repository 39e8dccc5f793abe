/*
 * Lets the user pick one of six date display styles and saves the choice as an integer id in
 * shared preferences. On start, initView reads the saved id into currentStyle, sets a click
 * listener on each style row, shows the selection marker on the matching row, and applies preview
 * fonts. Tapping a row goes through selectStyle, which saves the new id and then refreshes the
 * markers. Only the two horizontal previews get custom fonts, and they get them again in onResume.
 */
package com.valrebex.suji.ui.settings

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valrebex.suji.data.model.DisplayStyle
import com.valrebex.suji.databinding.ActivityDisplayStyleBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.SharedPreferencesHelper

/**
 * 显示风格设置页面
 * 用于选择日期显示格式（横排 + 竖排）
 */
class DisplayStyleActivity : BaseActivity<ActivityDisplayStyleBinding>() {

    companion object {
        /**
         * The loadCurrentStyle read and the selectStyle write must share this key, or the saved
         * choice will not come back on the next visit.
         */
        private const val KEY_DISPLAY_STYLE = "display_style"
    }

    /**
     * This starts as the horizontal Chinese style only until loadCurrentStyle replaces it, so it
     * is valid before any preference is read.
     */
    private var currentStyle: DisplayStyle = DisplayStyle.HORIZONTAL_CHINESE_DATE

    override fun createBinding(): ActivityDisplayStyleBinding {
        return ActivityDisplayStyleBinding.inflate(layoutInflater)
    }

    override fun setupWindowInsets() {
        // The root drops its top padding to 0 and takes the bottom system-bar inset as bottom
        // padding, while keeping its own left and right padding; returning CONSUMED stops child
        // views from receiving these insets again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.setPadding(
                binding.root.paddingLeft,
                0,
                binding.root.paddingRight,
                systemBars.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        // currentStyle must be loaded before updateSelectedState runs, or the default style's row
        // would be marked instead of the saved one.
        loadCurrentStyle()
        setupClickListeners()
        updateSelectedState()

        // ✅ 应用预览字体
        applyPreviewFonts()

        adjustBottomButtonMargin(binding.btnBack)
    }

    override fun onResume() {
        super.onResume()
        // 每次返回页面时重新应用字体
        applyPreviewFonts()
    }

    /**
     * 加载当前保存的显示风格
     */
    private fun loadCurrentStyle() {
        // When nothing has been saved yet, the horizontal Chinese style's id is returned, so a
        // first visit marks that row.
        val styleId = SharedPreferencesHelper.getInt(
            this,
            KEY_DISPLAY_STYLE,
            DisplayStyle.HORIZONTAL_CHINESE_DATE.id
        )
        currentStyle = DisplayStyle.fromId(styleId)
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 返回按钮
        binding.btnBack.setOnClickListener {
            // The haptic feedback fires before finish closes the page.
            HapticUtils.performClick(this)
            finish()
        }

        // 横排·中文日期
        binding.styleHorizontalChinese.root.setOnClickListener {
            // The whole row root accepts the tap, not just its text; each of the six rows passes
            // its own fixed style.
            selectStyle(DisplayStyle.HORIZONTAL_CHINESE_DATE)
        }

        // 横排·阿拉伯数字
        binding.styleHorizontalArabic.root.setOnClickListener {
            selectStyle(DisplayStyle.HORIZONTAL_ARABIC_DATE)
        }

        // 竖排·简短日期
        binding.styleVerticalShort.root.setOnClickListener {
            selectStyle(DisplayStyle.VERTICAL_SHORT_DATE)
        }

        // 竖排·完整日期
        binding.styleVerticalFull.root.setOnClickListener {
            selectStyle(DisplayStyle.VERTICAL_FULL_DATE)
        }

        // 竖排·简短日期·展开
        binding.styleVerticalShortExpanded.root.setOnClickListener {
            selectStyle(DisplayStyle.VERTICAL_SHORT_DATE_EXPANDED)
        }

        // 竖排·完整日期·展开
        binding.styleVerticalFullExpanded.root.setOnClickListener {
            selectStyle(DisplayStyle.VERTICAL_FULL_DATE_EXPANDED)
        }
    }

    /**
     * 选择显示风格
     */
    private fun selectStyle(style: DisplayStyle) {
        // Tapping the row that is already selected returns early, with no preference write and no
        // UI refresh.
        if (currentStyle == style) return

        currentStyle = style

        // 保存到 SharedPreferences
        SharedPreferencesHelper.putInt(this, KEY_DISPLAY_STYLE, style.id)

        // 更新 UI
        updateSelectedState()
    }

    /**
     * 更新选中状态UI
     */
    private fun updateSelectedState() {
        // 隐藏所有选中标记
        binding.styleHorizontalChinese.layoutSelected.visibility = View.INVISIBLE
        // Hiding every marker first makes sure the previously selected row loses its mark before
        // one row is shown again below.
        binding.styleHorizontalArabic.layoutSelected.visibility = View.INVISIBLE
        binding.styleVerticalShort.layoutSelected.visibility = View.INVISIBLE
        binding.styleVerticalFull.layoutSelected.visibility = View.INVISIBLE
        binding.styleVerticalShortExpanded.layoutSelected.visibility = View.INVISIBLE
        binding.styleVerticalFullExpanded.layoutSelected.visibility = View.INVISIBLE

        // 显示当前选中项的标记
        when (currentStyle) {
            // Each style maps to exactly one row's marker; a style with no branch here would leave
            // every marker hidden.
            DisplayStyle.HORIZONTAL_CHINESE_DATE -> {
                binding.styleHorizontalChinese.layoutSelected.visibility = View.VISIBLE
            }
            DisplayStyle.HORIZONTAL_ARABIC_DATE -> {
                binding.styleHorizontalArabic.layoutSelected.visibility = View.VISIBLE
            }
            DisplayStyle.VERTICAL_SHORT_DATE -> {
                binding.styleVerticalShort.layoutSelected.visibility = View.VISIBLE
            }
            DisplayStyle.VERTICAL_FULL_DATE -> {
                binding.styleVerticalFull.layoutSelected.visibility = View.VISIBLE
            }
            DisplayStyle.VERTICAL_SHORT_DATE_EXPANDED -> {
                binding.styleVerticalShortExpanded.layoutSelected.visibility = View.VISIBLE
            }
            DisplayStyle.VERTICAL_FULL_DATE_EXPANDED -> {
                binding.styleVerticalFullExpanded.layoutSelected.visibility = View.VISIBLE
            }
        }
    }

    /**
     * ✅ 应用预览字体
     */
    private fun applyPreviewFonts() {
        // 横排·中文日期 - 应用古体仿宋字体
        FontManager.applyFontToView(this, binding.styleHorizontalChinese.tvDate)
        FontManager.applyFontToView(this, binding.styleHorizontalChinese.tvWeekday)
        // Each preview view first gets applyFontToView and then a helper font, GUTIFANGSONG for
        // the Chinese row and MINGCHAO for the Arabic row.
        FontManager.applyHelperFont(this, binding.styleHorizontalChinese.tvDate, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(this, binding.styleHorizontalChinese.tvWeekday, FontManager.HelperFontType.GUTIFANGSONG)

        // 横排·阿拉伯数字 - 应用明朝体字体
        FontManager.applyFontToView(this, binding.styleHorizontalArabic.tvDate)
        FontManager.applyFontToView(this, binding.styleHorizontalArabic.tvWeekday)
        FontManager.applyHelperFont(this, binding.styleHorizontalArabic.tvDate, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.styleHorizontalArabic.tvWeekday, FontManager.HelperFontType.MINGCHAO)
    }
}

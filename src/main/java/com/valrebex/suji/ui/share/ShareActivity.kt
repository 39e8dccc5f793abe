/*
 * Builds a shareable image of one diary entry. initData takes the diary id from the Intent, loads
 * the entry on an IO thread, turns its JSON body into text and image segments, and fills the
 * shared date fields; with no id or no entry it uses sample text and dates instead. Each change of
 * style, watermark or date setting calls updateMainPreview, which inflates a new layout for the
 * current style into framePreview and fills it from that shared state. Three tabs switch between
 * the style picker, the watermark/date toggles and the export buttons. Export measures the current
 * preview at its on-screen width with unbounded height, draws it onto a white bitmap and writes a
 * PNG. The PNG goes to the public Pictures/Suji folder, or to the cache for sending through
 * FileProvider.
 */
package com.valrebex.suji.ui.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.valrebex.suji.R
import com.valrebex.suji.data.model.ShareStyle
import com.valrebex.suji.databinding.ActivityShareBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.ChineseNumberUtil
import com.valrebex.suji.utils.FontManager
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 分享页面
 * 支持多种内容风格和布局
 */
class ShareActivity : BaseActivity<ActivityShareBinding>() {

    /**
     * The TAB_* values are used directly as indexes into tabTextViews, so their order must match
     * the list built in setupTabs.
     */
    companion object {
        private const val TAG = "ShareActivity"
        /**
         * Intent extra key read in initData; if it is missing or empty, the page shows sample
         * content instead of loading from the database.
         */
        const val EXTRA_DIARY_ID = "diary_id"

        // Tab定义
        private const val TAB_STYLE = 0
        /**
         * Value 1 is the watermark tab and value 2 is the export tab. updateTabContent shows
         * exactly the one content block whose constant equals currentTab.
         */
        private const val TAB_WATERMARK = 1
        private const val TAB_EXPORT = 2
    }

    /**
     * Starts on the style tab; selectTab ignores a tap on the tab that is already selected.
     */
    private var currentTab: Int = TAB_STYLE
    /**
     * Assigned in setupTabs; updateTabSelection reads it, so calling that before setupTabs would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var tabTextViews: List<TextView>
    /**
     * Selects both the preview layout in updateMainPreview and the date format in
     * updatePreviewContent; clicking a style item changes it.
     */
    private var currentStyle: ShareStyle = ShareStyle.STYLE_EDITOR
    /**
     * Holds one inflated item per style, in display order, with its ShareStyle stored in the view
     * tag; setupStyleOptions clears it before refilling.
     */
    private val styleItemViews = mutableListOf<View>() // 保存样式项视图引用

    // 日记ID
    var diaryId: String = ""

    // 日记日期信息
    private var diaryDate: String = ""
    /**
     * Plain-text fallback; populateContentLayout renders it only when contentSegments is empty.
     * When a diary loads successfully it is not assigned, so it keeps its initial empty value.
     */
    private var diaryContent: String = ""
    /**
     * Raw stored body of the loaded diary, kept next to the parsed contentSegments.
     */
    private var diaryFullContent: String = ""  // 完整内容
    /**
     * diaryYear, diaryMonth, diaryDay and diaryWeekday are always written together by
     * formatDateFromTimestamp, formatDateFromString or useDefaultDates. After a successful parse,
     * diaryDay holds Arabic digits and diaryMonth ends in 月.
     */
    private var diaryYear: String = ""
    private var diaryMonth: String = ""
    private var diaryDay: String = ""
    private var diaryWeekday: String = ""

    // 解析后的内容片段（支持图文混排）
    private var contentSegments: List<ContentSegment> = emptyList()

    // 水印和日期显示开关
    private var showWatermark: Boolean = true
    /**
     * showDate and showWatermark are flipped by the watermark-tab rows and only take effect when
     * updateMainPreview rebuilds the preview.
     */
    private var showDate: Boolean = true

    // 当前预览的View
    private var currentPreviewView: View? = null

    // 内容片段数据类
    private data class ContentSegment(
        val type: String, // "text" or "image"
        val content: String = "", // for text
        val imagePath: String = "", // for image
        val imageWidth: Int = 0,
        val imageHeight: Int = 0
    )

    override fun createBinding(): ActivityShareBinding {
        return ActivityShareBinding.inflate(layoutInflater)
    }

    /**
     * Order matters here. setupTabs must come before updateTabSelection, which reads tabTextViews.
     * setupStyleOptions creates the items whose clicks rebuild the preview.
     */
    override fun initView() {
        setupTabs()
        setupStyleOptions()
        setupClickListeners()
        updateTabSelection()
        updateTabContent()
        initWatermarkAndExportFonts()

        // 设置按钮自适应底部Home键
        adjustBottomButtonMargin(binding.btnBack)
    }

    /**
     * 初始化水印与导出Tab中的字体
     */
    private fun initWatermarkAndExportFonts() {
        // 水印Tab字体
        FontManager.applyFontToView(this, binding.layoutWatermarkContent.tvRemoveWatermark)
        FontManager.applyFontToView(this, binding.layoutWatermarkContent.tvRemoveDate)

        // 导出Tab按钮字体
        FontManager.applyFontToView(this, binding.layoutExportContent.tvDownload)
        FontManager.applyFontToView(this, binding.layoutExportContent.tvShare)
    }

    /**
     * With no id, the sample preview is built right away. Otherwise loading runs in a coroutine,
     * and the preview only appears once the query returns.
     */
    override fun initData() {
        // A missing extra is treated the same as an empty id.
        diaryId = intent.getStringExtra(EXTRA_DIARY_ID) ?: ""

        if (diaryId.isNotEmpty()) {
            loadFullDiaryContent()
        } else {
            useDefaultDates()
            diaryContent = getString(R.string.share_sample_content)
            // The sample text is wrapped as a single text segment so that populateContentLayout
            // renders it through the normal segment path.
            contentSegments = listOf(ContentSegment("text", diaryContent))
            updateMainPreview()
        }
    }

    /**
     * 从时间戳解析日期信息
     */
    private fun formatDateFromTimestamp(timestamp: Long) {
        // Uses the device's default time zone; the timestamp is in epoch milliseconds.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timestamp
        }

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 here.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY); getWeekdayName maps these values.
        val weekday = calendar.get(Calendar.DAY_OF_WEEK)

        diaryYear = "${ChineseNumberUtil.yearToChinese(year)}年"
        diaryMonth = "${ChineseNumberUtil.monthToChinese(month)}月"
        // The day stays as Arabic digits, because convertDayToChinese and the "month.day" labels
        // parse it as a number; only diaryDate spells it with toChinese.
        diaryDay = day.toString()
        diaryWeekday = getWeekdayName(weekday)

        diaryDate = "${ChineseNumberUtil.yearToChinese(year)}年${ChineseNumberUtil.monthToChinese(month)}月${ChineseNumberUtil.toChinese(day)}日"
    }

    /**
     * 从日期字符串解析日期信息（格式：yyyy-MM-dd）
     */
    private fun formatDateFromString(dateStr: String) {
        // Expects three dash-separated numeric parts (year, month, day). A wrong part count, or a
        // part that toInt cannot parse, falls back to the sample dates.
        try {
            // 解析 yyyy-MM-dd 格式
            val parts = dateStr.split("-")
            if (parts.size == 3) {
                val year = parts[0].toInt()
                val month = parts[1].toInt()
                val day = parts[2].toInt()

                // 计算星期几
                val calendar = Calendar.getInstance()
                // Calendar.getInstance starts from the current moment, and only the date fields
                // are replaced. The Calendar is lenient by default, so an out-of-range day rolls
                // into the next month for the weekday calculation while diaryDay keeps the raw
                // number.
                calendar.set(year, month - 1, day)
                val weekday = calendar.get(Calendar.DAY_OF_WEEK)

                // 设置日期显示格式
                diaryYear = "${ChineseNumberUtil.yearToChinese(year)}年"
                diaryMonth = "${ChineseNumberUtil.monthToChinese(month)}月"
                diaryDay = day.toString()
                diaryWeekday = getWeekdayName(weekday)
                diaryDate = "${ChineseNumberUtil.yearToChinese(year)}年${ChineseNumberUtil.monthToChinese(month)}月${ChineseNumberUtil.toChinese(day)}日"
            } else {
                useDefaultDates()
            }
        } catch (e: Exception) {
            useDefaultDates()
        }
    }

    /**
     * 使用默认示例日期
     */
    private fun useDefaultDates() {
        // All five date fields come from string resources, so the later month and day converters
        // operate on whatever those resources contain.
        diaryDate = getString(R.string.share_sample_date)
        diaryYear = getString(R.string.share_sample_year)
        diaryMonth = getString(R.string.share_sample_month)
        diaryDay = getString(R.string.share_sample_day)
        diaryWeekday = getString(R.string.share_sample_weekday)
    }

    /**
     * 根据星期几获取中文名称
     */

    private fun getWeekdayName(dayOfWeek: Int): String {
        // Any value outside Calendar.SUNDAY..SATURDAY yields an empty string.
        return when (dayOfWeek) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
    }

    /**
     * 加载完整日记内容并解析图文混排
     */
    private fun loadFullDiaryContent() {
        // lifecycleScope cancels the load if the activity is destroyed. The query runs on
        // Dispatchers.IO, and the result is handled back on the main thread, where it is safe to
        // touch views.
        lifecycleScope.launch {
            try {
                val diary = withContext(Dispatchers.IO) {
                    // The DAO gets the diary id together with the current user id from
                    // AuthManager; a null user id is passed as an empty string.
                    DependencyProvider.database.diaryDao().getDiaryById(diaryId, com.valrebex.suji.utils.AuthManager.getUserId(this@ShareActivity) ?: "")
                }

                // Found: the dates come from the stored date string, and the body is split into
                // segments. Not found: the run branch falls back to sample content.
                diary?.let {
                    formatDateFromString(it.date)
                    diaryFullContent = it.content

                    // 解析内容片段
                    contentSegments = parseContentSegments(it.content)
                } ?: run {
                    useDefaultDates()
                    diaryContent = getString(R.string.share_sample_content)
                    contentSegments = listOf(ContentSegment("text", diaryContent))
                }

                updateMainPreview()
            } catch (e: Exception) {
                useDefaultDates()
                diaryContent = getString(R.string.share_sample_content)
                contentSegments = listOf(ContentSegment("text", diaryContent))
                updateMainPreview()
            }
        }
    }

    /**
     * 解析JSON格式的内容片段
     */
    private fun parseContentSegments(jsonContent: String): List<ContentSegment> {
        // Expects {"segments":[...]}, with items shaped as {"type":"text","content":...} or
        // {"type":"image","path":...,"width":...,"height":...}. If the segments array is missing,
        // the result is an empty list.
        return try {
            val json = JSONObject(jsonContent)
            // optJSONArray returns null when the key is absent or is not an array; the empty
            // JSONArray then makes the loop run zero times.
            val segmentsArray = json.optJSONArray("segments") ?: JSONArray()
            val segments = mutableListOf<ContentSegment>()

            for (i in 0 until segmentsArray.length()) {
                val segmentJson = segmentsArray.getJSONObject(i)
                // getString throws if an item has no "type". That throw discards every segment
                // parsed so far, and the whole body becomes one text segment.
                val type = segmentJson.getString("type")

                // Items with any other type are skipped silently, as are text items with empty
                // content and image items with an empty path.
                when (type) {
                    "text" -> {
                        val content = segmentJson.optString("content", "")
                        if (content.isNotEmpty()) {
                            segments.add(ContentSegment("text", content))
                        }
                    }
                    "image" -> {
                        val imagePath = segmentJson.optString("path", "")
                        // Width and height default to 0 when absent; they are stored in the
                        // segment, but addImageView sizes images from the loaded drawable instead.
                        val width = segmentJson.optInt("width", 0)
                        val height = segmentJson.optInt("height", 0)
                        if (imagePath.isNotEmpty()) {
                            segments.add(ContentSegment("image", imagePath = imagePath, imageWidth = width, imageHeight = height))
                        }
                    }
                }
            }
            segments
        } catch (e: Exception) {
            // JSON解析失败，作为纯文本处理
            listOf(ContentSegment("text", jsonContent))
        }
    }

    /**
     * The list order must stay style, watermark, export so that indexes 0..2 line up with the
     * TAB_* constants.
     */
    private fun setupTabs() {
        // 设置默认字体
        tabTextViews = listOf(
            binding.tvTabStyle,
            binding.tvTabWatermark,
            binding.tvTabExport
        )
        tabTextViews.forEach { FontManager.applyFontToView(this, it) }

        binding.tvTabStyle.setOnClickListener { selectTab(TAB_STYLE) }
        binding.tvTabWatermark.setOnClickListener { selectTab(TAB_WATERMARK) }
        binding.tvTabExport.setOnClickListener { selectTab(TAB_EXPORT) }
    }

    /**
     * Clears both the container and styleItemViews before rebuilding, so calling it again does not
     * add duplicate items.
     */
    private fun setupStyleOptions() {
        val container = binding.layoutStyleContent.layoutStyleItems
        container.removeAllViews()
        styleItemViews.clear()

        // 添加样式选项
        val styles = listOf(
            ShareStyle.STYLE_EDITOR,
            ShareStyle.STYLE_CALENDAR,
            ShareStyle.STYLE_QUOTE,
            ShareStyle.STYLE_SIMPLE_LINES,
            ShareStyle.STYLE_CLASSIC_HORIZONTAL
        )

        styles.forEach { style ->
            val itemView = createStyleItemView(style)
            container.addView(itemView)
            styleItemViews.add(itemView)
        }

        // Marks the item matching currentStyle, which is STYLE_EDITOR on first run.
        updateStyleSelection()
    }

    private fun createStyleItemView(style: ShareStyle): View {
        // The container is passed only to supply layout params; attachToRoot is false because
        // setupStyleOptions adds the view itself.
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_share_style_preview,
            binding.layoutStyleContent.layoutStyleItems,
            false
        )

        val ivPreview = view.findViewById<ImageView>(R.id.ivStylePreview)
        val tvCurrent = view.findViewById<TextView>(R.id.tvCurrentLabel)

        // 应用字体
        FontManager.applyFontToView(this, tvCurrent)

        // 设置预览图
        setStylePreviewImage(ivPreview, style)

        // 设置点击事件
        view.setOnClickListener {
            // Tapping the already selected style does nothing; any other style updates the labels
            // and rebuilds the preview.
            if (currentStyle != style) {
                currentStyle = style
                updateStyleSelection()
                updateMainPreview()
            }
        }

        // The tag is read back in updateStyleSelection to find which item matches currentStyle.
        view.tag = style
        return view
    }

    private fun setStylePreviewImage(imageView: ImageView, style: ShareStyle) {
        // This when has no else branch. A new ShareStyle value therefore needs a case here, and in
        // the layout selection of updateMainPreview.
        val resId = when (style) {
            ShareStyle.STYLE_EDITOR -> R.drawable.preview_editor
            ShareStyle.STYLE_CALENDAR -> R.drawable.preview_calendar
            ShareStyle.STYLE_QUOTE -> R.drawable.preview_quote
            ShareStyle.STYLE_SIMPLE_LINES -> R.drawable.preview_simple
            ShareStyle.STYLE_CLASSIC_HORIZONTAL -> R.drawable.preview_classic
        }
        imageView.setImageResource(resId)
    }

    /**
     * 更新样式选择状态
     */
    private fun updateStyleSelection() {
        // Selection is shown only through the visibility of each item's "current" label.
        styleItemViews.forEach { view ->
            val tagStyle = view.tag as? ShareStyle
            val isSelected = tagStyle == currentStyle
            val tvCurrent = view.findViewById<TextView>(R.id.tvCurrentLabel)
            tvCurrent.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    /**
     * 更新主预览区域 - 根据当前样式动态加载预览布局
     */
    private fun updateMainPreview() {
        // 清空预览容器
        binding.framePreview.removeAllViews()

        // 根据当前样式加载对应的预览布局
        val layoutResId = when (currentStyle) {
            ShareStyle.STYLE_EDITOR -> R.layout.layout_share_preview_editor
            ShareStyle.STYLE_CALENDAR -> R.layout.layout_share_preview_calendar
            ShareStyle.STYLE_QUOTE -> R.layout.layout_share_preview_quote
            ShareStyle.STYLE_SIMPLE_LINES -> R.layout.layout_share_preview_simple
            ShareStyle.STYLE_CLASSIC_HORIZONTAL -> R.layout.layout_share_preview_classic
        }

        // Each call inflates a new view, and that view replaces currentPreviewView, which the
        // export actions draw. If inflation of the style layout throws, the generic
        // layout_share_preview is used, and only its date is filled.
        try {
            val previewView = LayoutInflater.from(this).inflate(layoutResId, binding.framePreview, false)
            currentPreviewView = previewView
            binding.framePreview.addView(previewView)
            // Filled after addView, so the new view already has its parent when its children are
            // set up.
            updatePreviewContent(previewView)
        } catch (e: Exception) {
            // 如果布局加载失败，使用默认布局
            val defaultView = LayoutInflater.from(this).inflate(R.layout.layout_share_preview, binding.framePreview, false)
            currentPreviewView = defaultView
            binding.framePreview.addView(defaultView)
            updateDefaultPreviewContent(defaultView)
        }
    }

    /**
     * 更新预览内容
     */
    private fun updatePreviewContent(previewView: View) {
        // 隐藏/显示日期
        val layoutDate = previewView.findViewById<View>(R.id.layoutDate)
        // Views looked up with safe calls are simply skipped in layouts that do not contain them.
        layoutDate?.visibility = if (showDate) View.VISIBLE else View.GONE
        
        // 对于QuoteStylePreview，分割线独立控制显示
        if (currentStyle == ShareStyle.STYLE_QUOTE) {
            // In the quote style, the two top dividers appear and disappear together with the
            // date.
            val dividerTop1 = previewView.findViewById<View>(R.id.dividerTop1)
            val dividerTop2 = previewView.findViewById<View>(R.id.dividerTop2)
            dividerTop1?.visibility = if (showDate) View.VISIBLE else View.GONE
            dividerTop2?.visibility = if (showDate) View.VISIBLE else View.GONE
        } 
        // 对于SimpleLinesStylePreview，控制日期容器
        else if (currentStyle == ShareStyle.STYLE_SIMPLE_LINES) {
            val layoutDateContainer = previewView.findViewById<View>(R.id.layoutDateContainer)
            layoutDateContainer?.visibility = if (showDate) View.VISIBLE else View.GONE
        }
        // 对于ClassicStylePreview，只隐藏日期中的逗号
        else if (currentStyle == ShareStyle.STYLE_CLASSIC_HORIZONTAL) {
            // In the classic style only the comma image follows showDate; the date text itself is
            // still filled below.
            val ivComma = previewView.findViewById<View>(R.id.ivComma)
            ivComma?.visibility = if (showDate) View.VISIBLE else View.GONE
        }

        // Each style formats the same date fields differently. For example, with diaryMonth "十二月"
        // and diaryDay "5", the calendar style's short date reads "12.5".
        when (currentStyle) {
            ShareStyle.STYLE_EDITOR -> {
                // 编辑器模式：显示完整日期
                previewView.findViewById<TextView>(R.id.tvDate)?.apply {
                    text = diaryDate
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
            }
            ShareStyle.STYLE_CALENDAR -> {
                // 日历模式：月份、年份、日期和星期
                previewView.findViewById<TextView>(R.id.tvMonth)?.apply {
                    text = diaryMonth
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
                previewView.findViewById<TextView>(R.id.tvYear)?.apply {
                    text = diaryYear
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
                previewView.findViewById<TextView>(R.id.tvDateShort)?.apply {
                    // convertChineseMonthToNumber turns "十二月" into "12"; for a month string it
                    // does not recognise, it only strips 月.
                    val monthNum = convertChineseMonthToNumber(diaryMonth)
                    text = "$monthNum.$diaryDay"
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
                previewView.findViewById<TextView>(R.id.tvWeekday)?.apply {
                    text = diaryWeekday
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
            }
            ShareStyle.STYLE_QUOTE -> {
                // 引用风格：大号日期加年月星期
                previewView.findViewById<TextView>(R.id.tvDateLarge)?.apply {
                    text = "${convertChineseMonthToNumber(diaryMonth)}.${diaryDay}"
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
                previewView.findViewById<TextView>(R.id.tvDate)?.apply {
                    // Shows the year, then the month, then a slash and the weekday, with no
                    // separator between year and month.
                    text = "$diaryYear$diaryMonth/$diaryWeekday"
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
            }
            ShareStyle.STYLE_SIMPLE_LINES -> {
                // 简洁模式
                previewView.findViewById<TextView>(R.id.tvDateLeft)?.apply {
                    // For example, month "十二月" stays "十二月", and day "15" becomes "十五日", giving
                    // "十二月十五日".
                    text = "${convertMonthToFullChinese(diaryMonth)}${convertDayToChinese(diaryDay)}"
                    // This label uses the app font instead of the MINGCHAO helper font used by the
                    // other date labels.
                    FontManager.applyFontToView(this@ShareActivity, this)
                }
                previewView.findViewById<TextView>(R.id.tvDate)?.apply {
                    text = "$diaryYear/$diaryWeekday"
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
            }
            ShareStyle.STYLE_CLASSIC_HORIZONTAL -> {
                // 经典模式
                previewView.findViewById<TextView>(R.id.tvDate)?.apply {
                    // For example, "十二月十五日/周一": the full Chinese month and day, then the weekday
                    // after a slash.
                    val day = convertDayToChinese(diaryDay)
                    val month = convertMonthToFullChinese(diaryMonth)
                    text = "$month$day/$diaryWeekday"
                    FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
                }
            }
        }

        // 更新内容（支持图文混排）
        val scrollContent = previewView.findViewById<NestedScrollView>(R.id.scrollContent)
        // Only logged. Width and height are still 0 before the first layout pass, so the posted
        // callback logs the measured values afterwards.
        scrollContent?.let {
            Log.d(TAG, "Found scrollContent, visibility=${it.visibility}, width=${it.width}, height=${it.height}")
            // 检查ScrollContent是否有尺寸问题
            it.post {
                Log.d(TAG, "ScrollContent measured - measuredWidth=${it.measuredWidth}, measuredHeight=${it.measuredHeight}, scrollY=${it.scrollY}")
            }
        } ?: Log.e(TAG, "scrollContent not found!")

        // This is where the segments are rendered; if a layout has no layoutContent, nothing is
        // rendered and only an error is logged.
        val layoutContent = previewView.findViewById<LinearLayout>(R.id.layoutContent)
        layoutContent?.let {
            Log.d(TAG, "Found layoutContent, visibility=${it.visibility}, width=${it.width}, height=${it.height}")
            populateContentLayout(it)
            // 检查内容后的状态
            it.post {
                Log.d(TAG, "After populate - layoutContent: childCount=${it.childCount}, visibility=${it.visibility}, measuredWidth=${it.measuredWidth}, measuredHeight=${it.measuredHeight}")
            }
        } ?: Log.e(TAG, "layoutContent not found in preview layout!")

        // 更新水印
        previewView.findViewById<View>(R.id.layoutFooter)?.apply {
            // The footer holding the watermark follows showWatermark.
            visibility = if (showWatermark) View.VISIBLE else View.GONE
        }

        // 更新字体
        previewView.findViewById<TextView>(R.id.tvAppName)?.apply {
            FontManager.applyFontToView(this@ShareActivity, this)
        }
        previewView.findViewById<TextView>(R.id.tvDisclaimer)?.apply {
            FontManager.applyFontToView(this@ShareActivity, this)
        }
    }

    /**
     * 填充内容布局 - 支持图文混排
     */
    private fun populateContentLayout(container: LinearLayout) {
        // Cleared first so that repeated calls do not stack copies of the content.
        container.removeAllViews()

        Log.d(TAG, "populateContentLayout called, container visibility=${container.visibility}")

        // An empty list comes from JSON that had no usable segments; in that case diaryContent is
        // shown as a single text view.
        if (contentSegments.isEmpty()) {
            // 默认使用纯文本内容
            Log.d(TAG, "Content segments empty, using default content")
            addTextView(container, diaryContent)
            return
        }

        Log.d(TAG, "Populating ${contentSegments.size} content segments")
        Log.d(TAG, "Populating ${contentSegments.size} content segments")

        // The index is used only in log messages; segments are added in list order, so text and
        // images stay interleaved as stored.
        contentSegments.forEachIndexed { index, segment ->
            when (segment.type) {
                "text" -> {
                    if (segment.content.isNotEmpty()) {
                        addTextView(container, segment.content)
                        Log.d(TAG, "Added text segment [$index]: ${segment.content.take(50)}...")
                    }
                }
                "image" -> {
                    if (segment.imagePath.isNotEmpty()) {
                        addImageView(container, segment)
                        Log.d(TAG, "Added image segment [$index]: ${segment.imagePath}")
                    }
                }
            }
        }
    }

    /**
     * 添加文本View
     */
    private fun addTextView(container: LinearLayout, text: String) {
        // Full width, with height wrapping the text. The 8dp bottom margin is converted to pixels,
        // for example 24px at density 3.
        val textView = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = (8 * resources.displayMetrics.density).toInt()
            }
            this.text = text
            // 15sp text with a 1.5x line-height multiplier and no extra spacing.
            textSize = 15f
            setTextColor(ContextCompat.getColor(this@ShareActivity, R.color.display_style_text_primary))
            setLineSpacing(0f, 1.5f)
        }
        Log.d(TAG, "TextView before font - text length: ${text.length}, textSize: ${textView.textSize}, textColor: ${textView.currentTextColor}")

        // 应用字体
        FontManager.applyFontToView(this@ShareActivity, textView)

        // 检查应用字体后的尺寸
        textView.post {
            // Posted so that measured sizes are read after the next layout pass.
            Log.d(TAG, "TextView after font - measuredWidth: ${textView.measuredWidth}, measuredHeight: ${textView.measuredHeight}, visibility: ${textView.visibility}, alpha: ${textView.alpha}")
            val typeface = textView.typeface
            val paintTextSize = textView.paint.textSize
            Log.d(TAG, "TextView typeface: $typeface, paint.textSize: $paintTextSize")
        }

        // Added after the font is applied, so its first measure already uses the custom typeface.
        container.addView(textView)
    }

    /**
     * 添加图片View
     */
    private fun addImageView(container: LinearLayout, segment: ContentSegment) {
        // adjustViewBounds together with WRAP_CONTENT height lets the height follow the image's
        // aspect ratio at full width; there is a 4dp margin above and below.
        val imageView = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = (4 * resources.displayMetrics.density).toInt()
                bottomMargin = (4 * resources.displayMetrics.density).toInt()
            }
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // 使用Glide加载图片
        val imagePath = segment.imagePath
        Log.d(TAG, "Loading image from: $imagePath")
        try {
            // Only http and https prefixes are loaded as URLs; every other path is treated as a
            // local file.
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Glide.with(this)
                    .load(imagePath)
                    .into(imageView)
            } else {
                val file = File(imagePath)
                Log.d(TAG, "Loading local file: ${file.absolutePath}, exists: ${file.exists()}")
                // A missing file is only logged, but the empty ImageView is still added below, so
                // it contributes its margins.
                if (file.exists()) {
                    Glide.with(this)
                        .load(file)
                        .into(imageView)
                } else {
                    Log.e(TAG, "Local file does not exist: ${file.absolutePath}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading image: $imagePath", e)
        }

        // Added immediately, while Glide fills in the drawable asynchronously; an export made
        // before loading finishes can capture an empty image.
        container.addView(imageView)
    }

    /**
     * 更新默认预览内容 (fallback layout)
     */
    private fun updateDefaultPreviewContent(previewView: View) {
        // The fallback layout only gets the full date and its font; no segments or watermark
        // settings are applied.
        previewView.findViewById<TextView>(R.id.tvDate)?.apply {
            text = diaryDate
        }

        previewView.findViewById<TextView>(R.id.tvDate)?.apply {
            FontManager.applyHelperFont(this@ShareActivity, this, FontManager.HelperFontType.MINGCHAO)
        }
    }

    private fun setupClickListeners() {
        // 返回按钮
        binding.btnBack.setOnClickListener {
            finish()
        }

        // 去除水印
        binding.layoutWatermarkContent.layoutRemoveWatermark.setOnClickListener {
            // Each toggle flips its flag, updates the checkbox icon and rebuilds the whole
            // preview.
            showWatermark = !showWatermark
            updateWatermarkCheckbox()
            updateMainPreview()
        }

        // 去除日期
        binding.layoutWatermarkContent.layoutRemoveDate.setOnClickListener {
            showDate = !showDate
            updateDateCheckbox()
            updateMainPreview()
        }

        // 下载
        binding.layoutExportContent.btnDownload.setOnClickListener {
            handleDownload()
        }

        // 分享
        binding.layoutExportContent.btnShare.setOnClickListener {
            handleShare()
        }
    }

    private fun updateWatermarkCheckbox() {
        // The row reads as "remove watermark", so the check mark shows when showWatermark is
        // false.
        val drawableId = if (showWatermark) R.drawable.ic_checkbox_unchecked else R.drawable.ic_check
        binding.layoutWatermarkContent.ivWatermarkCheck.setImageResource(drawableId)
    }

    private fun updateDateCheckbox() {
        // Same inverted meaning: the check mark shows when the date is hidden.
        val drawableId = if (showDate) R.drawable.ic_checkbox_unchecked else R.drawable.ic_check
        binding.layoutWatermarkContent.ivDateCheck.setImageResource(drawableId)
    }

    private fun selectTab(tabIndex: Int) {
        // Returning early avoids recolouring tabs and toggling views when nothing has changed.
        if (currentTab == tabIndex) return

        currentTab = tabIndex
        updateTabSelection()
        updateTabContent()
    }

    private fun updateTabSelection() {
        val selectedColor = ContextCompat.getColor(this, R.color.share_tab_selected)
        val unselectedColor = ContextCompat.getColor(this, R.color.share_tab_unselected)

        // The tab whose position equals currentTab gets the selected colour; all others get the
        // unselected colour.
        tabTextViews.forEachIndexed { index, textView ->
            textView.setTextColor(if (index == currentTab) selectedColor else unselectedColor)
        }
    }

    private fun updateTabContent() {
        binding.layoutStyleContent.root.visibility = if (currentTab == TAB_STYLE) View.VISIBLE else View.GONE
        binding.layoutWatermarkContent.root.visibility = if (currentTab == TAB_WATERMARK) View.VISIBLE else View.GONE
        binding.layoutExportContent.root.visibility = if (currentTab == TAB_EXPORT) View.VISIBLE else View.GONE
    }

    /**
     * 处理下载 - 生成图片并保存到相册
     */
    private fun handleDownload() {
        // Does nothing if no preview exists yet. The drawing and file writing run on the main
        // thread.
        val previewView = currentPreviewView ?: return

        try {
            // 生成Bitmap
            val bitmap = generatePreviewBitmap(previewView)

            // 保存到相册
            val saved = saveBitmapToGallery(bitmap)

            if (saved) {
                showToast("已保存到相册")
            } else {
                showToast("保存失败，请检查存储权限")
            }
        } catch (e: Exception) {
            // If the exception has no message, the toast text ends with "null".
            showToast("保存失败: ${e.message}")
        }
    }

    /**
     * 处理分享
     */
    private fun handleShare() {
        // Same preconditions as handleDownload, but the file goes to the private cache and is
        // passed on to the system chooser.
        val previewView = currentPreviewView ?: return

        try {
            // 生成Bitmap
            val bitmap = generatePreviewBitmap(previewView)

            // 保存到缓存目录
            val file = saveBitmapToCache(bitmap)

            if (file != null) {
                shareImage(file)
            } else {
                showToast("分享失败")
            }
        } catch (e: Exception) {
            showToast("分享失败: ${e.message}")
        }
    }

    /**
     * 生成预览Bitmap（处理WRAP_CONTENT布局）
     */
    private fun generatePreviewBitmap(view: View): Bitmap {
        // 测量View的实际尺寸（处理WRAP_CONTENT）
        val widthSpec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
        // Width is fixed at the current on-screen width, and height is unspecified, so the view
        // reports the full height of its content rather than the visible area.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        // If the view has never been laid out, its width is 0. A zero width or height makes
        // Bitmap.createBitmap throw IllegalArgumentException, which the callers catch and show as
        // a toast.
        view.measure(widthSpec, heightSpec)
        val actualWidth = view.measuredWidth
        val actualHeight = view.measuredHeight

        // 布局View
        view.layout(0, 0, actualWidth, actualHeight)

        // 创建Bitmap并绘制
        val bitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Filled white before drawing, so transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)

        return bitmap
    }

    /**
     * 保存Bitmap到相册
     */
    private fun saveBitmapToGallery(bitmap: Bitmap): Boolean {
        return try {
            // The name has one-second resolution, so two saves within the same second write to the
            // same file.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val fileName = "Suji_${timestamp}.png"

            // Writes into the public Pictures directory under a Suji folder. The result of mkdirs
            // is not checked; a write failure surfaces as an exception, and the method returns
            // false.
            val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val sujiDir = File(picturesDir, "Suji")

            if (!sujiDir.exists()) {
                sujiDir.mkdirs()
            }

            val file = File(sujiDir, fileName)
            // PNG is lossless, so the quality value 100 is ignored by the compressor.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            // 通知媒体库更新
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            // The media-scanner broadcast asks the system to index the new file so that it shows
            // up in gallery apps.
            intent.data = Uri.fromFile(file)
            sendBroadcast(intent)

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 保存Bitmap到缓存目录
     */
    private fun saveBitmapToCache(bitmap: Bitmap): File? {
        // Uses a "share" folder under the app cache with a millisecond timestamp in the name;
        // files written here are not removed by this class.
        return try {
            val fileName = "share_${System.currentTimeMillis()}.png"
            val cacheDir = File(cacheDir, "share")

            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            val file = File(cacheDir, fileName)
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 分享图片
     */
    private fun shareImage(file: File) {
        // The authority must match a FileProvider declared for this package whose paths include
        // the cache "share" folder; otherwise getUriForFile throws, and handleShare shows a toast.
        val uri = FileProvider.getUriForFile(
            this,
            "${packageName}.fileprovider",
            file
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Grants the receiving app temporary read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        startActivity(Intent.createChooser(intent, "分享到"))
    }

    /**
     * 中文日期转换为阿拉伯数字
     */
    private fun convertChineseDayToNumber(day: String): String {
        // Converts Chinese day numerals back to digits. For example, "十" gives "10", "十五" gives
        // "15", "二十三" gives "23" and "三十一" gives "31"; a string that matches no pattern is
        // returned unchanged.
        val dayMap = mapOf(
            "一" to 1, "二" to 2, "三" to 3, "四" to 4, "五" to 5,
            "六" to 6, "七" to 7, "八" to 8, "九" to 9, "十" to 10
        )

        return when {
            day == "十" -> "10"
            // "十X" means 10 plus X; an unrecognised second character counts as 0.
            day.startsWith("十") && day.length == 2 -> {
                val num = dayMap[day[1].toString()] ?: 0
                "${10 + num}"
            }
            day.startsWith("二十") -> {
                // "二十" alone is 20; otherwise the third character is added to 20.
                if (day.length == 2) "20"
                else {
                    val num = dayMap[day[2].toString()] ?: 0
                    "${20 + num}"
                }
            }
            day.startsWith("三十") -> {
                if (day.length == 2) "30"
                else {
                    val num = dayMap[day[2].toString()] ?: 0
                    "${30 + num}"
                }
            }
            else -> dayMap[day]?.toString() ?: day
        }
    }

    /**
     * 中文月份转换为阿拉伯数字
     */
    private fun convertChineseMonthToNumber(month: String): String {
        // Looks for an exact match first; otherwise it strips 月, so "12月" becomes "12".
        val monthMap = mapOf(
            "一月" to "1", "二月" to "2", "三月" to "3", "四月" to "4",
            "五月" to "5", "六月" to "6", "七月" to "7", "八月" to "8",
            "九月" to "9", "十月" to "10", "十一月" to "11", "十二月" to "12"
        )
        return monthMap[month] ?: month.replace("月", "")
    }

    /**
     * 月份转换为完整中文
     */
    private fun convertMonthToFullChinese(month: String): String {
        // Strips 月 and then maps the numeral back with 月 added. "十二月" becomes "十二" and then "十二月",
        // while "12月" has no match and is returned as-is.
        val monthNum = month.replace("月", "")
        val monthMap = mapOf(
            "一" to "一月", "二" to "二月", "三" to "三月", "四" to "四月",
            "五" to "五月", "六" to "六月", "七" to "七月", "八" to "八月",
            "九" to "九月", "十" to "十月", "十一" to "十一月", "十二" to "十二月"
        )
        return monthMap[monthNum] ?: month
    }

    /**
     * 日期转换为完整中文
     */
    private fun convertDayToChinese(day: String): String {
        // A day that is not numeric just gets 日 appended, for example "x" becomes "x日".
        val dayNum = day.toIntOrNull() ?: return "${day}日"
        // Index 0 is empty so that chineseDigits[n] is the numeral for n from 1 to 9.
        val chineseDigits = arrayOf("", "一", "二", "三", "四", "五", "六", "七", "八", "九")

        return when {
            // For example, 7 gives "七日", 15 gives "十五日", 27 gives "二十七日" and 31 gives "三十一日"; 0,
            // negative values and values above 31 fall through to the digits plus 日.
            dayNum in 1..9 -> "${chineseDigits[dayNum]}日"
            dayNum == 10 -> "十日"
            dayNum in 11..19 -> "十${chineseDigits[dayNum - 10]}日"
            dayNum == 20 -> "二十日"
            dayNum in 21..29 -> "二十${chineseDigits[dayNum - 20]}日"
            dayNum == 30 -> "三十日"
            dayNum in 31..31 -> "三十${chineseDigits[dayNum - 30]}日"
            else -> "${day}日"
        }
    }
}

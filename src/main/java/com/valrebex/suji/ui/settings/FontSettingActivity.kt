/*
 * Provides a settings screen where the user picks a font size and a font style and sees the result
 * in a live preview. initView reads the stored size and font file name from FontManager, builds
 * the size options and the font list, attaches LiveData observers, and only then asks
 * FontViewModel for remote fonts. The allFonts, downloadState and downloadProgress observers
 * update fontItems and downloadingFontId. They then trigger full list rebinds, and onBind reads
 * those fields together with currentFontId to draw the selection mark and the download progress.
 * Choosing a size or a font writes it through FontManager and reapplies fonts to the preview and
 * labels.
 */
package com.valrebex.suji.ui.settings

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.valrebex.suji.R
import com.valrebex.suji.data.model.FontInfo
import com.valrebex.suji.data.model.FontSize
import com.valrebex.suji.databinding.ActivityFontSettingBinding
import com.valrebex.suji.databinding.ItemFontStyleBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.ui.viewmodel.FontViewModel
import com.valrebex.suji.ui.widget.FeatureFeedbackDialog
import com.valrebex.suji.ui.widget.FeatureFeedbackType
import com.valrebex.suji.utils.AppStoreReviewLauncher
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup

/** 字体设置页面：字号、字体样式选择、字体下载与预览。 */
class FontSettingActivity : BaseActivity<ActivityFontSettingBinding>() {

    /**
     * Supplies the font list, download state, download progress and loading state as LiveData
     * observed in setupObservers.
     */
    private val viewModel: FontViewModel by viewModels()

    /**
     * Kept in step with FontManager so selectFontSize can skip taps on the size that is already
     * chosen.
     */
    private var currentFontSize: FontSize = FontSize.NORMAL
    /**
     * Holds the chosen font's file name; each row compares it with item.fileName to show or hide
     * layoutSelected.
     */
    private var currentFontId: String = ""
    /**
     * Replaced wholesale on each allFonts emission; the adapter gets a new list of these items
     * plus MoreFontEntry each time.
     */
    private val fontItems = mutableListOf<FontInfo>()
    /** 记录正在下载的字体ID，用于显示进度 */
    private var downloadingFontId: String? = null

    override fun createBinding(): ActivityFontSettingBinding {
        return ActivityFontSettingBinding.inflate(layoutInflater)
    }

    /**
     * Pads only the bottom by the system bar inset, sets top padding to 0, and stores the bottom
     * height in bottomNavigationBarHeight. Returning CONSUMED stops the insets from reaching child
     * views.
     */
    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.setPadding(
                binding.root.paddingLeft, 0, binding.root.paddingRight, systemBars.bottom
            )
            bottomNavigationBarHeight = systemBars.bottom
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * The order matters: settings load before the first bind so the selection mark is right, and
     * setupSizeTextViews must run before updateSizeSelection because sizeTextViews is lateinit.
     * The remote fetch comes last, after the observers are attached.
     */
    override fun initView() {
        loadCurrentSettings()
        setupSizeTextViews()
        setupFontList()
        setupClickListeners()
        setupObservers()
        updateSizeSelection()
        updatePreview()
        adjustBottomButtonMargin(binding.btnBack)

        viewModel.fetchRemoteFonts()
    }

    /**
     * Reapplies the preview fonts whenever the screen returns to the foreground, for example after
     * coming back from SubscriptionActivity.
     */
    override fun onResume() {
        super.onResume()
        updatePreview()
    }

    private fun setupObservers() {
        viewModel.allFonts.observe(this) { fonts ->
            fontItems.clear()
            fontItems.addAll(fonts)
            submitFontModels()
        }

        viewModel.downloadState.observe(this) { state ->
            when (state) {
                is FontViewModel.DownloadState.Loading -> {
                    // The Loading state's fileName becomes the download id that rows compare
                    // against to show a percentage.
                    downloadingFontId = state.fileName
                    binding.recyclerViewFonts.adapter?.notifyDataSetChanged()
                }
                is FontViewModel.DownloadState.Success -> {
                    downloadingFontId = null
                    // Finds the finished font by file name and selects it, which stores it and
                    // reapplies fonts. If the list no longer contains it, only the download id is
                    // cleared.
                    val downloadedFont = fontItems.find { it.fileName == state.fileName }
                    if (downloadedFont != null) {
                        selectFont(downloadedFont)
                    }
                    binding.recyclerViewFonts.adapter?.notifyDataSetChanged()
                    updatePreview()
                }
                is FontViewModel.DownloadState.Error -> {
                    downloadingFontId = null
                    showToast(state.message)
                    binding.recyclerViewFonts.adapter?.notifyDataSetChanged()
                }
                else -> {}
            }
        }

        // Rebinds only for the font currently downloading and only once the total size is known.
        // The row then reads the percentage from downloadProgress.value while binding.
        viewModel.downloadProgress.observe(this) { (fileName, progress) ->
            if (fileName == downloadingFontId) {
                val (downloaded, total) = progress
                if (total > 0) {
                    binding.recyclerViewFonts.adapter?.notifyDataSetChanged()
                }
            }
        }

        // Only loading errors reach the user, as a toast; all other loading states are ignored.
        viewModel.loadingState.observe(this) { state ->
            when (state) {
                is FontViewModel.LoadingState.Error -> {
                    showToast("加载字体列表失败: ${state.message}")
                }
                else -> {}
            }
        }
    }

    private fun loadCurrentSettings() {
        currentFontSize = FontManager.getCurrentFontSize(this)
        currentFontId = FontManager.getCurrentFontFileName(this)
    }

    private fun setupSizeTextViews() {
        // updateSizeSelection pairs these views with FontSize.entries by index, so this order must
        // match the enum's declaration order.
        sizeTextViews = listOf(
            binding.tvSizeSmall,
            binding.tvSizeMediumSmall,
            binding.tvSizeNormal,
            binding.tvSizeMediumLarge,
            binding.tvSizeLarge
        )

        binding.tvSizeSmall.setOnClickListener { selectFontSize(FontSize.SMALL) }
        binding.tvSizeMediumSmall.setOnClickListener { selectFontSize(FontSize.MEDIUM_SMALL) }
        binding.tvSizeNormal.setOnClickListener { selectFontSize(FontSize.NORMAL) }
        binding.tvSizeMediumLarge.setOnClickListener { selectFontSize(FontSize.MEDIUM_LARGE) }
        binding.tvSizeLarge.setOnClickListener { selectFontSize(FontSize.LARGE) }
    }

    /**
     * A single marker object placed after the real fonts; onBind tells it apart by identity and
     * gives it its own layout.
     */
    private data object MoreFontEntry  // "更多字体" 虚拟条目

    private fun setupFontList() {
        binding.recyclerViewFonts.linear().setup {
            addType<FontInfo> { R.layout.item_font_style }
            addType<MoreFontEntry> { R.layout.item_more_font }
            // Rows without an image show a sample sentence in the font itself. Rows with an image
            // load it through Glide, and both kinds set the download icon, the percentage and the
            // selection mark.
            onBind {
                if (model === MoreFontEntry) {
                    val tvMore = itemView.findViewById<TextView>(R.id.tvMoreFont)
                    FontManager.applyFontToView(this@FontSettingActivity, tvMore)
                    return@onBind
                }
                val item = model as FontInfo
                val b = ItemFontStyleBinding.bind(itemView)
                val isSelected = currentFontId == item.fileName
                val isDownloading = downloadingFontId == item.fileName

                // A null or empty imageUrl selects the text sample layout with its own preview
                // background.
                if (item.imageUrl.isNullOrEmpty()) {
                    b.ivFontPreviewImage.visibility = View.GONE
                    b.layoutFontContent.setBackgroundResource(R.drawable.bg_font_setting_preview)
                    b.tvFontName.visibility = View.VISIBLE
                    b.tvFontName.text = "人生若只如初见（${item.displayName}）"
                    try {
                        // A typeface is only looked up for built-in or downloaded fonts. A null
                        // result or any exception leaves the default typeface in place.
                        val tf = if (item.isBuiltIn || item.isDownloaded) {
                            FontManager.getTypefaceByFileName(this@FontSettingActivity, item.fileName)
                        } else null
                        if (tf != null) b.tvFontName.typeface = tf
                    } catch (_: Exception) {}

                    // In this text branch the download icon stays visible while downloading, with
                    // the percentage shown beside it.
                    if (item.isBuiltIn || item.isDownloaded) {
                        b.ivDownload.visibility = View.GONE
                        b.tvDownloadProgress.visibility = View.GONE
                    } else {
                        b.ivDownload.visibility = View.VISIBLE
                        if (isDownloading) {
                            b.tvDownloadProgress.visibility = View.VISIBLE
                            val progress = viewModel.downloadProgress.value
                            if (progress != null && progress.first == item.fileName) {
                                val (downloaded, total) = progress.second
                                if (total > 0) {
                                    // Example: downloaded 512 of total 2048 gives 512*100/2048 =
                                    // 25, shown as "25%", with whole-number division.
                                    val percent = (downloaded * 100 / total).toInt()
                                    b.tvDownloadProgress.text = "$percent%"
                                } else {
                                    b.tvDownloadProgress.text = "0%"
                                }
                            } else {
                                b.tvDownloadProgress.text = "0%"
                            }
                        } else {
                            b.tvDownloadProgress.visibility = View.GONE
                        }
                    }
                } else {
                    val currentUiMode = resources.configuration.uiMode
                    // Night mode is read from the current configuration's night bits, not from a
                    // stored preference.
                    val isDarkMode = (currentUiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                            Configuration.UI_MODE_NIGHT_YES
                    // The dark image is used only in night mode and only when darkImageUrl is
                    // non-empty; otherwise imageUrl is used.
                    val imageUrlToLoad = if (isDarkMode && !item.darkImageUrl.isNullOrEmpty()) {
                        item.darkImageUrl
                    } else {
                        item.imageUrl
                    }
                    Glide.with(this@FontSettingActivity).load(imageUrlToLoad)
                        .into(b.ivFontPreviewImage)
                    b.ivFontPreviewImage.visibility = View.VISIBLE
                    b.layoutFontContent.background = null
                    b.tvFontName.visibility = View.GONE
                    // Unlike the text branch, the image branch hides the download icon while the
                    // percentage is showing.
                    if (item.isBuiltIn || item.isDownloaded) {
                        b.ivDownload.visibility = View.GONE
                        b.tvDownloadProgress.visibility = View.GONE
                    } else if (isDownloading) {
                        b.tvDownloadProgress.visibility = View.VISIBLE
                        b.ivDownload.visibility = View.GONE
                        val progress = viewModel.downloadProgress.value
                        if (progress != null && progress.first == item.fileName) {
                            val (downloaded, total) = progress.second
                            if (total > 0) {
                                val percent = (downloaded * 100 / total).toInt()
                                b.tvDownloadProgress.text = "$percent%"
                            } else {
                                b.tvDownloadProgress.text = "0%"
                            }
                        } else {
                            b.tvDownloadProgress.text = "0%"
                        }
                    } else {
                        b.ivDownload.visibility = View.VISIBLE
                        b.tvDownloadProgress.visibility = View.GONE
                    }
                }

                // Because all rows rebind after a selection change, exactly the row whose fileName
                // equals currentFontId shows the mark.
                b.layoutSelected.visibility = if (isSelected) View.VISIBLE else View.GONE
            }

            // Both the image and the text area route to handleFontClick; the cast returns early
            // for the MoreFontEntry row.
            onClick(R.id.ivFontPreviewImage) {
                val item = model as? FontInfo ?: return@onClick
                handleFontClick(item)
            }
            onClick(R.id.layoutFontContent) {
                val item = model as? FontInfo ?: return@onClick
                handleFontClick(item)
            }

            // Opens a feedback dialog; its callback tries to open the app store and shows a toast
            // if that fails.
            onClick(R.id.layoutMoreFont) {
                HapticUtils.performClick(this@FontSettingActivity)
                FeatureFeedbackDialog.show(
                    this@FontSettingActivity,
                    FeatureFeedbackType.FONT
                ) {
                    val opened = AppStoreReviewLauncher.open(this@FontSettingActivity)
                    if (!opened) {
                        showToast(getString(R.string.app_store_unavailable))
                    }
                }
            }

        }.models = fontItems + MoreFontEntry
    }

    private fun submitFontModels() {
        // Assigning models resubmits the whole list, keeping MoreFontEntry last.
        binding.recyclerViewFonts.models = fontItems + MoreFontEntry
    }

    private fun handleFontClick(item: FontInfo) {
        // Subscription-only fonts open the subscription screen instead of being selected or
        // downloaded.
        if (item.needSubscribe && !isSubscriptionActive()) {
            startActivity(Intent(this, SubscriptionActivity::class.java))
            return
        }
        if (item.isBuiltIn || item.isDownloaded) {
            selectFont(item)
        } else {
            // Allows one download at a time; a tap while another font is downloading only shows a
            // message.
            if (downloadingFontId == null) {
                showToast("下载中，请稍后")
                viewModel.downloadAndSetFont(item)
            } else {
                showToast("正在下载其他字体，请稍候")
            }
        }
    }

    private fun isSubscriptionActive(): Boolean {
        // Reads a stored flag that defaults to false when it has never been set.
        return SharedPreferencesHelper.getBoolean(this, "subscription_active", false)
    }

    private fun loadFont(fileName: String): Typeface? {
        return FontManager.getTypefaceByFileName(this, fileName)
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            HapticUtils.performClick(this)
            finish()
        }
    }

    private fun selectFontSize(size: FontSize) {
        // Tapping the current size does nothing, so nothing is rewritten or reapplied.
        if (currentFontSize == size) return

        currentFontSize = size
        FontManager.setFontSize(this, size)
        updateSizeSelection()
        updatePreview()
        // After a size change, the size options and section labels are reapplied as well as the
        // preview, so they pick up the new size.
        updateSizeOptionsFont()
        updateLabelsFont()
    }

    private fun updateSizeOptionsFont() {
        sizeTextViews.forEach { textView ->
            FontManager.applyFontToView(this, textView)
        }
    }

    private fun updateLabelsFont() {
        FontManager.applyHelperFont(
            this,
            binding.tvTitle,
            FontManager.HelperFontType.MINGCHAO
        )
        FontManager.applyFontToView(this, binding.tvSizeLabel)
        FontManager.applyFontToView(this, binding.tvStyleLabel)
    }

    private fun selectFont(item: FontInfo) {
        // Reselecting the current font returns early; otherwise the value is saved and every row
        // is rebound to move the selection mark.
        if (currentFontId == item.fileName) return

        currentFontId = item.fileName
        FontManager.setFontFileName(this, item.fileName)
        binding.recyclerViewFonts.adapter?.notifyDataSetChanged()
        updatePreview()
        reapplyFont()
    }

    /**
     * Assigned in setupSizeTextViews; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sizeTextViews: List<TextView>

    private fun updateSizeSelection() {
        val selectedColor = ContextCompat.getColor(this, R.color.font_setting_selected)
        val unselectedColor = ContextCompat.getColor(this, R.color.font_setting_unselected)
        // Example: if FontSize declares SMALL first, index 0 (tvSizeSmall) is coloured as selected
        // when currentFontSize is SMALL.
        sizeTextViews.forEachIndexed { index, textView ->
            val size = FontSize.entries[index]
            textView.setTextColor(
                if (size == currentFontSize) selectedColor else unselectedColor
            )
        }
    }

    private fun updatePreview() {
        // The user's font is applied to all three preview views, then the date and weekday are
        // given the GUTIFANGSONG helper font. Keeping the helper calls last stops the general font
        // from replacing the helper font on those two views.
        binding.tvPreviewDate.also { FontManager.applyFontToView(this, it) }
        binding.tvPreviewWeekday.also { FontManager.applyFontToView(this, it) }
        binding.tvPreviewContent.also { FontManager.applyFontToView(this, it) }

        FontManager.applyHelperFont(
            this,
            binding.tvPreviewDate,
            FontManager.HelperFontType.GUTIFANGSONG
        )
        FontManager.applyHelperFont(
            this,
            binding.tvPreviewWeekday,
            FontManager.HelperFontType.GUTIFANGSONG
        )
    }
}

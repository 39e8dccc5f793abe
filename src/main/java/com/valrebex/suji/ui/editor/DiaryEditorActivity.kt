/*
 * Runs the diary editing screen: a ViewPager2 of diary pages, a toolbar for inserting the time,
 * choosing paper, alignment, images and sharing, and a paper selector strip, all acting on the
 * current DiaryPageFragment and saving through DiaryViewModel. initData collects
 * viewModel.currentDiary, asks the view model for a diary by id or by date, and feeds each
 * accepted diary to loadDiaryContent; the non-empty diary list then sizes the pager so swipes load
 * neighbouring diaries. A global-layout listener infers keyboard visibility and switches between
 * edit mode and read mode. Content is saved 500 ms after typing, when a swipe settles, every 30
 * seconds, and on leaving edit mode or the screen.
 */
package com.valrebex.suji.ui.editor

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EdgeEffect
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valrebex.suji.R
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryBackground
import com.valrebex.suji.data.model.DiaryPaper
import com.valrebex.suji.data.model.TextAlignment
import com.valrebex.suji.databinding.ActivityDiaryEditorBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.picker.ImagePickerHelper
import com.valrebex.suji.ui.picker.ImagePreviewActivity
import com.valrebex.suji.ui.share.ShareActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.ui.viewmodel.DiaryViewModel
import com.valrebex.suji.ui.widget.DiaryRichEditor
import com.valrebex.suji.ui.widget.FeatureFeedbackDialog
import com.valrebex.suji.ui.widget.FeatureFeedbackType
import com.valrebex.suji.utils.AppReviewPromptTracker
import com.valrebex.suji.utils.AppUsageTimeManager
import com.valrebex.suji.utils.ChineseNumberUtil
import com.valrebex.suji.utils.DiaryContentLimit
import com.valrebex.suji.utils.DiarySafetyPromptTracker
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.ImageUploader
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.valrebex.suji.utils.TrackEventReporter
import com.google.gson.JsonParser
import com.luck.picture.lib.entity.LocalMedia
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 日记编辑器 Activity
 */
class DiaryEditorActivity : BaseActivity<ActivityDiaryEditorBinding>() {

    /**
     * Built by DependencyProvider's factory; its currentDiary and nonEmptyDiaries flows decide
     * what the pages show.
     */
    private val viewModel: DiaryViewModel by viewModels { DependencyProvider.provideViewModelFactory() }

    /**
     * The diary whose content the current page shows. Only the currentDiary collector in initData
     * assigns it, and every save path returns early while it is null.
     */
    private var currentDiary: DiaryEntity? = null
    /**
     * Sent with every save as the lowercase enum name, so CENTER becomes "center", which
     * loadDiaryContent maps back to the enum.
     */
    private var currentAlignment = TextAlignment.LEFT
    private var currentPaper = DiaryPaper.WHITE
    /**
     * True while the loaded diary is empty. It makes exitEditMode and handleBackPress delete a
     * still-blank diary, or save it and record the first manual save once text or images exist.
     */
    private var isNewDiary = false
    /**
     * Keeps recordManualNewDiarySavedIfNeeded from reporting more than once for this activity
     * instance.
     */
    private var hasRecordedManualNewDiarySave = false
    /**
     * While set, onPageSelected only tracks the index, so a swipe cannot load another diary onto a
     * blank page. It is cleared once the blank diary gains content.
     */
    private var isBlankDiaryMode = false

    /**
     * Target date from the intent, used only when no diary id is given. All three values must be
     * positive before the date is used for get-or-create or for matching.
     */
    private var targetYear: Int = 0
    private var targetMonth: Int = 0
    private var targetDay: Int = 0

    /**
     * Written only by the global-layout keyboard listener; read by isKeyboardOpen and by the
     * delayed check in showKeyboardImmediately.
     */
    private var isKeyboardVisible = false
    /**
     * Edit mode means the toolbar is shown and pager swiping is off. It is entered when the
     * keyboard appears and is also set by showPaperSelector.
     */
    private var isEditing = false
    /**
     * Set before the keyboard is hidden for the image picker, so the resulting keyboard-hide event
     * does not exit edit mode. It is cleared in onResume or after the upload and insert finish.
     */
    private var isOpeningImagePicker = false
    /**
     * The same guard, covering the 150 ms between hiding the keyboard and showing the paper
     * selector.
     */
    private var isOpeningPaperSelector = false
    /**
     * While true, handleBackPress refuses to leave and shows a wait toast instead.
     */
    private var isUploadingImage = false
    /**
     * When true it wins over isEditing in updateViewState, and it also stops a keyboard-hide from
     * exiting edit mode.
     */
    private var isPaperSelectorVisible = false
    /**
     * Held in a field so that onDestroy can unregister the same listener instance.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Page position i shows nonEmptyDiaries[i]. The list stays empty until a loader receives a
     * non-empty emission, so onPageSelected loads nothing before then.
     */
    private var nonEmptyDiaries: List<DiaryEntity> = emptyList()
    /**
     * Null is treated as background 1 by updateBackgroundSelection, showPaperSelector and
     * saveDiaryBackground.
     */
    private var currentBackgroundId: Int? = null
    /**
     * Only saveDiaryContentIfChanged updates this, so saves made by the other paths do not change
     * what it compares against.
     */
    private var lastSavedContent: String = ""
    /**
     * getCurrentFragment builds its lookup tag from this value, so it must match the selected page
     * before the fragment is used.
     */
    private var diaryIndex = 0
    /**
     * Taken from the intent (default 1) when the adapter is built, and later replaced by the size
     * of the loaded list.
     */
    private var diaryListSize = 1

    /**
     * The debounce job for saves; each text change cancels it and replaces it.
     */
    private var autoSaveJob: Job? = null
    /**
     * The periodic save loop, started in initView and cancelled in onDestroy.
     */
    private var autoSyncJob: Job? = null
    private val AUTO_SYNC_INTERVAL_MS = 30000L // 30秒自动同步
    private var originalContent: String = ""  // 原始内容
    /**
     * Limits the over-limit toast to once per stretch of over-limit content on the paths that pass
     * showEveryTime = false. It is reset whenever the content falls back within the limit.
     */
    private var hasShownContentLimitToast = false

    override fun createBinding(): ActivityDiaryEditorBinding {
        return ActivityDiaryEditorBinding.inflate(layoutInflater)
    }

    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // While the keyboard is open, the bottom inset of the IME type is its height;
            // otherwise it is zero.
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

            // 顶部padding给状态栏，避免日记内容顶到状态栏
            binding.viewPager.setPadding(
                binding.viewPager.paddingLeft,
                insets.top,
                binding.viewPager.paddingRight,
                binding.viewPager.paddingBottom
            )

            // 获取键盘和导航栏中的最大高度
            val navigationBarHeight = insets.bottom
            val keyboardHeight = imeInsets.bottom
            // The larger of the two wins. For example, a 48 px navigation bar with an 800 px
            // keyboard gives 800, which lifts the bottom bars above the keyboard; once the
            // keyboard closes the padding drops back to 48.
            val maxBottomInset = maxOf(navigationBarHeight, keyboardHeight)

            // 设置根布局的padding，避免内容被底部遮挡
            binding.rootLayout.setPadding(
                binding.rootLayout.paddingLeft,
                binding.rootLayout.paddingTop,
                binding.rootLayout.paddingRight,
                maxBottomInset
            )

            // The padding change moves the editor, so the page is asked to keep the cursor visible
            // after the next layout pass.
            getCurrentFragment()?.requestScrollToCursorAfterLayout()

            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    /**
     * Each resume reapplies the paper label fonts and starts editing-time tracking.
     */
    override fun onResume() {
        super.onResume()
        reapplyPaperNameFonts()
        Log.d("DiaryEditorActivity", "[生命周期] onResume - 进入编辑页面")
        AppUsageTimeManager.getInstance()?.startEditing()

        // If the activity resumes while the picker flag is still set, the flag is cleared and the
        // keyboard is reopened after a 500 ms delay.
        if (isOpeningImagePicker) {
            isOpeningImagePicker = false
            showKeyboardAndRestoreCursor()
        }
    }

    /**
     * Reapplies the font to the name label of each background item. The "more" item is not in
     * paperItemViews, so it is left untouched.
     */
    private fun reapplyPaperNameFonts() {
        paperItemViews.forEach { itemView ->
            itemView.findViewById<TextView?>(R.id.tvBackgroundName)?.let { tvName ->
                FontManager.applyHelperFont(this, tvName, FontManager.HelperFontType.MINGCHAO)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("DiaryEditorActivity", "[生命周期] onPause - 离开编辑页面")
        // Pairs with startEditing in onResume, so only time spent in the foreground is tracked.
        AppUsageTimeManager.getInstance()?.stopEditing()
    }

    /**
     * The order matters. setupViewPager installs the adapter before setupTextChangeListener adds a
     * second page callback, and updateViewState runs last with isEditing false so the screen opens
     * in read mode.
     */
    override fun initView() {
        // 根据系统主题设置状态栏图标颜色
        val isDarkMode = (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val windowInsetsController = WindowCompat.getInsetsController(window, binding.root)
        // Light status-bar appearance (dark icons) is used only when the system is not in night
        // mode.
        windowInsetsController.isAppearanceLightStatusBars = !isDarkMode

        setupViewPager()
        setupToolbar()
        setupPaperSelector()
        setupKeyboardListener()
        setupTextChangeListener()
        setupContentAreaClick()
        startAutoSync()  // 启动自动同步

        updateViewState()
        adjustBottomButtonMargin(binding.btnAction)
    }
    override fun initData() {
        // When the extras are absent, the index defaults to 0 and the list size to 1.
        diaryIndex = intent.getIntExtra(EXTRA_DIARY_INDEX, 0)
        diaryListSize = intent.getIntExtra(EXTRA_DIARY_LIST_SIZE, 1)
        val diaryId = intent.getStringExtra(EXTRA_DIARY_ID)
        targetYear = intent.getIntExtra(EXTRA_YEAR, 0)
        targetMonth = intent.getIntExtra(EXTRA_MONTH, 0)
        targetDay = intent.getIntExtra(EXTRA_DAY, 0)

        // The collector lives for the activity's lifecycle scope and accepts a diary by id, by
        // date, or by the page it belongs to.
        lifecycleScope.launch {
            viewModel.currentDiary.collectLatest { diary ->
                if (diary != null) {
                    // With a diary id only that id matches. With a full date, the diary's date
                    // must start with that day. With neither, any emitted diary matches.
                    val isDateMatched = if (diaryId != null) {
                        diary.id == diaryId
                    } else if (targetYear > 0 && targetMonth > 0 && targetDay > 0) {
                        // The padding uses Locale.US so the digits stay ASCII; for example, month
                        // 3 and day 7 become "03" and "07" in the year-03-07 prefix.
                        diary.date.startsWith("$targetYear-${String.format(Locale.US, "%02d", targetMonth)}-${String.format(Locale.US, "%02d", targetDay)}")
                    } else {
                        true
                    }

                    // 翻到的页也接受；本页已显示的日记（自己保存后的回流）不重载，免得光标跳回开头
                    if ((isDateMatched || diary.id == nonEmptyDiaries.getOrNull(diaryIndex)?.id) && diary.id != currentDiary?.id) {
                        currentDiary = diary
                        loadDiaryContent(diary)
                        // The list is loaded only while it is still empty; once a non-empty list
                        // arrives, later diaries skip this step.
                        if (nonEmptyDiaries.isEmpty()) {
                            loadNonEmptyDiariesList(diaryId)
                        }
                    }
                }
            }
        }

        // 加载当前日记
        lifecycleScope.launch {
            // The id takes priority over the date. With neither, nothing is requested and the
            // collector waits.
            if (diaryId != null) {
                viewModel.loadDiaryById(diaryId)
            } else if (targetYear > 0 && targetMonth > 0 && targetDay > 0) {
                // A diary created here starts with the remembered default background.
                viewModel.getOrCreateDiary(targetYear, targetMonth, targetDay, getDefaultBackgroundId())
            }
        }
    }

    /**
     * 判断日记是否为空
     */
    private fun isEmptyDiary(diary: DiaryEntity): Boolean {
        // Empty means blank content, the literal "[]", or a JSON object whose "segments" array is
        // missing or has size 0; for example, {"segments":[]} is empty. Content that cannot be
        // parsed as an object lands in the catch and counts as non-empty.
        return try {
            if (diary.content.isEmpty() || diary.content == "[]") {
                true
            } else {
                val jsonObject = JsonParser.parseString(diary.content).asJsonObject
                val segments = jsonObject.getAsJsonArray("segments")
                segments == null || segments.size() == 0
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun recordManualNewDiarySavedIfNeeded() {
        // Reports only for a diary that opened empty, only once, and only when the trimmed text or
        // the image count shows real content.
        if (!isNewDiary || hasRecordedManualNewDiarySave) return

        val plainText = getCurrentFragment()?.getPlainText()?.trim().orEmpty()
        val imageCount = getCurrentRichEditor()?.getImageCount() ?: 0
        if (plainText.isEmpty() && imageCount == 0) return

        // Notifies both prompt trackers and the daily event reporter before setting the once-only
        // flag.
        DiarySafetyPromptTracker.recordManualNewDiarySaved(this)
        AppReviewPromptTracker.recordManualNewDiarySaved(this)
        TrackEventReporter.reportDaily(this, "daily_diary")
        hasRecordedManualNewDiarySave = true
    }

    /**
     * Starts the list load, then keeps the latest emission. Each non-empty list replaces
     * nonEmptyDiaries and resizes the adapter; empty emissions are ignored, so an earlier list is
     * kept.
     */
    private fun loadNonEmptyDiariesList(diaryId: String?) {
        lifecycleScope.launch {
            viewModel.loadAllNonEmptyDiaries()
            viewModel.nonEmptyDiaries.collectLatest { diaries ->
                if (diaries.isNotEmpty()) {
                    nonEmptyDiaries = diaries
                    diaryListSize = diaries.size
                    (binding.viewPager.adapter as? DiaryPagerAdapter)?.setItemCount(diaries.size)

                    // The pager is repositioned only while still on index 0 and only for a diary
                    // opened by id. For example, if that id sits at index 4, the pager jumps to
                    // page 4 without animation; if it sits at index 0, nothing moves.
                    if (diaryIndex == 0 && diaryId != null) {
                        val index = diaries.indexOfFirst { it.id == diaryId }
                        if (index >= 0) {
                            diaryIndex = index
                            binding.viewPager.setCurrentItem(index, false)
                        }
                    }
                }
            }
        }
    }

    private fun loadDiaryContent(diary: DiaryEntity) {
        // Only written here.
        originalContent = diary.content
        val isEmptyDiary = isEmptyDiary(diary)
        // The empty check sets both flags, so a diary that opens empty is treated as new and
        // blank.
        isNewDiary = isEmptyDiary

        val wasBlankDiaryMode = isBlankDiaryMode
        isBlankDiaryMode = isEmptyDiary

        // A page that was blank and now receives a non-empty diary has its list reloaded, which
        // gives the pager its full page count.
        if (wasBlankDiaryMode && !isEmptyDiary) {
            loadNonEmptyDiariesAfterEdit()
        }

        // "center" and "right" map to their enums; any other value, including null-like or unknown
        // strings, becomes LEFT.
        currentAlignment = when (diary.alignment) {
            "center" -> TextAlignment.CENTER
            "right" -> TextAlignment.RIGHT
            else -> TextAlignment.LEFT
        }

        // The background is applied to whichever fragment is current right now, before the posted
        // load below.
        currentBackgroundId = diary.backgroundId
        applyBackgroundToContent()
        updateBackgroundSelection()

        // Posted so the pager has attached the page's fragment before it is looked up; the image
        // click listener is rebound to that same fragment.
        binding.viewPager.post {
            val fragment = getCurrentFragment()
            Log.d("DiaryEditorActivity", "loadDiaryContent: fragment=$fragment")
            setupImageClickListenerForCurrentFragment()
            fragment?.loadDiaryEntity(diary)

            // For an empty diary the keyboard is opened after 500 ms, and the layout listener then
            // enters edit mode.
            if (isNewDiary) {
                showKeyboardForEditor()
            }
        }
    }

    /**
     * Called when a blank diary turns non-empty, from loadDiaryContent, exitEditMode and
     * handleBackPress. Unlike loadNonEmptyDiariesList, it never moves the pager.
     */
    private fun loadNonEmptyDiariesAfterEdit() {
        Log.d("DiaryEditorActivity", "loadNonEmptyDiariesAfterEdit: start loading")
        lifecycleScope.launch {
            viewModel.loadAllNonEmptyDiaries()
            // Uses collect, not collectLatest, and keeps running; every later emission updates the
            // list and the page count. The page keeps the diary it shows (the one just written),
            // which need not be the list's first, so no other diary is loaded into it.
            viewModel.nonEmptyDiaries.collect { diaries ->
                if (diaries.isNotEmpty()) {
                    nonEmptyDiaries = diaries
                    diaryListSize = diaries.size

                    (binding.viewPager.adapter as? DiaryPagerAdapter)?.setItemCount(diaries.size)
                }
            }
        }
    }

    private fun setupImageClickListenerForCurrentFragment() {
        val fragment = getCurrentFragment()
        Log.d("DiaryEditorActivity", "setupImageClickListenerForCurrentFragment: fragment=$fragment")
        // The listener receives the clicked path, all paths and the position; the preview uses the
        // full list and the position.
        fragment?.setOnImageClickListener { clickedPath, allImagePaths, position ->
            Log.d("DiaryEditorActivity", "Image click listener invoked, opening preview")
            openImagePreview(allImagePaths, position)
        }
    }

    /**
     * Wraps each path in a LocalMedia with both path and realPath set to it, then opens the
     * preview at the clicked position with the list size as the count.
     */
    private fun openImagePreview(imagePaths: List<String>, position: Int) {
        val imageList = ArrayList<LocalMedia>()
        imagePaths.forEach { path ->
            val media = LocalMedia()
            media.path = path
            media.realPath = path
            imageList.add(media)
        }

        ImagePreviewActivity.startWithDeleteCallback(
            this,
            ArrayList(imageList),
            ArrayList(),
            position,
            imagePaths.size,
            { },
            { deletedPaths ->
                val fragment = getCurrentFragment()
                // Each deleted path is removed from whichever fragment is current when the preview
                // reports back, and a single save follows.
                deletedPaths.forEach { deletedPath ->
                    fragment?.removeImageByPath(deletedPath)
                }
                saveDiaryContent()
            }
        )
    }

    /**
     * Returns false when there is no diary or fragment, or when the content is over the limit, in
     * which case the toast shows only once. lastSavedContent is not updated here, so the next
     * debounced save still compares against the older value.
     */
    private fun saveDiaryContent(): Boolean {
        val diary = currentDiary ?: return false
        val richContent = getCurrentFragment()?.getContentJson() ?: return false
        if (isDiaryContentOverLimit(richContent, showEveryTime = false)) return false
        val alignmentStr = currentAlignment.name.lowercase()
        Log.d("DiaryEditorActivity", "saveDiaryContent: diaryId=${diary.id}, alignment=$alignmentStr")

        viewModel.saveDiaryContent(diary.id, richContent, alignmentStr)
        return true
    }

    private fun setupViewPager() {
        // The adapter starts with the diaryListSize at this moment and is resized later through
        // setItemCount.
        val adapter = DiaryPagerAdapter(this, diaryListSize)
        binding.viewPager.adapter = adapter

        // 设置边界效果 - 在RecyclerView 获取后
        setupEdgeEffect()

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The index is updated before any other work, so getCurrentFragment targets the
                // new page even in blank mode.
                diaryIndex = position

                // In blank mode no diary is loaded and no listener is rebound.
                if (isBlankDiaryMode) return

                // Positions outside the list, such as before the list arrives, load nothing. A
                // loaded diary reaches the page through the currentDiary collector in initData.
                if (position in nonEmptyDiaries.indices) {
                    val diary = nonEmptyDiaries[position]
                    viewModel.loadDiaryById(diary.id)
                }

                // Posted so the fragment for the newly selected page exists before the image
                // listener is attached to it.
                binding.viewPager.post {
                    setupImageClickListenerForCurrentFragment()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Saves once a swipe settles, not while pages are still moving.
                // Skipped until the diary for the selected page has been loaded into currentDiary.
                val pageDiaryId = nonEmptyDiaries.getOrNull(diaryIndex)?.id ?: currentDiary?.id
                // For example, right after a swipe to page 3, diaryIndex is 3 but currentDiary is
                // still the previous diary until the load arrives; the ids differ, so page 3's
                // content is not saved under the old id.
                if (state == ViewPager2.SCROLL_STATE_IDLE && pageDiaryId == currentDiary?.id) {
                    saveDiaryContentIfChanged()
                }
            }
        })

        // 设置ViewPager2滑动 - 编辑模式时禁用
        binding.viewPager.isUserInputEnabled = !isEditing
    }

    /**
     * 设置边界效果
     */
    private fun setupEdgeEffect() {
        // ViewPager2's first child is taken to be its internal RecyclerView; if the cast fails,
        // the method logs and returns, leaving the default edge effects in place.
        Log.d("DiaryEditorActivity", "setupEdgeEffect: 开始设置边界效果")

        // 获取 ViewPager2 内部的 RecyclerView
        val recyclerView = binding.viewPager.getChildAt(0) as? RecyclerView
        if (recyclerView == null) {
            Log.e("DiaryEditorActivity", "setupEdgeEffect: RecyclerView 获取失败")
            return
        }

        Log.d("DiaryEditorActivity", "setupEdgeEffect: RecyclerView 获取成功")

        // 记录上次触发时间，用于节流
        var lastTriggerTime = 0L

        // lastTriggerTime is captured by every effect this factory creates, so both ends of the
        // pager share one 500 ms throttle.
        recyclerView.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                Log.d("DiaryEditorActivity", "createEdgeEffect: direction=$direction")
                val throttleInterval = 500L
                return object : EdgeEffect(view.context) {
                    /**
                     * super keeps the default stretch or glow. The haptic click fires at most once
                     * per 500 ms; for example, pulls at 0, 300 and 600 ms vibrate at 0 and 600.
                     */
                    override fun onPull(deltaDistance: Float, displacement: Float) {
                        super.onPull(deltaDistance, displacement)
                        val now = System.currentTimeMillis()
                        if (now - lastTriggerTime > throttleInterval) {
                            lastTriggerTime = now
                            Log.d("DiaryEditorActivity", "onPull: direction=$direction")
                            HapticUtils.performClick(this@DiaryEditorActivity)
                        }
                    }
                }
            }
        }

        Log.d("DiaryEditorActivity", "setupEdgeEffect: EdgeEffectFactory 设置完成")
    }

    private fun setupToolbar() {
        // ========== 为工具栏按钮设置 GUTIFANGSONG 字体 ==========
        FontManager.applyHelperFont(this, binding.btnTime, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(this, binding.btnPaper, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(this, binding.btnAlign, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(this, binding.btnImage, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(this, binding.btnShare, FontManager.HelperFontType.GUTIFANGSONG)

        // The done button's first child is assumed to be its label. If it is not a TextView, the
        // font is simply skipped.
        val doneTextView = binding.btnDone.getChildAt(0) as? android.widget.TextView
        if (doneTextView != null) {
            FontManager.applyHelperFont(this, doneTextView, FontManager.HelperFontType.GUTIFANGSONG)
        }

        // "返回" / "完成" 按钮
        binding.btnAction.setOnClickListener {
            HapticUtils.performClick(this)
            // In edit mode this button acts as Done; otherwise it goes through the same back
            // handling as the system back key.
            if (isEditing) {
                // 编辑模式下点击，退出编辑模式并收起键盘
                hideKeyboard()
                exitEditMode()
            } else {
                // 非编辑模式下，按返回处理
                handleBackPress()
            }
        }

        // 时间按钮 - 插入当前时间
        binding.btnTime.setOnClickListener {
            HapticUtils.performClick(this)
            insertCurrentTime()
        }

        // 笺纸按钮 - 切换笺纸选择器显示状态
        binding.btnPaper.setOnClickListener {
            HapticUtils.performClick(this)
            // The button toggles the selector. Opening it first hides the keyboard, with
            // isOpeningPaperSelector set so the keyboard-hide does not end edit mode.
            if (isPaperSelectorVisible) {
                // 已显示，则隐藏
                hidePaperSelector()
            } else {
                // 未显示，则显示
                isOpeningPaperSelector = true
                hideKeyboard()
                // The selector appears 150 ms after the keyboard is hidden, and only then is the
                // guard flag cleared.
                binding.root.postDelayed({
                    showPaperSelector()
                    isOpeningPaperSelector = false
                }, 150)
            }
        }

        // 对齐按钮 - 切换文本对齐方式
        binding.btnAlign.setOnClickListener {
            HapticUtils.performClick(this)
            toggleAlignment()
        }

        // 配图按钮 - 打开图片选择器
        binding.btnImage.setOnClickListener {
            HapticUtils.performClick(this)
            showImagePicker()
        }

        // 分享按钮 - 跳转到分享页面
        binding.btnShare.setOnClickListener {
            HapticUtils.performClick(this)
            openShareActivity()
        }

        // 完成按钮 - 退出编辑模式
        binding.btnDone.setOnClickListener {
            HapticUtils.performClick(this)
            // 如果笺纸选择器显示中，先隐藏它
            if (isPaperSelectorVisible) {
                hidePaperSelector()
                // 收起键盘并退出编辑模式
                hideKeyboard()
                exitEditMode()
            } else {
                // 收起键盘并退出编辑模式
                hideKeyboard()
                exitEditMode()
            }
        }
    }

    /**
     * Holds only the background items, in display order, each tagged with its background id. The
     * trailing "more" item is excluded, so selection marking and font reapplication skip it.
     */
    private val paperItemViews = mutableListOf<View>()

    private fun setupPaperSelector() {
        // 动态添加笺纸背景项
        binding.layoutPaperItems.removeAllViews()
        // Both the container and the list are cleared first, so calling this again does not
        // duplicate items.
        paperItemViews.clear()

        // 获取所有可用背景并添加到笺纸选择器
        val allBackgrounds = DiaryBackground.getAllBackgrounds(this)

        allBackgrounds.forEach { background ->
            val itemView = createBackgroundItemView(background)
            binding.layoutPaperItems.addView(itemView)
            paperItemViews.add(itemView)
        }

        // 添加 "更多" 笺纸选项
        val moreView = createMorePaperItemView()
        binding.layoutPaperItems.addView(moreView)

        // Marks the current background, or background 1 while no diary is loaded.
        updateBackgroundSelection()
    }

    /**
     * 创建 "更多" 笺纸选项视图
     */
    private fun createMorePaperItemView(): View {
        // Inflated without attaching so the explicit addView in setupPaperSelector controls where
        // it goes.
        val inflater = LayoutInflater.from(this)
        val itemView = inflater.inflate(R.layout.item_more_paper, binding.layoutPaperItems, false)

        // 为 "更多" 文字设置明朝体字体
        val tvMorePaper = itemView.findViewById<android.widget.TextView?>(R.id.tvMorePaper)
        tvMorePaper?.let {
            FontManager.applyHelperFont(this, it, FontManager.HelperFontType.MINGCHAO)
        }

        // 设置点击事件 - 显示功能反馈对话框
        itemView.setOnClickListener {
            // 触发震动反馈
            HapticUtils.performClick(this)
            // Opens the paper-type feedback dialog; the submit callback only logs.
            FeatureFeedbackDialog.show(this, FeatureFeedbackType.PAPER) {
                Log.d("DiaryEditorActivity", "createMorePaperItemView: feedback submitted")
            }
        }

        return itemView
    }

    /**
     * 创建背景项视图
     */
    private fun createBackgroundItemView(background: DiaryBackground): View {
        val inflater = LayoutInflater.from(this)
        val itemView = inflater.inflate(R.layout.item_paper_style, binding.layoutPaperItems, false)

        val ivImage = itemView.findViewById<ImageView>(R.id.ivBackgroundImage)
        val viewBorder = itemView.findViewById<View>(R.id.viewSelectedBorder)
        val tvName = itemView.findViewById<TextView?>(R.id.tvBackgroundName)

        // 如果是纯白背景，设置白色背景而不是drawable
        if (background.id == 1) {
            ivImage.setBackgroundColor(Color.WHITE)
            ivImage.setImageDrawable(null)
        } else {
            ivImage.setImageResource(background.drawableRes)
        }

        if (tvName != null) {
            // 设置笺纸名称
            tvName.text = background.name
            // 为笺纸名称设置明朝体字体
            FontManager.applyHelperFont(this, tvName, FontManager.HelperFontType.MINGCHAO)
        }

        // 设置点击事件
        itemView.setOnClickListener {
            // 触发震动反馈
            HapticUtils.performClick(this)
            // 检查是否为VIP背景（背景ID ≥ 3 需要VIP）
            if (background.id >= 3 && !SharedPreferencesHelper.getBoolean(this, "subscription_active", false)) {
                // VIP未开通，跳转到开通页面
                val intent = android.content.Intent(this, com.valrebex.suji.ui.subscription.SubscriptionActivity::class.java)
                startActivity(intent)
            } else {
                // VIP已开通或为免费背景，正常选择背景
                selectBackground(background.id)
                // Applies the choice to the page and the selector first, then persists it to the
                // diary and as the default for new diaries.
                saveDiaryBackground()  // 保存背景选择
            }
        }

        // 保存背景ID到tag中
        itemView.tag = background.id

        // The id tag is what updateBackgroundSelection compares against.
        return itemView
    }

    private fun updateBackgroundSelection() {
        // Null falls back to 1, matching the white default in the item list.
        val selectedId = currentBackgroundId ?: 1

        paperItemViews.forEachIndexed { index, itemView ->
            val itemId = itemView.tag as? Int
            // Items whose tag is missing or not an Int never match, so their check icon is hidden.
            val isSelected = itemId == selectedId
            val ivCheck = itemView.findViewById<ImageView?>(R.id.ivCheckIcon)

            ivCheck?.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    /**
     * 设置键盘状态监听器
     */
    private fun setupKeyboardListener() {
        // Runs on every layout pass of the window, comparing the visible frame with the root view
        // height.
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            binding.rootLayout.getWindowVisibleDisplayFrame(rect)

            val screenHeight = binding.rootLayout.rootView.height
            val keypadHeight = screenHeight - rect.bottom

            val wasVisible = isKeyboardVisible
            // The keyboard counts as visible when more than 15% of the height is covered. For
            // example, with a 2400 px root, a visible bottom of 1500 leaves 900 > 360, so visible;
            // a 120 px navigation bar stays below 360, so not visible.
            isKeyboardVisible = keypadHeight > screenHeight * 0.15

            // Acts only on changes of state, since the listener fires many times without one.
            if (isKeyboardVisible != wasVisible) {
                Log.d("KeyboardFlow", "[键盘状态变化] isKeyboardVisible=$isKeyboardVisible, keypadHeight=$keypadHeight, screenHeight=$screenHeight")

                if (isKeyboardVisible) {
                    Log.d("KeyboardFlow", "[键盘弹起] 进入编辑模式")
                    // An opening keyboard closes the paper selector before entering edit mode.
                    if (isPaperSelectorVisible) {
                        hidePaperSelector()
                    }
                    enterEditMode()
                    getCurrentFragment()?.requestScrollToCursorAfterLayout()
                } else {
                    Log.d("KeyboardFlow", "[键盘收起] isEditing=$isEditing, isPaperSelectorVisible=$isPaperSelectorVisible, isOpeningImagePicker=$isOpeningImagePicker, isOpeningPaperSelector=$isOpeningPaperSelector")
                    // Edit mode ends on keyboard-hide only when none of the selector or picker
                    // guards is set.
                    if (isEditing && !isPaperSelectorVisible && !isOpeningImagePicker && !isOpeningPaperSelector) {
                        Log.d("KeyboardFlow", "[键盘收起] 触发退出编辑模式")
                        exitEditMode()
                    } else {
                        Log.d("KeyboardFlow", "[键盘收起] 不退出编辑模式（有标志位阻止）")
                    }
                }
            }
        }
        binding.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * 设置文本变化监听器
     */
    private fun setupTextChangeListener() {
        // A second page callback, separate from the one in setupViewPager, that only rebinds the
        // text watcher.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                attachTextWatcherToCurrentFragment()
            }
        })
    }

    private fun attachTextWatcherToCurrentFragment() {
        lifecycleScope.launch {
            // Waits 100 ms so the fragment for the new page has been attached, then adds a watcher
            // whose afterTextChanged triggers the debounced save.
            delay(100)
            val fragment = getCurrentFragment()
            fragment?.getRichEditor()?.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    scheduleAutoSave()
                }
            })
        }
    }

    /**
     * 安排自动保存（防抖）
     */
    private fun scheduleAutoSave() {
        // 防抖：取消之前的保存任务
        autoSaveJob?.cancel()
        // For example, changes at 0, 200 and 400 ms each cancel the pending job, so only one save
        // runs, at about 900 ms.
        autoSaveJob = lifecycleScope.launch {
            delay(500) // 500ms 后保存
            saveDiaryContentIfChanged()
        }
    }

    /**
     * 保存日记内容（仅在内容变化时）
     */
    private fun saveDiaryContentIfChanged() {
        // Skips when there is no diary or fragment, or when the JSON equals the last saved copy.
        val diary = currentDiary ?: return
        val richContent = getCurrentFragment()?.getContentJson() ?: return

        if (richContent != lastSavedContent) {
            // Over-limit content is not recorded as saved, so it is checked again on the next
            // change.
            if (isDiaryContentOverLimit(richContent, showEveryTime = false)) return
            lastSavedContent = richContent
            val alignment = currentAlignment.name.lowercase()
            viewModel.saveDiaryContent(diary.id, richContent, alignment)
        }
    }

    /**
     * 启动自动同步（定期）
     */
    private fun startAutoSync() {
        // The delay comes first, so the first save happens 30 seconds after start. Each round
        // saves whether or not anything changed, and the loop ends when its job or the lifecycle
        // scope is cancelled.
        autoSyncJob = lifecycleScope.launch {
            while (true) {
                delay(AUTO_SYNC_INTERVAL_MS)
                saveDiaryContentAndSync()
            }
        }
    }

    /**
     * 保存日记内容（超出字数限制时每次都提示）
     */
    private fun saveDiaryContentAndSync(): Boolean {
        // Used by the periodic loop, by leaving edit mode, by back handling and by onDestroy. Over
        // the limit it shows the toast on every call and returns false, and exitEditMode and
        // handleBackPress stop there, keeping the screen open.
        val diary = currentDiary ?: return false
        val richContent = getCurrentFragment()?.getContentJson() ?: return false
        if (isDiaryContentOverLimit(richContent, showEveryTime = true)) return false
        val alignment = currentAlignment.name.lowercase()

        viewModel.saveDiaryContent(diary.id, richContent, alignment)
        return true
    }

    /**
     * Within the limit, the shown-flag is reset. Over it, the toast shows when showEveryTime is
     * set or not yet shown; for example, three debounced over-limit saves toast once, and after
     * trimming below the limit the next overage toasts again.
     */
    private fun isDiaryContentOverLimit(content: String, showEveryTime: Boolean): Boolean {
        if (!DiaryContentLimit.isOverLimit(content)) {
            hasShownContentLimitToast = false
            return false
        }

        if (showEveryTime || !hasShownContentLimitToast) {
            showToast("日记字数超过限制，单篇最多可写20000字")
            hasShownContentLimitToast = true
        }
        return true
    }

    private fun enterEditMode() {
        isEditing = true
        // Swiping is disabled so horizontal drags while typing do not change pages.
        binding.viewPager.isUserInputEnabled = false
        updateViewState()

        // Edit mode shows the cursor; exitEditMode hides it again.
        getCurrentFragment()?.getRichEditor()?.setCursorVisible(true)
    }

    private fun exitEditMode() {
        // 如果是新日记，检查是否有内容（文字或图片）
        if (isNewDiary) {
            val plainText = getCurrentFragment()?.getPlainText()?.trim().orEmpty()
            val imageCount = getCurrentRichEditor()?.getImageCount() ?: 0
            Log.d("DiaryEditorActivity", "exitEditMode: plainText=$plainText, imageCount=$imageCount")
            if (plainText.isEmpty() && imageCount == 0) {
                // 新日记且没有内容，删除这个日记节点
                val diary = currentDiary
                if (diary != null) {
                    // Deletion finishes before the screen closes; without a diary, the screen
                    // closes at once.
                    lifecycleScope.launch {
                        viewModel.deleteDiarySync(diary.id, diary.date)
                        finish()  // 关闭编辑页面
                    }
                } else {
                    finish()
                }
                return
            }

            // If the content is over the limit, the method returns here and edit mode stays on.
            if (!saveDiaryContentAndSync()) return

            recordManualNewDiarySavedIfNeeded()

            // 有内容则正常保存
            isNewDiary = false
            isBlankDiaryMode = false

            loadNonEmptyDiariesAfterEdit()
        }

        // The paper selector flag is cleared too, so read mode wins in updateViewState.
        isEditing = false
        isPaperSelectorVisible = false
        binding.viewPager.isUserInputEnabled = true

        updateViewState()
        getCurrentFragment()?.getRichEditor()?.clearFocus()
        // Focus and cursor are dropped so the page reads as static text; the save below runs for
        // both new and existing diaries.
        getCurrentFragment()?.getRichEditor()?.setCursorVisible(false)

        // 保存日记内容
        saveDiaryContentAndSync()
    }

    private fun updateViewState() {
        // Priority runs selector, then editing, then read mode. Only read mode shows the bottom
        // bar, whose label is reset to the back text.
        when {
            isPaperSelectorVisible -> {
                binding.layoutToolbar.visibility = View.VISIBLE
                binding.scrollViewPaper.visibility = View.VISIBLE
                binding.layoutBottom.visibility = View.GONE
            }
            isEditing -> {
                binding.layoutToolbar.visibility = View.VISIBLE
                binding.scrollViewPaper.visibility = View.GONE
                binding.layoutBottom.visibility = View.GONE
            }
            else -> {
                binding.layoutToolbar.visibility = View.GONE
                binding.scrollViewPaper.visibility = View.GONE
                binding.layoutBottom.visibility = View.VISIBLE
                binding.tvActionButton.text = getString(R.string.editor_back)
            }
        }
        // Any visibility change shifts the layout, so the page is asked to keep the cursor in
        // view.
        getCurrentFragment()?.requestScrollToCursorAfterLayout()
    }

    private fun getCurrentFragment(): DiaryPageFragment? {
        val fragmentManager = supportFragmentManager
        // Finds the fragment tagged "f" plus the page index. It returns null when nothing with
        // that tag is attached or the fragment is not a DiaryPageFragment, and every caller
        // tolerates that null.
        val tag = "f$diaryIndex"
        val fragment = fragmentManager.findFragmentByTag(tag)
        return fragment as? DiaryPageFragment
    }

    private fun getCurrentEditText(): EditText? {
        return getCurrentFragment()?.getEditText()
    }

    private fun getCurrentRichEditor(): DiaryRichEditor? {
        return getCurrentFragment()?.getRichEditor()
    }

    fun isKeyboardOpen(): Boolean {
        // Exposes the last state seen by the layout listener.
        return isKeyboardVisible
    }

    private fun insertCurrentTime() {
        // Uses the current local time. The text joins a time-of-day label with the hour and minute
        // converted by ChineseNumberUtil.
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        val timePeriod = getTimePeriod(hour)
        val hourStr = ChineseNumberUtil.hourToChinese(hour)
        val minuteStr = ChineseNumberUtil.minuteToChinese(minute)

        val timeText = "$timePeriod${hourStr}点${minuteStr}分"

        val editText = getCurrentEditText()
        if (editText != null) {
            // The text is inserted at the selection start, with -1 (no selection) coerced to 0. A
            // selected range is not replaced; the text goes in front of it.
            val start = editText.selectionStart.coerceAtLeast(0)
            val editable = editText.text
            editable.insert(start, timeText)
        }
    }

    private fun getTimePeriod(hour: Int): String {
        // Hours 0, 1 and 23 fall to the late-night label; for example, hour 13 gives the noon
        // label and hour 1 the late-night one.
        return when (hour) {
            in 2..4 -> resources.getString(R.string.editor_time_dawn)
            in 5..7 -> resources.getString(R.string.editor_time_early_morning)
            in 8..11 -> resources.getString(R.string.editor_time_morning)
            in 12..13 -> resources.getString(R.string.editor_time_noon)
            in 14..17 -> resources.getString(R.string.editor_time_afternoon)
            in 18..19 -> resources.getString(R.string.editor_time_dusk)
            in 20..22 -> resources.getString(R.string.editor_time_evening)
            else -> resources.getString(R.string.editor_time_late_night)
        }
    }

    /**
     * 显示笺纸选择器
     */
    private fun showPaperSelector() {
        isPaperSelectorVisible = true
        // isEditing is set as well, so closing the selector leaves the toolbar in its edit-mode
        // layout.
        isEditing = true
        updateViewState()

        // 禁用ViewPager2滑动，避免冲突
        binding.viewPager.isUserInputEnabled = false

        // 计算当前选中笺纸的索引
        val allBackgrounds = DiaryBackground.getAllBackgrounds(this)
        val currentId = currentBackgroundId ?: 1
        // The index is looked up in the same list that built the items, so it matches their
        // display order.
        val selectedIndex = allBackgrounds.indexOfFirst { it.id == currentId }

        // 自动滚动到选中笺纸位置（在视图布局完成后执行）
        if (selectedIndex > 0) {
            binding.scrollViewPaper.post {
                // 获取单个笺纸项的宽度（从dimens资源获取）
                val itemWidth = resources.getDimensionPixelSize(R.dimen.paper_item_width)
                // 滚动到选中位置
                val scrollX = selectedIndex * itemWidth
                binding.scrollViewPaper.smoothScrollTo(scrollX, 0)
            }
        }
    }

    /**
     * 隐藏笺纸选择器
     */
    private fun hidePaperSelector() {
        // isEditing is left as it is, so the toolbar stays visible after the selector closes.
        isPaperSelectorVisible = false
        updateViewState()

        // 启用ViewPager2滑动
        binding.viewPager.isUserInputEnabled = true
    }

    private fun selectBackground(backgroundId: Int) {
        currentBackgroundId = backgroundId
        updateBackgroundSelection()
        // Affects only the fragment on screen; saveDiaryBackground persists it separately.
        applyBackgroundToContent()
    }

    private fun applyBackgroundToContent() {
        getCurrentFragment()?.setBackground(currentBackgroundId)
    }

    private fun saveDiaryBackground() {
        // Without a diary, neither the default preference nor the diary is updated.
        val diary = currentDiary ?: return
        SharedPreferencesHelper.putInt(
            this,
            KEY_DEFAULT_DIARY_BACKGROUND_ID,
            currentBackgroundId ?: 1
        )
        viewModel.saveDiaryBackground(diary.id, currentBackgroundId)
    }

    private fun getDefaultBackgroundId(): Int? {
        // A stored or missing value of 1 maps to DiaryBackground.DEFAULT_ID; any other stored id
        // is returned as it is.
        val savedBackgroundId = SharedPreferencesHelper.getInt(
            this,
            KEY_DEFAULT_DIARY_BACKGROUND_ID,
            1
        )
        return if (savedBackgroundId == 1) {
            DiaryBackground.DEFAULT_ID
        } else {
            savedBackgroundId
        }
    }

    private fun toggleAlignment() {
        // The new alignment is not saved here; the next save sends it along with the content.
        currentAlignment = currentAlignment.next()

        // The label is paired through this when: LEFT shows the center label, CENTER the right
        // label and RIGHT the left label.
        val alignText = when (currentAlignment) {
            TextAlignment.LEFT -> getString(R.string.editor_align_center)
            TextAlignment.CENTER -> getString(R.string.editor_align_right)
            TextAlignment.RIGHT -> getString(R.string.editor_align_left)
        }
        binding.btnAlign.text = alignText

        applyAlignmentToContent()
    }

    private fun applyAlignmentToContent() {
        // Affects only the fragment on screen.
        getCurrentFragment()?.setAlignment(currentAlignment)
    }

    private fun openShareActivity() {
        // Passes only the diary id; edits still waiting for the debounced save are not flushed
        // first.
        val diary = currentDiary ?: return
        val intent = Intent(this, ShareActivity::class.java)
        intent.putExtra(EXTRA_DIARY_ID, diary.id)
        startActivity(intent)
    }

    private fun getWeekdayName(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            Calendar.SUNDAY -> resources.getString(R.string.weekday_sunday)
            Calendar.MONDAY -> resources.getString(R.string.weekday_monday)
            Calendar.TUESDAY -> resources.getString(R.string.weekday_tuesday)
            Calendar.WEDNESDAY -> resources.getString(R.string.weekday_wednesday)
            Calendar.THURSDAY -> resources.getString(R.string.weekday_thursday)
            Calendar.FRIDAY -> resources.getString(R.string.weekday_friday)
            Calendar.SATURDAY -> resources.getString(R.string.weekday_saturday)
            else -> ""
        }
    }

    /**
     * 显示图片选择器
     */
    private fun showImagePicker() {
        // The rich editor is asked to keep its cursor position before the keyboard and focus go
        // away.
        getCurrentRichEditor()?.saveCursorPosition()

        // The flag is raised before hideKeyboard, so the keyboard-hide does not end edit mode.
        isOpeningImagePicker = true
        hideKeyboard()

        val isVipEnabled = SharedPreferencesHelper.getBoolean(this, "subscription_active", false)
        val currentImageCount = getCurrentRichEditor()?.getImageCount() ?: 0

        // Without a subscription, only one image is allowed; with one already present, the
        // subscription screen opens instead of the picker.
        if (!isVipEnabled && currentImageCount >= 1) {
            val intent = Intent(this, SubscriptionActivity::class.java)
            startActivity(intent)
            isOpeningImagePicker = false
            return
        }

        if (isVipEnabled) {
            // Subscribers get 20 images in total; for example, with 18 present the gallery allows
            // 2 more.
            val maxAllowed = 20 - currentImageCount
            if (maxAllowed <= 0) {
                showToast("最多只能插入20张图片")
                isOpeningImagePicker = false
                showKeyboardAndRestoreCursor()
                return
            }

            // Every outcome either starts the uploads or clears the flag and reopens the keyboard;
            // an empty result counts as a cancel.
            ImagePickerHelper.openGallery(this, maxAllowed) { selectedImages ->
                Log.d("DiaryEditorActivity", "Image picker callback: ${selectedImages.size} images")
                if (selectedImages.isNotEmpty()) {
                    val paths = ImagePickerHelper.getImagePaths(selectedImages)
                    if (paths.isNotEmpty()) {
                        uploadAndInsertImagesInQueue(paths)
                    } else {
                        showToast(getString(R.string.editor_image_load_failed))
                        isOpeningImagePicker = false
                        showKeyboardAndRestoreCursor()
                    }
                } else {
                    isOpeningImagePicker = false
                    showKeyboardAndRestoreCursor()
                }
            }
        } else {
            // Non-subscribers get a single picker; a null media item counts as a cancel, and an
            // empty path as a load failure.
            ImagePickerHelper.openSinglePicker(this) { selectedImage ->
                Log.d("DiaryEditorActivity", "Image picker callback: media=$selectedImage")
                if (selectedImage != null) {
                    val path = ImagePickerHelper.getImagePath(selectedImage)
                    Log.d("DiaryEditorActivity", "Image path: $path")
                    if (path.isNotEmpty()) {
                        uploadAndInsertImage(path)
                    } else {
                        showToast(getString(R.string.editor_image_load_failed))
                        isOpeningImagePicker = false
                        showKeyboardAndRestoreCursor()
                    }
                } else {
                    isOpeningImagePicker = false
                    showKeyboardAndRestoreCursor()
                }
            }
        }
    }

    /**
     * 上传并插入图片（队列方式）
     */
    private fun uploadAndInsertImagesInQueue(paths: List<String>) {
        // Uploads one image at a time, in order, inserting each successful one into the fragment
        // current at that moment.
        Log.d("DiaryEditorActivity", "uploadAndInsertImagesInQueue: ${paths.size} images")
        if (paths.isEmpty()) {
            isOpeningImagePicker = false
            showKeyboardAndRestoreCursor()
            return
        }

        showLoading("正在上传图片 (0/${paths.size})")
        isUploadingImage = true

        lifecycleScope.launch {
            var successCount = 0
            var failCount = 0
            // 逐张上传并插入
            paths.forEachIndexed { index, path ->
                when (val result = ImageUploader.upload(this@DiaryEditorActivity, path)) {
                    is ImageUploader.UploadResult.Success -> {
                        val imageId = getCurrentFragment()?.insertImageFromUrl(
                            result.cloudUrl,
                            result.width,
                            result.height
                        )
                        // An upload that succeeds but cannot be inserted counts as a failure.
                        if (imageId != null) successCount++ else failCount++
                    }
                    is ImageUploader.UploadResult.Failure -> {
                        failCount++
                    }
                }
                // Progress counts attempts, not successes. For example, with three paths and one
                // failure, it ends at 3/3 and the toast reports 2 succeeded and 1 failed.
                showLoading("正在上传图片 (${index + 1}/${paths.size})")
            }

            hideLoading()
            isUploadingImage = false
            if (failCount > 0) {
                showToast("$successCount 张上传成功，$failCount 张失败")
            }
            // A single save follows all inserts.
            saveDiaryContent()
            isOpeningImagePicker = false
            // Here the flag is cleared before the keyboard reopens, unlike the single-image path,
            // which holds it for 500 ms.
            showKeyboardImmediately()
        }
    }

    /**
     * 上传并插入图片
     */
    private fun uploadAndInsertImage(localPath: String) {
        Log.d("DiaryEditorActivity", "uploadAndInsertImage: $localPath")

        showLoading(getString(R.string.editor_image_uploading))
        isUploadingImage = true

        lifecycleScope.launch {
            val result = ImageUploader.upload(this@DiaryEditorActivity, localPath)
            Log.d("DiaryEditorActivity", "Upload result: $result")

            hideLoading()
            isUploadingImage = false

            when (result) {
                is ImageUploader.UploadResult.Success -> {
                    Log.d("KeyboardFlow", "[图片上传成功] 开始插入图片到编辑器")
                    val imageId = getCurrentFragment()?.insertImageFromUrl(
                        result.cloudUrl,
                        result.width,
                        result.height
                    )
                    Log.d("KeyboardFlow", "[图片插入] imageId=$imageId")

                    if (imageId != null) {
                        Log.d("KeyboardFlow", "[图片插入成功] 保存日记内容")
                        saveDiaryContent()
                        Log.d("KeyboardFlow", "[图片插入成功] 调用showKeyboardImmediately, 当前isOpeningImagePicker=$isOpeningImagePicker")
                        showKeyboardImmediately()
                        // The flag is held for 500 ms so keyboard transitions during the reopen do
                        // not exit edit mode.
                        binding.root.postDelayed({
                            Log.d("KeyboardFlow", "[延迟500ms] 重置isOpeningImagePicker, 当前isKeyboardVisible=$isKeyboardVisible")
                            isOpeningImagePicker = false
                        }, 500)
                    } else {
                        showToast(getString(R.string.editor_image_insert_failed))
                        Log.d("KeyboardFlow", "[图片插入失败] 重置isOpeningImagePicker并尝试弹出键盘")
                        isOpeningImagePicker = false
                        showKeyboardImmediately()
                    }
                }
                is ImageUploader.UploadResult.Failure -> {
                    // The uploader's error text is shown as is, then the keyboard is reopened.
                    showToast(result.error)
                    Log.d("KeyboardFlow", "[图片上传失败] error=${result.error}, 重置isOpeningImagePicker并尝试弹出键盘")
                    // 失败提示后重新弹出键盘
                    isOpeningImagePicker = false
                    showKeyboardImmediately()
                }
            }
        }
    }

    private fun hideKeyboard() {
        // Uses the focused view's window token; with no focused view, nothing happens.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.let { view ->
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 打开编辑器时弹出键盘
     */
    private fun showKeyboardForEditor() {
        // After 500 ms, focuses the page's text field, moves the cursor to the end and forces the
        // keyboard open.
        binding.viewPager.postDelayed({
            val editText = getCurrentFragment()?.getEditText()
            if (editText != null) {
                editText.requestFocus()
                editText.setSelection(editText.text?.length ?: 0)

                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }
        }, 500)
    }

    /**
     * 恢复键盘和编辑器焦点
     */
    private fun showKeyboardAndRestoreCursor() {
        Log.d("DiaryEditorActivity", "showKeyboardAndRestoreCursor called")
        // Same 500 ms delay, but it focuses the rich editor without moving its selection.
        binding.viewPager.postDelayed({
            val richEditor = getCurrentRichEditor()
            Log.d("DiaryEditorActivity", "showKeyboardAndRestoreCursor: richEditor=$richEditor")
            if (richEditor != null) {
                // 设置焦点
                richEditor.requestFocus()

                // 弹出键盘
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                val result = imm.showSoftInput(richEditor, InputMethodManager.SHOW_FORCED)
                Log.d("DiaryEditorActivity", "showKeyboardAndRestoreCursor: showSoftInput result=$result")
            }
        }, 500)
    }

    /**
     * 立即弹出键盘（用于图片插入后）
     */
    private fun showKeyboardImmediately() {
        Log.d("KeyboardFlow", "[showKeyboardImmediately] 开始尝试弹出键盘")
        // Despite the name, the steps are staggered: focus now, restartInput after 100 ms, show
        // after another 300 ms, and a cursor-scroll check 400 ms after that.
        val richEditor = getCurrentRichEditor()
        Log.d("KeyboardFlow", "[showKeyboardImmediately] richEditor=$richEditor, hasFocus=${richEditor?.hasFocus()}")
        if (richEditor != null) {
            // 重新获取焦点
            val focusResult = richEditor.requestFocus()
            Log.d("KeyboardFlow", "[showKeyboardImmediately] requestFocus result=$focusResult")

            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

            // 延迟后再处理输入法
            richEditor.postDelayed({
                Log.d("KeyboardFlow", "[showKeyboardImmediately] 100ms延迟后开始调用showSoftInput")

                // 使用 restartInput 重置输入法状态
                imm.restartInput(richEditor)
                Log.d("KeyboardFlow", "[showKeyboardImmediately] restartInput called")

                // 再次延迟弹出键盘
                richEditor.postDelayed({
                    Log.d("KeyboardFlow", "[showKeyboardImmediately] 300ms后尝试显示键盘")
                    // Tries an implicit show first, then a forced show, then toggleSoftInput, each
                    // only if the one before returned false.
                    val result = imm.showSoftInput(richEditor, InputMethodManager.SHOW_IMPLICIT)
                    Log.d("KeyboardFlow", "[showKeyboardImmediately] showSoftInput(IMPLICIT) result=$result")
                    if (!result) {
                        val forcedResult = imm.showSoftInput(richEditor, InputMethodManager.SHOW_FORCED)
                        Log.d("KeyboardFlow", "[showKeyboardImmediately] showSoftInput(FORCED) result=$forcedResult")

                        // 如果还不行，尝试使用 toggleSoftInput
                        if (!forcedResult) {
                            Log.d("KeyboardFlow", "[showKeyboardImmediately] showSoftInput 都失败，尝试 toggleSoftInput")
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                        }
                    }

                    // 键盘弹起后滚动到光标位置
                    richEditor.postDelayed({
                        Log.d("KeyboardFlow", "[showKeyboardImmediately] 400ms后检查键盘状态: isKeyboardVisible=$isKeyboardVisible")
                        // Scrolls only if the layout listener has seen the keyboard open by then.
                        if (isKeyboardVisible) {
                            Log.d("KeyboardFlow", "[showKeyboardImmediately] 键盘已弹起，滚动到光标位置")
                            getCurrentFragment()?.requestScrollToCursorAfterLayout()
                        }
                    }, 400)
                }, 300)
            }, 100)
        }
    }

    /**
     * 设置内容区域点击监听器
     */
    private fun setupContentAreaClick() {
        // Tapping the bottom bar in read mode opens the keyboard, and the layout listener then
        // enters edit mode.
        binding.layoutBottom.setOnClickListener {
            HapticUtils.performClick(this)
            showKeyboardForEditor()
        }
    }

    /**
     * 处理返回按钮
     */
    private fun handleBackPress() {
        Log.d("DiaryEditorActivity", "handleBackPress: isUploadingImage=$isUploadingImage")
        // Leaving is refused while an upload is running.
        if (isUploadingImage) {
            // 如果正在上传图片，显示提示并阻止返回
            showToast("图片正在上传中，请稍候...")
            return
        }

        val diary = currentDiary
        if (diary != null && isNewDiary) {
            // 检查是否有内容
            val richContent = getCurrentFragment()?.getContentJson() ?: ""
            val plainText = getCurrentFragment()?.getPlainText()?.trim().orEmpty()
            val imageCount = getCurrentRichEditor()?.getImageCount() ?: 0
            Log.d("DiaryEditorActivity", "handleBackPress: plainText=$plainText, imageCount=$imageCount")
            // Content exists when there is trimmed text or an image, or failing that non-empty
            // segments in the JSON. Empty or unparseable JSON counts as no content.
            val hasContent = (plainText.isNotEmpty() || imageCount > 0) || try {
                val jsonObject = JsonParser.parseString(richContent).asJsonObject
                val segments = jsonObject.getAsJsonArray("segments")
                segments != null && segments.size() > 0
            } catch (e: Exception) {
                false
            }

            Log.d("DiaryEditorActivity", "handleBackPress: hasContent=$hasContent")
            // A new diary with no content is deleted before the screen closes.
            if (!hasContent) {
                // 没有内容，删除新创建的空日记
                lifecycleScope.launch {
                    viewModel.deleteDiarySync(diary.id, diary.date)
                    finish()
                }
                return
            }

            Log.d("DiaryEditorActivity", "handleBackPress: has content, saving and loading list")
            // Over-limit content stops the back action here, before any state is changed.
            if (!saveDiaryContentAndSync()) return

            recordManualNewDiarySavedIfNeeded()

            isNewDiary = false
            isBlankDiaryMode = false
            loadNonEmptyDiariesAfterEdit()
        }

        Log.d("DiaryEditorActivity", "handleBackPress: finishing activity")
        // Every path that reaches here saves once more; the screen closes only if that save passes
        // the limit check.
        if (!saveDiaryContentAndSync()) return
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Mirrors the back/done button: in edit mode, back leaves edit mode instead of the screen.
        if (isEditing) {
            hideKeyboard()
            exitEditMode()
        } else {
            handleBackPress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the keyboard listener and stops the save jobs before the final save.
        keyboardListener?.let { binding.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        autoSaveJob?.cancel()
        autoSyncJob?.cancel()

        // 保存当前日记内容
        val hasContent = getCurrentFragment()?.getPlainText()?.trim().orEmpty().isNotEmpty()
        if (hasContent) {
            saveDiaryContentAndSync()
        }
    }

    companion object {
        /**
         * EXTRA_DIARY_ID is also the key used when opening ShareActivity.
         */
        const val EXTRA_DIARY_ID = "diary_id"
        const val EXTRA_DIARY_DATE = "diary_date"
        const val EXTRA_DIARY_CONTENT = "diary_content"
        const val EXTRA_YEAR = "year"
        const val EXTRA_MONTH = "month"
        const val EXTRA_DAY = "day"
        const val EXTRA_DIARY_INDEX = "diary_index"
        const val EXTRA_DIARY_LIST_SIZE = "diary_list_size"

        /**
         * Preference holding the last chosen background, read by getDefaultBackgroundId for newly
         * created diaries.
         */
        private const val KEY_DEFAULT_DIARY_BACKGROUND_ID = "default_diary_background_id"
    }
}

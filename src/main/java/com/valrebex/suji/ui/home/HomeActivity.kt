/*
 * Shows one month of diary days as a list and hosts the prompts that open from the home screen.
 * For each day up to today (or the whole month for past months) it builds a DiaryItem when
 * diaryMap has an entry, otherwise a PendingDateItem or nothing depending on the filter mode, plus
 * a trailing TomorrowItem in the current month. Every month change (intent extras, the year and
 * month pickers, pull-down and pull-up) updates the title, asks the view model for that month,
 * clears diaryMap and rebuilds placeholders; the diaries flow collector then supplies the real
 * entries. Display style and filter mode come from shared preferences, and a changed style re-runs
 * the RecyclerView setup with another item layout. Each resume reapplies fonts and runs a chain:
 * diary-safety prompt, else review prompt, else the resume-time notification check.
 */
package com.valrebex.suji.ui.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.DisplayStyle
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.data.model.TomorrowItem
import com.valrebex.suji.databinding.ActivityHomeBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.calendar.CalendarActivity
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.search.SearchActivity
import com.valrebex.suji.ui.settings.SettingsActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.ui.viewmodel.DiaryViewModel
import com.valrebex.suji.ui.widget.CustomDialog
import com.valrebex.suji.ui.widget.NewDiaryHintPopup
import com.valrebex.suji.ui.widget.PageSortOptionsPopup
import com.valrebex.suji.utils.AccountPresentation
import com.valrebex.suji.utils.AppReviewPromptTracker
import com.valrebex.suji.utils.AppStoreReviewLauncher
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.ChineseNumberUtil
import com.valrebex.suji.utils.CloudSyncEnableHelper
import com.valrebex.suji.utils.DiarySafetyPromptContent
import com.valrebex.suji.utils.DiarySafetyPromptTracker
import com.valrebex.suji.utils.DiarySafetyPromptType
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.NetworkInterceptor
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.valrebex.suji.utils.TrackEventReporter
import com.valrebex.suji.utils.UmengPushHelper
import com.drake.brv.utils.linear
import com.drake.brv.utils.setModels
import com.drake.brv.utils.setup
import com.lxj.xpopup.XPopup
import com.umeng.commonsdk.UMConfigure
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 首页Activity
 */
class HomeActivity : BaseActivity<ActivityHomeBinding>() {

    /**
     * Internal, so code elsewhere in the module that is handed this activity can reach it.
     * Supplies the diaries flow collected in observeDiaries, per-month loading, diary summaries
     * and the diary count used by the reminder dialog.
     */
    internal val viewModel: DiaryViewModel by viewModels(factoryProducer = ProvideHomeViewModelFactory)
    /**
     * HomeCloudSyncTrigger is created lazily on the first onResume, with the login check and the
     * sync requester it takes.
     */
    private val cloudSyncTrigger by lazy {
        // onHomeResumed is called on every resume, not only the first one that creates the
        // trigger.
        HomeCloudSyncTrigger(
            CloudSyncLoginCheck(this),
            CloudSyncRequester
        )
    }
    
    // 日记Map: day -> DiaryEntity
    internal var diaryMap: Map<Int, DiaryEntity> = emptyMap()
    
    // 列表数据
    private val listData = mutableListOf<Any>()
    
    // 当前选择的年月，null表示使用当前月份
    internal var selectedYear: Int? = null
    /**
     * Month is 1-based (January = 1), so every value read from Calendar.MONTH gets + 1 before it
     * is compared or stored. initData always sets both fields and nothing in this class sets them
     * back to null, so the null fallbacks elsewhere only matter before initData runs.
     */
    internal var selectedMonth: Int? = null
    
    // 首页显示模式（数字、待写日或折叠）
    internal var currentFilterMode: PageFilterMode = PageFilterMode.PENDING
    /**
     * Decides both the item layout chosen in setupRecyclerView and the branch taken in
     * bindDiaryItem, so the two must always agree; checkAndUpdateDisplayStyle compares it with the
     * stored display_style id on each resume and updates both together.
     */
    private var currentDisplayStyle: DisplayStyle = DisplayStyle.HORIZONTAL_CHINESE_DATE
    
    // 是否是首次加载（用于首次进入时滚动到底部）
    private var isFirstLoad = true

    /**
     * True while the review dialog is open; checkAndShowReviewPromptIfNeeded returns early while
     * it is set, and every dialog callback clears it.
     */
    private var isReviewPromptShowing = false
    /**
     * Same guard for the diary-safety dialogs. For the cloud-sync prompt the confirm button does
     * not clear it; enableCloudSyncFromSafetyPrompt does once the enable call returns.
     */
    private var isSafetyPromptShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        AccountPresentation.applyNightMode(this)
        // Night mode is applied before super.onCreate, so it is already in place when the base
        // class starts creating the activity.
        super.onCreate(savedInstanceState)
    }
    
    companion object {
        /**
         * KEY_NOTIFICATION_PERMISSION_REQUESTED becomes true when either button of the reminder
         * dialog is pressed, and it gates both that dialog and the resume-time reminder check.
         */
        private const val KEY_NEW_DIARY_HINT_SHOWN = "new_diary_hint_shown"
        private const val KEY_PAGE_FILTER_MODE = "page_filter_mode"
        private const val KEY_NOTIFICATION_PERMISSION_REQUESTED = "notification_permission_requested"
        const val EXTRA_YEAR = "extra_year"
        const val EXTRA_MONTH = "extra_month"
        /**
         * Earliest year listed in the year picker and the earliest month goToPreviousMonth can
         * reach; from January of this year a further pull-down changes nothing.
         */
        private const val START_YEAR = 2010
        
        /**
         * 启动排版页（带参数）
         */
        fun start(context: android.content.Context, year: Int, month: Int) {
            val intent = Intent(context, HomeActivity::class.java).apply {
                putExtra(EXTRA_YEAR, year)
                putExtra(EXTRA_MONTH, month)
                // CLEAR_TOP with SINGLE_TOP makes an existing HomeActivity in the task finish the
                // activities above it and receive onNewIntent with the new year and month, instead
                // of a second instance being created.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
        }
    }

    override fun createBinding(): ActivityHomeBinding {
        return ActivityHomeBinding.inflate(layoutInflater)
    }

    /**
     * The stored display style and filter mode are loaded before setupRecyclerView, because the
     * item layout is picked from currentDisplayStyle at setup time and cannot change without
     * setting up again. loadFilterMode also runs in initData.
     */
    override fun initView() {
        // 加载显示样式（在其他初始化之前，确保样式正确）
        loadDisplayStyle()
        
        // 加载过滤模式
        loadFilterMode()
        
        // 设置底部栏事件
        setupBottomBar()
        
        // 设置RecyclerView
        setupRecyclerView()
        
        // 设置刷新布局
        setupRefreshLayout()
        
        // 设置待办日期点击事件
        setupPendingDates()
        
        // 调整底部内边距
        adjustBottomPadding(binding.layoutBottom)
    }

    /**
     * Each resume rechecks the stored style (a change re-runs the adapter setup and rebuilds the
     * list) and calls notifyDataSetChanged so rows rebind with current fonts. The prompt chain is
     * strictly sequential: the review check only starts from the safety check's onNoPrompt, and
     * OnResumePermissionCheck only from the review check's onNoPrompt, so at most one of the two
     * dialogs opens per resume. A safety dialog already open stops the whole chain for that
     * resume.
     */
    override fun onResume() {
        super.onResume()
        cloudSyncTrigger.onHomeResumed()
        
        // 每日启动上报 daily_active
        TrackEventReporter.reportDaily(this, "daily_active")
        
        // 应用全局 UI 字体（覆盖 XML 中的字体）
        // 首页时间标签 - 正文明朝体
        FontManager.applyHelperFont(this, binding.tvYear, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvMonth, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvYearSuffix, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvMonthSuffix, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvEmptyMonth, FontManager.HelperFontType.MINGCHAO)
        
        // 底部菜单 - 正文明朝体
        applyBottomMenuFonts()
        
        // 检查是否需要更新显示样式
        checkAndUpdateDisplayStyle()
        
        // 刷新 RecyclerView（确保字体正确应用）
        binding.recyclerView.adapter?.notifyDataSetChanged()

        // 回到首页时优先检测“日记安全”，其次检测好评提醒，都没有时检查通知权限并设置提醒
        checkAndShowDiarySafetyPromptIfNeeded(
            onNoPrompt = {
                checkAndShowReviewPromptIfNeeded(onNoPrompt = OnResumePermissionCheck(this@HomeActivity))
            }
        )
    }

    /**
     * observeDiaries starts collecting before loadMonthData asks for the month, and the
     * push-related calls run after the month has been requested.
     */
    override fun initData() {
        // 检查是否有传递的年月参数
        val year = intent.getIntExtra(EXTRA_YEAR, 0)
        val month = intent.getIntExtra(EXTRA_MONTH, 0)
        
        // Missing extras read as 0, and both values must be positive, so a year with month 0 also
        // falls back to today's month.
        if (year > 0 && month > 0) {
            selectedYear = year
            selectedMonth = month
        } else {
            // 默认使用当前年月
            val calendar = Calendar.getInstance()
            selectedYear = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is 0-based: March gives 2, stored as 3.
            selectedMonth = calendar.get(Calendar.MONTH) + 1
        }
        
        // 更新标题
        updateYearMonthDisplay()
        
        // 加载过滤模式
        loadFilterMode()
        
        // 观察数据变化（使用 Flow 替代 LiveData）
        observeDiaries()
        
        // 加载数据（只加载对应年月的）
        loadMonthData()
        
        // 获取并保存 OAID
        fetchOaid()
        
        // 注册推送服务
        registerPushService()
        
        // 同步推送 Token
        syncPushToken()
    }

    /**
     * 处理新的 Intent（当从日历点击跳转时会被调用）
     */
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later reads of intent see these extras rather
        // than the ones the activity was first started with.
        setIntent(intent)
        
        // 更新年月参数
        val year = intent.getIntExtra(EXTRA_YEAR, 0)
        val month = intent.getIntExtra(EXTRA_MONTH, 0)
        
        // Missing or invalid extras keep the current selection and title as they are.
        if (year > 0 && month > 0) {
            selectedYear = year
            selectedMonth = month
            updateYearMonthDisplay()
        }
        // Reloaded either way: Home is brought forward after a login, whose user owns other diaries.
        loadMonthDataAndRefreshPlaceholders()
    }
    
    /**
     * 获取 OAID 并保存
     */
    private fun fetchOaid() {
        try {
            // The OAID arrives in a callback; null or empty values are not saved, so
            // NetworkInterceptor keeps whatever it had. The try covers only exceptions raised
            // while getOaid itself runs.
            UMConfigure.getOaid(this) { oaid ->
                Log.i("HomeActivity", "OAID: $oaid")
                if (!oaid.isNullOrEmpty()) {
                    // 保存 OAID，供 NetworkInterceptor 使用
                    NetworkInterceptor.saveOaid(oaid)
                }
            }
        } catch (e: Exception) {
            Log.e("HomeActivity", "Failed to get OAID", e)
        }
    }
    
    /**
     * 注册推送服务
     */
    private fun registerPushService() {
        // 检查是否已同意隐私政策
        if (SharedPreferencesHelper.getBoolean(this, "privacy_agreed", false)) {
            // Push registration happens only after privacy_agreed is stored as true; a missing key
            // counts as false, and no retry happens here if the flag changes later.
            UmengPushHelper.registerPush(this)
        }
    }

    /**
     * Loads the prompt user on the IO dispatcher, then lets DiarySafetyPromptTracker consume
     * pending events and return a prompt type or null. Any exception is logged and treated as
     * null, which still falls through to onNoPrompt, so a failed check does not block the review
     * check. The early return while a safety dialog is open skips onNoPrompt as well.
     */
    private fun checkAndShowDiarySafetyPromptIfNeeded(onNoPrompt: () -> Unit) {
        if (isSafetyPromptShowing) return

        lifecycleScope.launch {
            val promptType = try {
                val user = withContext(Dispatchers.IO) {
                    loadDiarySafetyPromptUser()
                }
                DiarySafetyPromptTracker.consumePendingEventsAndResolvePrompt(this@HomeActivity, user)
            } catch (e: Exception) {
                Log.e("HomeActivity", "检查日记安全提醒失败", e)
                null
            }

            if (promptType == null) {
                onNoPrompt()
                return@launch
            }

            // The flag is set and the prompt is marked shown before any dialog opens; the
            // MEMBERSHIP branch then suspends for the diary count on IO, and a resume during that
            // wait sees the flag and returns.
            isSafetyPromptShowing = true
            DiarySafetyPromptTracker.markPromptShown(this@HomeActivity, promptType)
            when (promptType) {
                DiarySafetyPromptType.MEMBERSHIP -> {
                    val diaryCount = resolveSafetyPromptDiaryCount()
                    showMembershipSafetyPrompt(diaryCount)
                }
                DiarySafetyPromptType.CLOUD_SYNC -> showCloudSyncSafetyPrompt()
            }
        }
    }

    /**
     * Keeps the count query off the main thread; the number only feeds the membership prompt text.
     */
    private suspend fun resolveSafetyPromptDiaryCount(): Int {
        return withContext(Dispatchers.IO) {
            countDiariesForSafetyPrompt()
        }
    }

    /**
     * Confirm sends logged-in users to SubscriptionActivity and everyone else to LoginActivity;
     * cancel, confirm and dismiss all clear isSafetyPromptShowing.
     */
    private fun showMembershipSafetyPrompt(totalDiaryCount: Int) {
        val content = DiarySafetyPromptContent.membership(totalDiaryCount)
        CustomDialog.showConfirm(
            context = this,
            title = content.title,
            message = content.message,
            cancelText = content.cancelText,
            confirmText = content.confirmText,
            onCancel = {
                isSafetyPromptShowing = false
            },
            onConfirm = {
                isSafetyPromptShowing = false
                if (AuthManager.isLoggedIn(this)) {
                    startActivity(android.content.Intent(this, SubscriptionActivity::class.java))
                } else {
                    startActivity(android.content.Intent(this, LoginActivity::class.java))
                }
            },
            onDismiss = {
                isSafetyPromptShowing = false
            }
        )
    }

    private fun showCloudSyncSafetyPrompt() {
        val content = DiarySafetyPromptContent.cloudSync()
        // Unlike the other dialogs, confirm does not clear isSafetyPromptShowing here;
        // enableCloudSyncFromSafetyPrompt clears it after the enable call returns. Dismiss clears
        // it only while the activity is not finishing.
        CustomDialog.showConfirm(
            context = this,
            title = content.title,
            message = content.message,
            cancelText = content.cancelText,
            confirmText = content.confirmText,
            onCancel = {
                isSafetyPromptShowing = false
            },
            onConfirm = {
                enableCloudSyncFromSafetyPrompt()
            },
            onDismiss = {
                if (!isFinishing) {
                    isSafetyPromptShowing = false
                }
            }
        )
    }

    /**
     * Mirrors the safety check: the user is loaded on IO, the tracker decides, and a failure
     * counts as no prompt and continues to onNoPrompt. While a review dialog is already open it
     * returns without calling onNoPrompt, so the notification check is skipped for that resume.
     */
    private fun checkAndShowReviewPromptIfNeeded(onNoPrompt: () -> Unit) {
        if (isReviewPromptShowing) {
            return
        }
        lifecycleScope.launch {
            val shouldShow = try {
                val user = withContext(Dispatchers.IO) {
                    loadReviewPromptUser()
                }
                AppReviewPromptTracker.consumePendingAndShouldShow(this@HomeActivity, user)
            } catch (e: Exception) {
                Log.e("HomeActivity", "检查好评提醒失败", e)
                false
            }
            if (!shouldShow) {
                onNoPrompt()
                return@launch
            }
            isReviewPromptShowing = true
            showReviewPrompt()
        }
    }

    /**
     * 展示好评提醒
     */
    private fun showReviewPrompt() {
        // Confirm marks the review as completed before trying to open the store, so when
        // AppStoreReviewLauncher.open returns false only a toast appears and the tracker still
        // records completion.
        CustomDialog.showConfirm(
            context = this,
            title = "您的鼓励很重要",
            message = "请给我一个真诚的评论，它将鼓励我们把产品做得更好，给您带来更多功能。非常感谢！",
            cancelText = "下次再说",
            confirmText = "鼓励一下",
            onCancel = {
                isReviewPromptShowing = false
            },
            onConfirm = {
                AppReviewPromptTracker.markReviewCompleted(this)
                isReviewPromptShowing = false
                if (!AppStoreReviewLauncher.open(this)) {
                    showToast(getString(R.string.app_store_unavailable))
                }
            },
            onDismiss = {
                isReviewPromptShowing = false
            }
        )
    }

    private fun enableCloudSyncFromSafetyPrompt() {
        // Runs on lifecycleScope, so the request is tied to this activity's lifetime. The flag is
        // cleared after the call returns whatever the outcome; a failure shows its message, or the
        // fallback text when the message is null.
        lifecycleScope.launch {
            val result = CloudSyncEnableHelper.enableAndTriggerSync(this@HomeActivity)
            isSafetyPromptShowing = false
            result.onSuccess {
                showToast("自动云同步已开启")
            }.onFailure { error ->
                showToast(error.message ?: "网络错误，请稍后重试")
            }
        }
    }
    
    /**
     * 同步推送 Token
     */
    private fun syncPushToken() {
        // 手动触发同步推送 Token
        UmengPushHelper.manualSyncPushToken(this)
    }
    
    /**
     * 观察日记列表变化
     */
    private fun observeDiaries() {
        lifecycleScope.launch {
            // collectLatest cancels an unfinished handler when a newer list arrives, so only the
            // latest emission reaches updateDiaryMap. Collection lasts as long as lifecycleScope,
            // including while the activity is stopped.
            viewModel.diaries.collectLatest { diaries ->
                // 按日建立索引并刷新列表
                updateDiaryMap(diaries, this@HomeActivity)
            }
        }
    }
    
    /**
     * 刷新列表数据
     */
    fun refreshListData() {
        // Rebuilds the whole list from diaryMap, the selected year and month and the filter mode,
        // hands the same listData instance to setModels, then toggles the empty view. Public, and
        // also called after month, filter and style changes.
        listData.clear()
        val monthData = generateMonthData()
        listData.addAll(monthData)
        
        binding.recyclerView.setModels(listData)
        updateEmptyViewVisibility()

        // 首次加载完成后，滚动到底部（显示最新内容）
        if (isFirstLoad && listData.isNotEmpty()) {
            // isFirstLoad flips only on a non-empty list, so an empty first build leaves the
            // auto-scroll for the next non-empty one. The scroll is posted so it runs after
            // setModels has been handled, and lastPosition is read inside the post from listData,
            // which may have been rebuilt in between, hence the bounds check.
            isFirstLoad = false
            binding.recyclerView.post {
                // 滚动到最后一个元素（底部）
                val lastPosition = listData.size - 1
                if (lastPosition >= 0) {
                    binding.recyclerView.scrollToPosition(lastPosition)
                }
            }
        }
    }
    
    /**
     * 加载过滤模式
     */
    private fun loadFilterMode() {
        // A missing key yields PENDING through the default, and a stored name that matches no
        // constant makes valueOf throw, which also falls back to PENDING.
        val saved = SharedPreferencesHelper.getString(this, KEY_PAGE_FILTER_MODE, PageFilterMode.PENDING.name)
        currentFilterMode = try {
            PageFilterMode.valueOf(saved)
        } catch (e: Exception) {
            PageFilterMode.PENDING
        }
    }
    
    /**
     * 加载显示样式（默认为横式时间）
     */
    private fun loadDisplayStyle() {
        // Reads the same display_style id that checkAndUpdateDisplayStyle compares on every
        // resume.
        val styleId = SharedPreferencesHelper.getInt(this, "display_style", DisplayStyle.HORIZONTAL_CHINESE_DATE.id)
        currentDisplayStyle = DisplayStyle.fromId(styleId)
    }

    
    /**
     * 保存过滤模式
     */
    private fun saveFilterMode(mode: PageFilterMode) {
        // Stores the enum name, the form loadFilterMode parses with valueOf; renaming a constant
        // would make older stored values fall back to PENDING. The list is rebuilt at once so the
        // popup choice shows immediately.
        currentFilterMode = mode
        SharedPreferencesHelper.putString(this, KEY_PAGE_FILTER_MODE, mode.name)
        // 刷新列表数据
        refreshListData()
    }
    
    /**
     * 检查并更新显示样式
     */
    private fun checkAndUpdateDisplayStyle() {
        // setupRecyclerView has to run again because the item layout is fixed at setup: vertical
        // layouts bind tvDate while horizontal ones bind tvDayNumber and tvWeekday, so rebinding
        // alone would look up views the old layout lacks.
        val styleId = SharedPreferencesHelper.getInt(this, "display_style", DisplayStyle.HORIZONTAL_CHINESE_DATE.id)
        val newStyle = DisplayStyle.fromId(styleId)
        if (newStyle != currentDisplayStyle) {
            currentDisplayStyle = newStyle
            // 重新设置 RecyclerView
            setupRecyclerView()
            // 刷新列表
            refreshListData()
        }
    }
    
    /**
     * 检查是否需要显示通知权限弹框（首次新建日记时）
     */
    fun checkAndShowNotificationPermissionDialog() {
        // Once either dialog button has been pressed the key is true and this returns without any
        // query. Otherwise the diary count is fetched in a coroutine and the dialog opens only
        // when at least one diary exists; with zero diaries nothing is stored, so the check
        // repeats on the next call.
        val hasRequested = SharedPreferencesHelper.getBoolean(this, KEY_NOTIFICATION_PERMISSION_REQUESTED, false)
        Log.d("ReminderFlow", "[检查] 是否已请求过通知权限: $hasRequested")
        if (hasRequested) {
            // 已经请求过权限，不再显示弹框
            return
        }
        
        lifecycleScope.launch {
            // 检查是否有历史日记
            val diaryCount = viewModel.getDiaryCount()
            Log.d("ReminderFlow", "[检查] 日记数量: $diaryCount")
            if (diaryCount > 0) {
                // 有历史日记，显示通知权限弹框
                Log.d("ReminderFlow", "[显示] 准备显示首次写日记提醒弹框")
                showNotificationPermissionDialog()
            }
        }
    }
    
    /**
     * 检查通知权限（返回到首页时使用）
     * Android 12及以下：检查是否已在系统设置中开启权限，如果开启了才调用API
     * Android 13+：不在这里检查
     */
    fun checkNotificationPermissionAndSetReminder() {
        // Android 13+ 不在这里检查
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Three early returns: Android 13 or later (that path requests the permission and sets
            // the reminder straight from the dialog), the dialog not yet answered, and the
            // reminder already set. On older versions the dialog only opens system settings, so
            // this runs on return to Home to see whether notifications were turned on there.
            return
        }
        
        // 检查用户是否已经点击过弹框的按钮
        if (!SharedPreferencesHelper.getBoolean(this, KEY_NOTIFICATION_PERMISSION_REQUESTED, false)) {
            return
        }

        // 检查是否已经设置过提醒（避免重复设置）
        if (SharedPreferencesHelper.getBoolean(this, "has_set_reminder_after_permission", false)) {
            return
        }

        // Android 12及以下：检查是否已在系统设置中开启权限
        val hasPermission = hasNotificationPermission()
        Log.d("ReminderFlow", "[回到首页] Android 12及以下，检查通知权限: $hasPermission")
        if (hasPermission) {
            // 已经开启了权限，调用API设置提醒
            Log.d("ReminderFlow", "[回到首页] 通知权限已开启，调用API设置提醒")
            // The flag is written before setDefaultReminder runs, so a not-logged-in return inside
            // it, or a failed schedule, is not retried on later resumes.
            SharedPreferencesHelper.putBoolean(this, "has_set_reminder_after_permission", true)
            setDefaultReminder()
        } else {
            // 权限未开启，不调用API
            Log.d("ReminderFlow", "[回到首页] 通知权限未开启，不调用API")
        }
    }
    
    /**
     * 显示首次写日记提醒弹框
     */
    private fun showNotificationPermissionDialog() {
        Log.d("ReminderFlow", "[弹框] 显示首次写日记提醒弹框")
        // Both buttons store KEY_NOTIFICATION_PERMISSION_REQUESTED; if the dialog closes without
        // either callback running, the key stays false and the dialog can appear again.
        CustomDialog.showConfirm(
            context = this,
            title = "打开日记提醒",
            message = "主动提醒你写日记，不要错过每天的美好回忆",
            cancelText = "取消",
            confirmText = "确定",
            onCancel = {
                // 如果点击取消，标记为已处理，不再显示弹框
                Log.d("ReminderFlow", "[用户操作] 点击了取消按钮")
                SharedPreferencesHelper.putBoolean(this, KEY_NOTIFICATION_PERMISSION_REQUESTED, true)
            },
            onConfirm = {
                Log.d("ReminderFlow", "[用户操作] 点击了确定按钮")
                // 标记为已处理
                SharedPreferencesHelper.putBoolean(this, KEY_NOTIFICATION_PERMISSION_REQUESTED, true)
                
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // Android 13+：并行请求权限和调用接口
                    Log.d("ReminderFlow", "[流程] Android 13+，并行执行权限申请和API调用")
                    // The permission request and the reminder call both start here;
                    // setDefaultReminder does not wait for the permission result.
                    requestNotificationPermission()
                    setDefaultReminder()
                } else {
                    // Android 12及以下：跳转系统设置页
                    Log.d("ReminderFlow", "[流程] Android 12及以下，跳转到系统设置")
                    openNotificationSettings()
                }
            }
        )
    }
    
    /**
     * 请求通知权限（Android 13+）
     * 注意：Android 12及以下不会调用此方法，因为会直接跳转到系统设置页
     */
    private fun requestNotificationPermission() {
        // Requests only when the permission is missing. The branch for older versions only logs,
        // since on those versions the dialog sends users to system settings instead of calling
        // this method.
        Log.d("ReminderFlow", "[权限] 开始请求通知权限, Android版本: ${android.os.Build.VERSION.SDK_INT}")
        
        // 检查当前权限状态
        val hasPermission = hasNotificationPermission()
        Log.d("ReminderFlow", "[权限] 当前通知权限状态: $hasPermission")

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13+，使用系统权限请求对话框
            Log.d("ReminderFlow", "[权限] Android 13+")
            // notificationPermissionLauncher is registered in a property initializer, during
            // construction, which meets the rule that registerForActivityResult must be called
            // before the activity reaches STARTED.
            if (!hasPermission) {
                Log.d("ReminderFlow", "[权限] 准备弹出系统权限请求")
                // 请求权限
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            } else {
                Log.d("ReminderFlow", "[权限] 已有通知权限，无需请求")
                // 已经有权限，无需请求
            }
        } else {
            // Android 12及以下：只记录日志
            Log.d("ReminderFlow", "[权限] Android 13以下")
            if (!hasPermission) {
                Log.w("ReminderFlow", "[权限] ⚠️ 通知权限未开启！请手动到系统设置中开启通知权限")
                Log.w("ReminderFlow", "[权限] 路径：设置 -> 应用 -> 素记 -> 通知")
                // 不自动跳转到系统设置，由用户手动开启
            } else {
                Log.d("ReminderFlow", "[权限] 通知权限已开启")
                // 已经有权限，可以继续
            }
        }
    }
    
    /**
     * 通知权限请求结果回调
     * 提醒接口已在请求权限时并行调用，这里仅记录结果
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        Log.d("ReminderFlow", "[权限结果] 用户${if (isGranted) "授予" else "拒绝"}了通知权限")
        // Both outcomes only log; no reminder state changes here, since the reminder was already
        // requested alongside the permission.
        if (isGranted) {
            Log.d("ReminderFlow", "[权限结果] 通知权限已授予")
        } else {
            Log.d("ReminderFlow", "[权限结果] 用户拒绝了通知权限，但API已调用")
        }
    }
    
    /**
     * 设置默认提醒时间（21:00）
     */
    private fun setDefaultReminder() {
        // Needs a logged-in user, otherwise it logs and returns. The schedule is a suspend call
        // run on lifecycleScope with the fixed time string 21:00.
        Log.d("ReminderFlow", "[API] 开始设置默认提醒")
        // 检查用户是否已登录
        if (!AuthManager.isLoggedIn(this)) {
            Log.w("ReminderFlow", "[API] 用户未登录，无法设置提醒")
            return
        }

        // 默认设置为晚上21点提醒
        val defaultTime = "21:00"
        Log.d("ReminderFlow", "[API] 准备调用API，默认时间: $defaultTime")
        lifecycleScope.launch {
            scheduleDefaultReminder(defaultTime)
        }
    }
    
    /**
     * 检查是否有通知权限
     */
    private fun hasNotificationPermission(): Boolean {
        // Android 13 and later check the POST_NOTIFICATIONS runtime permission; older versions
        // have no such permission, so the app-level switch from
        // NotificationManager.areNotificationsEnabled is used instead.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13+，需要检查 POST_NOTIFICATIONS 权限
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Android 12及以下，检查通知是否已启用
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.areNotificationsEnabled()
        }
    }
    
    /**
     * 打开系统通知设置页面
     */
    private fun openNotificationSettings() {
        Log.d("ReminderFlow", "[跳转] 跳转到系统通知设置页面")
        val intent = Intent().apply {
            // ACTION_APP_NOTIFICATION_SETTINGS needs EXTRA_APP_PACKAGE to know which app's
            // notification page to open.
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        }
        startActivity(intent)
    }

    // 应用全局字体到底部菜单
    private fun applyBottomMenuFonts() {
        // 底部栏 - 正文明朝体
        FontManager.applyHelperFont(this, binding.btnPage, FontManager.HelperFontType.MINGCHAO)
        // Runs from setupBottomBar and again on every resume.
        FontManager.applyHelperFont(this, binding.btnSearch, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.btnSettings, FontManager.HelperFontType.MINGCHAO)
    }
    
    /**
     * 设置底部栏事件
     */
    private fun setupBottomBar() {
        // 写日记按钮
        binding.btnWrite.setOnClickListener {
            // The write button always opens the editor for today's date, whatever month is on
            // screen, with the month converted to 1-based first.
            HapticUtils.performClick(this)
            // 获取当前日期，跳转到当前日期的新建日记
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            
            val intent = Intent(this, DiaryEditorActivity::class.java).apply {
                putExtra("year", year)
                putExtra("month", month)
                putExtra("day", day)
            }
            startActivity(intent)
        }
        
        // 点击年份，弹出年份列表
        binding.layoutYear.setOnClickListener {
            HapticUtils.performClick(this)
            showYearPickerPopup()
        }
        
        // 点击月份，弹出月份列表
        binding.layoutMonth.setOnClickListener {
            HapticUtils.performClick(this)
            showMonthPickerPopup()
        }
        
        // 书签 - 显示模式选择列表
        binding.btnPage.setOnClickListener {
            HapticUtils.performClick(this)
            // Opens the filter-mode popup anchored under the bookmark button.
            showPageSortOptionsPopup()
        }

        // 搜索
        binding.btnSearch.setOnClickListener {
            HapticUtils.performClick(this)
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // 设置
        binding.btnSettings.setOnClickListener {
            HapticUtils.performClick(this)
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // 应用全局字体到底部菜单
        applyBottomMenuFonts()
        
        // 检查是否显示新建日记位置提示
        showNewDiaryHintIfNeeded()
    }
    
    /**
     * 显示排序选项弹窗
     */
    private fun showPageSortOptionsPopup() {
        val textPrimary = ContextCompat.getColor(this, R.color.settings_text_primary)
        // The hex literal exceeds Int.MAX_VALUE, so it is a Long; toInt keeps the same 32 bits as
        // the colour int.
        val selectedTextColor = 0xFFCF001A.toInt()
        // Each option's onClick saves its mode and rebuilds the list; the row of the current mode
        // gets the highlight colour.
        val options = listOf(
            PageSortOptionsPopup.OptionItem(
                text = PageFilterMode.NUMBER.displayText,
                textColor = if (currentFilterMode == PageFilterMode.NUMBER) selectedTextColor else textPrimary,
                onClick = { saveFilterMode(PageFilterMode.NUMBER) }
            ),
            PageSortOptionsPopup.OptionItem(
                text = PageFilterMode.PENDING.displayText,
                textColor = if (currentFilterMode == PageFilterMode.PENDING) selectedTextColor else textPrimary,
                onClick = { saveFilterMode(PageFilterMode.PENDING) }
            ),
            PageSortOptionsPopup.OptionItem(
                text = PageFilterMode.FOLD.displayText,
                textColor = if (currentFilterMode == PageFilterMode.FOLD) selectedTextColor else textPrimary,
                onClick = { saveFilterMode(PageFilterMode.FOLD) }
            )
        )
        
        // 获取书签按钮位置
        val location = IntArray(2)
        binding.btnPage.getLocationOnScreen(location)
        val bookmarkX = location[0]
        val bookmarkY = location[1]
        
        // 弹窗居中对齐书签
        val density = resources.displayMetrics.density
        // 40 dp must match setPopupWidthDp(40), or the centring offset no longer lines up.
        val popupW = (40 * density).toInt()
        // Centres the popup under the button: with density 3 popupW is 120 px, so a 150 px wide
        // button gives x - bookmarkX = (150 - 120) / 2 = 15, and a button as wide as the popup
        // gives 0.
        val x = bookmarkX + (binding.btnPage.width - popupW) / 2
        
        PageSortOptionsPopup(this)
            .setOptions(options)
            .setPopupWidthDp(40)
            .setItemHeightDp(43)
            .setPopupMaxHeightDp(128)
            .setTextSizeSp(16f)
            .showAsDropDown(
                binding.btnPage,
                x - bookmarkX,
                0
            )
    }
    
    /**
     * 显示年份选择列表
     */
    private fun showYearPickerPopup() {
        val textPrimary = ContextCompat.getColor(this, R.color.settings_text_primary)
        val selectedTextColor = 0xFFCF001A.toInt()
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
        val options = mutableListOf<PageSortOptionsPopup.OptionItem>()
        // Row 0 is the fixed 总览 header, so it is preselected only when no year is selected;
        // otherwise the index stays -1 until the loop reaches the selected year.
        var selectedIndex = if (selectedYear == null) 0 else -1

        options.add(
            PageSortOptionsPopup.OptionItem(
                text = "总览",
                textColor = if (selectedYear == null) selectedTextColor else textPrimary,
                onClick = { CalendarActivity.start(this@HomeActivity) }
            )
        )

        // Years run from START_YEAR to the current year inclusive: if the current year is
        // START_YEAR + 5, six year rows follow the header.
        for (year in START_YEAR..currentYear) {
            val yearText = ChineseNumberUtil.yearToChinese(year)
            options.add(
                PageSortOptionsPopup.OptionItem(
                    text = yearText,
                    textColor = if (selectedYear == year) selectedTextColor else textPrimary,
                    onClick = {
                        selectedYear = year
                        if (year != currentYear && (selectedMonth == null || selectedMonth!! > 12)) {
                            selectedMonth = 1
                        } else if (year == currentYear && (selectedMonth == null || selectedMonth!! > currentMonth)) {
                            // Choosing the current year pulls a future month back to today's: with
                            // month 11 shown and today in month 4, the month becomes 4.
                            selectedMonth = currentMonth
                        }
                        updateYearMonthDisplay()
                        loadMonthDataAndRefreshPlaceholders()
                    }
                )
            )
            if (selectedYear == year) {
                // lastIndex right after the add is this year's row, counting the header at index
                // 0.
                selectedIndex = options.lastIndex
            }
        }
        
        // 获取年份按钮位置
        val location = IntArray(2)
        binding.layoutYear.getLocationOnScreen(location)
        val yearX = location[0]
        val yearY = location[1]
        
        // 弹窗居中对齐年份按钮
        val density = resources.displayMetrics.density
        // 72 dp must match setPopupWidthDp(72) for the centring offset to be right.
        val popupW = (72 * density).toInt()
        val x = yearX + (binding.layoutYear.width - popupW) / 2
        
        PageSortOptionsPopup(this)
            .setOptions(options)
            .setFixedHeaderCount(1)
            .setSelectedIndex(selectedIndex)
            .setPopupWidthDp(72)
            .setItemHeightDp(43)
            .setPopupMaxHeightDp(256)
            .setTextSizeSp(16f)
            .showAsDropDown(
                binding.layoutYear,
                x - yearX,
                0
            )
    }
    
    /**
     * 显示月份选择列表
     */
    private fun showMonthPickerPopup() {
        val textPrimary = ContextCompat.getColor(this, R.color.settings_text_primary)
        val selectedTextColor = 0xFFCF001A.toInt()
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val currentMonthValue = Calendar.getInstance().get(Calendar.MONTH) + 1
        // A past year offers all 12 months; the current year, or no selected year, offers only
        // months up to today's, so a future month cannot be picked.
        val maxMonth = if (selectedYear != null && selectedYear != currentYear) 12 else currentMonthValue
        val options = mutableListOf<PageSortOptionsPopup.OptionItem>()

        options.add(
            PageSortOptionsPopup.OptionItem(
                text = "总览",
                textColor = if (selectedMonth == null) selectedTextColor else textPrimary,
                onClick = { CalendarActivity.start(this@HomeActivity) }
            )
        )

        // Choosing a month keeps the selected year and reloads through
        // loadMonthDataAndRefreshPlaceholders.
        for (month in 1..maxMonth) {
            val monthText = ChineseNumberUtil.toChinese(month)
            options.add(
                PageSortOptionsPopup.OptionItem(
                    text = monthText,
                    textColor = if (selectedMonth == month) selectedTextColor else textPrimary,
                    onClick = {
                        selectedMonth = month
                        updateYearMonthDisplay()
                        loadMonthDataAndRefreshPlaceholders()
                    }
                )
            )
        }
        
        // 获取月份按钮位置
        val location = IntArray(2)
        binding.layoutMonth.getLocationOnScreen(location)
        val monthX = location[0]
        val monthY = location[1]
        
        // 弹窗居中对齐月份按钮
        val density = resources.displayMetrics.density
        val popupW = (48 * density).toInt()
        val x = monthX + (binding.layoutMonth.width - popupW) / 2
        
        PageSortOptionsPopup(this)
            .setOptions(options)
            .setFixedHeaderCount(1)
            .setPopupWidthDp(48)
            .setItemHeightDp(43)
            .setPopupMaxHeightDp(256)
            .setTextSizeSp(16f)
            .showAsDropDown(
                binding.layoutMonth,
                x - monthX,
                0
            )
    }
    
    /**
     * 更新年月显示
     */
    fun updateYearMonthDisplay() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
        
        // Null selections fall back to today, the same fallback generateMonthData uses, so title
        // and list show the same month.
        val year = selectedYear ?: currentYear
        val yearText = ChineseNumberUtil.yearToChinese(year)
        binding.tvYear.text = yearText
        
        val month = selectedMonth ?: currentMonth
        val monthText = ChineseNumberUtil.toChinese(month)
        binding.tvMonth.text = monthText
        
        // 重新应用明朝体字体
        FontManager.applyHelperFont(this, binding.tvYear, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvMonth, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvYearSuffix, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.tvMonthSuffix, FontManager.HelperFontType.MINGCHAO)
    }
    
    /**
     * 显示新建日记位置提示（如果还未显示过），固定显示在"写"按钮上
     */
    private fun showNewDiaryHintIfNeeded() {
        // Shown once per install: the key is written inside the posted block right after show(),
        // so nothing is stored until the post has run.
        val hasShown = SharedPreferencesHelper.getBoolean(this, KEY_NEW_DIARY_HINT_SHOWN, false)
        if (hasShown) {
            return
        }
        
        // 延迟显示，确保视图已经渲染完成
        binding.btnWrite.post {
            // 创建固定在"写"按钮上的气泡提示
            val hintView = NewDiaryHintPopup(this).apply {
                // Tapping the hint calls performClick on the write button, so it also plays the
                // haptic and opens today's editor.
                onHintClick = {
                    // 点击提示等同于点击"写"按钮
                    binding.btnWrite.performClick()
                }
            }
            
            // 使用写按钮作为锚点，固定显示在写按钮上
            XPopup.Builder(this)
                .atView(binding.btnWrite)
                .isCenterHorizontal(true)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .offsetY(resources.getDimensionPixelSize(R.dimen.popup_offset_y))
                .asCustom(hintView)
                .show()
            
            // 标记已显示
            SharedPreferencesHelper.putBoolean(this, KEY_NEW_DIARY_HINT_SHOWN, true)
        }
    }
    
    /**
     * 设置RecyclerView（点击整行跳转到编辑器）
     */
    private fun setupRecyclerView() {
        // 根据当前显示样式选择布局
        val itemLayout = when (currentDisplayStyle) {
            // The when has no else, so every DisplayStyle needs a layout here and a matching
            // branch in bindDiaryItem, or the code stops compiling.
            DisplayStyle.HORIZONTAL_CHINESE_DATE -> R.layout.item_diary
            DisplayStyle.HORIZONTAL_ARABIC_DATE -> R.layout.item_diary_horizontal_arabic
            DisplayStyle.VERTICAL_SHORT_DATE -> R.layout.item_diary_vertical_short
            DisplayStyle.VERTICAL_FULL_DATE -> R.layout.item_diary_vertical_full
            DisplayStyle.VERTICAL_SHORT_DATE_EXPANDED -> R.layout.item_diary_vertical_short_expanded
            DisplayStyle.VERTICAL_FULL_DATE_EXPANDED -> R.layout.item_diary_vertical_full_expanded
        }
        
        // Called again on every style change with the new layout; RecyclerSetup receives both the
        // layout and this activity.
        binding.recyclerView.linear().setup(RecyclerSetup(itemLayout, this))
    }
    
    /**
     * 绑定日记项
     */
    internal fun bindDiaryItem(
        item: DiaryItem,
        itemView: android.view.View
    ) {
        // Picks views by the same style used to choose the layout, so currentDisplayStyle must not
        // change between setup and binding. In each branch the general font is applied first and
        // the helper font after it.
        when (currentDisplayStyle) {
            DisplayStyle.HORIZONTAL_CHINESE_DATE -> {
                // 横向中文汉字时间
                val tvDayNumber = itemView.findViewById<TextView>(R.id.tvDayNumber)
                val tvWeekday = itemView.findViewById<TextView>(R.id.tvWeekday)
                val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

                // tvDayNumber 显示中文数字（如"三"、"二十三"）
                tvDayNumber.text = item.dayNumber
                tvWeekday.text = item.weekday

                // 应用字体
                FontManager.applyFontToView(this, tvDayNumber)
                FontManager.applyFontToView(this, tvWeekday)

                // 载入古体仿宋（用于星期和数字）
                FontManager.applyHelperFont(this, tvDayNumber, FontManager.HelperFontType.GUTIFANGSONG)
                FontManager.applyHelperFont(this, tvWeekday, FontManager.HelperFontType.GUTIFANGSONG)

                // 根据星期设置日期文本颜色（周末使用高亮色，工作日使用标准文本颜色）
                val dateTextColor = if (item.isWeekend) {
                    getColor(R.color.home_pending_highlight)
                } else {
                    getColor(R.color.home_text_primary) // 标准文本颜色
                }
                tvDayNumber.setTextColor(dateTextColor)
                tvWeekday.setTextColor(dateTextColor)

                // 设置内容（如果有图片，在前面添加图片标识和 |）
                tvContent.text = if (item.hasImage) {
                    "${getString(R.string.home_image_indicator)} | ${item.content}"
                } else {
                    item.content
                }
                FontManager.applyFontToView(this, tvContent)
            }
            DisplayStyle.HORIZONTAL_ARABIC_DATE -> {
                // 横向阿拉伯数字时间 - 使用明朝体
                val tvDayNumber = itemView.findViewById<TextView>(R.id.tvDayNumber)
                val tvWeekday = itemView.findViewById<TextView>(R.id.tvWeekday)
                val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

                // Uses the integer day (for example 23) instead of the Chinese dayNumber used by
                // the other horizontal style.
                tvDayNumber.text = item.day.toString()
                tvWeekday.text = item.weekday

                // 应用字体
                FontManager.applyFontToView(this, tvDayNumber)
                FontManager.applyFontToView(this, tvWeekday)

                // 载入明朝体（用于阿拉伯数字样式）
                FontManager.applyHelperFont(this, tvDayNumber, FontManager.HelperFontType.MINGCHAO)
                FontManager.applyHelperFont(this, tvWeekday, FontManager.HelperFontType.MINGCHAO)

                // 根据星期设置日期文本颜色（周末使用高亮色，工作日使用标准文本颜色）
                val dateTextColor = if (item.isWeekend) {
                    getColor(R.color.home_pending_highlight)
                } else {
                    getColor(R.color.home_text_primary) // 标准文本颜色
                }
                tvDayNumber.setTextColor(dateTextColor)
                tvWeekday.setTextColor(dateTextColor)

                // 设置内容（如果有图片，在前面添加图片标识和 |）
                tvContent.text = if (item.hasImage) {
                    "${getString(R.string.home_image_indicator)} | ${item.content}"
                } else {
                    item.content
                }
                FontManager.applyFontToView(this, tvContent)
            }
            DisplayStyle.VERTICAL_SHORT_DATE, DisplayStyle.VERTICAL_FULL_DATE, 
            DisplayStyle.VERTICAL_SHORT_DATE_EXPANDED, DisplayStyle.VERTICAL_FULL_DATE_EXPANDED -> {
                // 竖向时间（缩略版/完整版）- 使用古体仿宋
                val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
                val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
                
                // The vertical styles pack date and weekday into one tvDate view, formatted by
                // formatDateForVerticalStyle.
                tvDate.text = formatDateForVerticalStyle(item, currentDisplayStyle)
                FontManager.applyFontToView(this, tvDate)
                FontManager.applyHelperFont(this, tvDate, FontManager.HelperFontType.GUTIFANGSONG)
                
                // 设置内容（如果有图片，在前面添加图片标识和 |）
                tvContent.text = if (item.hasImage) {
                    "${getString(R.string.home_image_indicator)} | ${item.content}"
                } else {
                    item.content
                }
                FontManager.applyFontToView(this, tvContent)
            }
        }
    }
    
    /**
     * 为纵向样式格式化日期
     */
    private fun formatDateForVerticalStyle(item: DiaryItem, style: DisplayStyle): String {
        // monthChinese already ends in 月 (added in generateMonthData), so no suffix is added here,
        // while yearChinese does not, hence the literal 年. The else branch covers the horizontal
        // styles, which bindDiaryItem never passes in.
        return when (style) {
            DisplayStyle.VERTICAL_SHORT_DATE, DisplayStyle.VERTICAL_SHORT_DATE_EXPANDED -> {
                // 缩略版：月数字+日数字+星期 如：六月二十日 星期五
                "${item.monthChinese}${item.dayNumber}日 ${item.weekday}"
            }
            DisplayStyle.VERTICAL_FULL_DATE, DisplayStyle.VERTICAL_FULL_DATE_EXPANDED -> {
                // 完整版：年数字+月数字+日数字+星期 如：二零二五年六月二十日 星期五
                "${item.yearChinese}年${item.monthChinese}${item.dayNumber}日 ${item.weekday}"
            }
            else -> ""
        }
    }
    

    

    
    /**
     * 设置刷新布局
     */
    private fun setupRefreshLayout() {
        // 启用刷新功能（下拉刷新）
        binding.pageRefreshLayout.setEnableRefresh(true)
        
        // 禁用自动 loadMore 监听（避免在开始时误触发）
        binding.pageRefreshLayout.setEnableAutoLoadMore(false)
        
        // 初始禁用上拉加载，由 updateLoadMoreState 按月份开启
        binding.pageRefreshLayout.setEnableLoadMore(false)
        
        // 设置预加载索引为0，禁用自动预加载
        binding.pageRefreshLayout.setPreloadIndex(0)
        
        // 下拉刷新：切换到上一个月
        binding.pageRefreshLayout.onRefresh {
            // Pull-down moves to the previous month and pull-up to the next; each handler ends its
            // own gesture with finishRefresh or finishLoadMore.
            goToPreviousMonth()
        }
        
        // 上拉加载：切换到下一个月
        binding.pageRefreshLayout.onLoadMore {
            goToNextMonth()
        }
    }
    
    /**
     * 检查当前排版页面是否是当前月份
     */
    private fun isCurrentMonth(): Boolean {
        // Returns false while either selection is null, since null never equals an Int.
        val currentCalendar = Calendar.getInstance()
        val currentYear = currentCalendar.get(Calendar.YEAR)
        val currentMonth = currentCalendar.get(Calendar.MONTH) + 1
        
        return selectedYear == currentYear && selectedMonth == currentMonth
    }
    
    /**
     * 动态设置上拉加载的启用状态
     * 如果当前页面是当月不允许继续往下拉，其他月份正常，可以进行前后月份切换
     */
    private fun updateLoadMoreState() {
        // The current month has no later month to show, so pull-up is turned off there and on
        // elsewhere; runs from loadMonthData after every month change.
        val isCurrent = isCurrentMonth()
        binding.pageRefreshLayout.setEnableLoadMore(!isCurrent)
    }
    
    /**
     * 切换到上个月（下拉刷新）
     */
    private fun goToPreviousMonth() {
        val year = selectedYear ?: return
        val month = selectedMonth ?: return
        
        // January steps to December of the year before: January of START_YEAR + 1 becomes December
        // of START_YEAR. In January of START_YEAR nothing changes, but the refresh still finishes.
        if (month > 1) {
            selectedMonth = month - 1
            // 更新标题为新的年月
            updateYearMonthDisplay()
            loadMonthDataAndRefreshPlaceholders()
        } else {
            if (year > START_YEAR) {
                selectedYear = year - 1
                selectedMonth = 12
                // 更新标题为新的年月
                updateYearMonthDisplay()
                loadMonthDataAndRefreshPlaceholders()
            }
        }
        
        // 完成刷新
        binding.pageRefreshLayout.finishRefresh()
    }
    
    /**
     * 切换到下个月（上拉加载）
     */
    private fun goToNextMonth() {
        val year = selectedYear ?: return
        val month = selectedMonth ?: return
        
        // 如果已经是当前月，不允许继续下拉
        val currentCalendar = Calendar.getInstance()
        val currentYear = currentCalendar.get(Calendar.YEAR)
        val currentMonth = currentCalendar.get(Calendar.MONTH) + 1
        
        if (year == currentYear && month == currentMonth) {
            // 已经是当前月，完成加载但不继续
            binding.pageRefreshLayout.finishLoadMore(0, true, true)
            return
        }
        
        // 切换到下一个月
        if (month < 12) {
            selectedMonth = month + 1
        } else {
            // December rolls into January of the next year only while the shown year is before the
            // current one.
            if (year < currentYear) {
                // 跨年切换到下一年
                selectedYear = year + 1
                selectedMonth = 1
            }
        }
        
        // 确保不超过当前月
        if (selectedYear == currentYear && selectedMonth!! > currentMonth) {
            // Clamp so a step never lands after today's month in the current year.
            selectedMonth = currentMonth
        }
        
        // 更新标题为新的年月
        updateYearMonthDisplay()
        loadMonthDataAndRefreshPlaceholders()
        
        // 完成加载
        binding.pageRefreshLayout.finishLoadMore()
    }
    
    /**
     * 加载指定年月的日记（只加载这个月的）
     */
    private fun loadMonthData() {
        // Only requests the month; the diaries arrive later through the flow. While either
        // selection is null it returns silently, which also skips updateLoadMoreState.
        val year = selectedYear ?: return
        val month = selectedMonth ?: return
        
        // 只加载这个月的数据
        viewModel.loadDiariesByMonth(year, month)
        
        // 根据当前年月更新上拉加载状态
        updateLoadMoreState()
    }
    
    /**
     * 加载月份日记，清空上一个月的日记映射后刷新占位列表
     */
    internal fun loadMonthDataAndRefreshPlaceholders() {
        loadMonthData()
        // diaryMap is keyed by day number alone, so it is cleared before rebuilding; otherwise the
        // previous month's day 5 would show under the new month's day 5 until the load arrives.
        // The list first shows placeholders, then the flow collector fills in diaries.
        diaryMap = emptyMap()
        refreshListData()
    }
    
    /**
     * 更新空状态显示
     */
    private fun updateEmptyViewVisibility() {
        // The empty label shows only in FOLD mode with no diary rows; NUMBER and PENDING give
        // every day a placeholder row, so their list is visible even with no diaries.
        val hasDiary = listData.any { it is DiaryItem }
        val shouldHideEmpty = currentFilterMode == PageFilterMode.FOLD && !hasDiary

        if (shouldHideEmpty) {
            binding.tvEmptyMonth.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.tvEmptyMonth.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }
    
    /**
     * 生成月份数据
     */
    private fun generateMonthData(): MutableList<Any> {
        val data = mutableListOf<Any>()
        val calendar = Calendar.getInstance()
        
        // 使用选择的年月，如果没有则使用当前年月
        val year = selectedYear ?: calendar.get(Calendar.YEAR)
        val month = selectedMonth ?: (calendar.get(Calendar.MONTH) + 1)

        // 获取当前日期（用于判断"今日"和未来日期）
        val today = Calendar.getInstance()
        val todayYear = today.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH) + 1
        val todayDay = today.get(Calendar.DAY_OF_MONTH)
        // True only when the selection is today's year and month; it limits the days generated,
        // marks today's row and adds the TomorrowItem.
        val isCurrentMonth = (year == todayYear && month == todayMonth)

        // 计算本月的天数
        // 对于当前月份，只生成到今天的日期（未来日期不显示）
        calendar.set(year, month - 1, 1)
        // The calendar is set to day 1 of the target month first, so getActualMaximum reads that
        // month's length: 29 for February of a leap year. The current month stops at today
        // instead, so on day 14 the loop runs 1..14.
        val actualMaxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val maxDays = if (isCurrentMonth) {
            // 当前月份，只生成到今天的日期
            todayDay
        } else {
            // 其他月份，生成整个月的日期
            actualMaxDays
        }

        // 遍历本月的每一天（只到今天为止，未来日期不显示）
        for (day in 1..maxDays) {
            // The same calendar is moved to each day to read its DAY_OF_WEEK.
            calendar.set(year, month - 1, day)

            // 获取星期（1=周日，2=周一，...，7=周六）
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY
            
            // 判断是否为今日（只有当前月份才判断）
            val isToday = isCurrentMonth && day == todayDay

            // 转换为中文日期（如"三"）
            val dayNumber = ChineseNumberUtil.toChinese(day)
            
            // 获取星期名称
            val weekday = getWeekdayName(dayOfWeek)

            // Works only while diaryMap holds this month's diaries, since the day number is the
            // whole key.
            val diary = diaryMap[day]
            if (diary != null) {
                // The summary pair carries the preview text first and the image flag second.
                val summary = viewModel.getDiarySummary(diary)
                val content = summary.first
                val hasImage = summary.second
                // 将阿拉伯数字年份和月份转换为中文
                val yearChinese = ChineseNumberUtil.yearToChinese(year)
                val monthChinese = ChineseNumberUtil.toChinese(month) + "月"
                
                // 有日记，添加日记条目
                data.add(
                    DiaryItem(
                        id = diary.id,
                        dayNumber = dayNumber,
                        weekday = weekday,
                        content = content,
                        hasImage = hasImage,
                        year = year,
                        month = month,
                        day = day,
                        isWeekend = isWeekend,
                        yearChinese = yearChinese,
                        monthChinese = monthChinese
                    )
                )
            } else {
                // NUMBER and PENDING build identical placeholder rows in this method.
                when (currentFilterMode) {
                    PageFilterMode.NUMBER,
                    PageFilterMode.PENDING,
                    -> {
                        // 待写日和数字模式显示待写日期项
                        val dateId = "pending_${year}_${month}_${day}"
                        data.add(
                            PendingDateItem(
                                id = dateId,
                                dayNumber = dayNumber,
                                weekday = weekday,
                                isWeekend = isWeekend,
                                isToday = isToday,
                                year = year,
                                month = month,
                                day = day
                            )
                        )
                    }
                    
                    PageFilterMode.FOLD -> {
                        // 折叠模式：不添加任何内容
                    }
                }
            }
        }
        
        // 如果是当前月，在列表末尾添加"明日占位"
        if (isCurrentMonth && currentFilterMode != PageFilterMode.FOLD) {
            // TomorrowItem follows today's row only in the current month, and never in FOLD mode.
            data.add(TomorrowItem())
        }

        return data
    }
    
    /**
     * 获取星期名称
     */
    private fun getWeekdayName(dayOfWeek: Int): String {
        // Takes Calendar.DAY_OF_WEEK values, SUNDAY = 1 through SATURDAY = 7; any other value
        // gives an empty string.
        return when (dayOfWeek) {
            Calendar.SUNDAY -> getString(R.string.weekday_sunday)
            Calendar.MONDAY -> getString(R.string.weekday_monday)
            Calendar.TUESDAY -> getString(R.string.weekday_tuesday)
            Calendar.WEDNESDAY -> getString(R.string.weekday_wednesday)
            Calendar.THURSDAY -> getString(R.string.weekday_thursday)
            Calendar.FRIDAY -> getString(R.string.weekday_friday)
            Calendar.SATURDAY -> getString(R.string.weekday_saturday)
            else -> ""
        }
    }
    
    /**
     * 显示删除确认对话框
     */
    fun showDeleteConfirmDialog(diary: DiaryItem, position: Int) {
        val title = getString(R.string.home_delete_confirm_title)
        val message = getString(R.string.home_delete_confirm_message)
        
        // Only confirm acts; cancel does nothing, so the diary stays.
        CustomDialog.showConfirm(
            context = this,
            title = title,
            message = message,
            cancelText = getString(R.string.home_delete_confirm_no),
            confirmText = getString(R.string.home_delete_confirm_yes),
            onConfirm = {
                // 用户确认删除
                deleteDiary(diary, position)
            }
        )
    }
    
    /**
     * 删除日记
     */
    private fun deleteDiary(diary: DiaryItem, position: Int) {
        lifecycleScope.launch {
            // deleteDiaryEntry is a suspend call given the item, this activity and the adapter
            // position, run on lifecycleScope after confirmation.
            deleteDiaryEntry(
                item = diary,
                activity = this@HomeActivity,
                position = position
            )
        }
    }
    
    /**
     * 设置待办日期点击事件
     */
    private fun setupPendingDates() {
        // 待办日期通过 adapter 动态绑定，这里无需设置
    }

    /**
     * Stored by name under KEY_PAGE_FILTER_MODE, so constant names are part of the saved state;
     * displayText is the single character shown in the bookmark popup.
     */
    enum class PageFilterMode(val displayText: String) {
        NUMBER("数"),
        PENDING("待"),
        FOLD("折")
    }

}

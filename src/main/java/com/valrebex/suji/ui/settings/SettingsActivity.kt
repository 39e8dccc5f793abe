/*
 * Builds the settings screen: a stats header showing diary count, usage time and word count, above
 * a RecyclerView of setting rows. loadSettings rebuilds those rows from scratch, reading login
 * state, the current user's subscription and reminder fields (taken from a database flow) and
 * boolean preferences. The user flow, onResume and many toggle handlers call loadSettings, so each
 * switch snaps back to its stored state after any change, cancel or failure. onResume fetches the
 * stats when logged in; they are cached in display fields and reused on each rebuild. Password
 * flows pass through SetPasswordActivity via result launchers, which chain a verify step before a
 * change or before disabling.
 */
package com.valrebex.suji.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.local.entity.UserEntity
import com.valrebex.suji.data.model.SettingDivider
import com.valrebex.suji.data.model.SettingEntry
import com.valrebex.suji.data.model.SettingItem
import com.valrebex.suji.data.model.SettingSpacer
import com.valrebex.suji.data.repository.UserRepository
import com.valrebex.suji.databinding.ActivitySettingsBinding
import com.valrebex.suji.databinding.ItemSettingBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.account.AccountActivity
import com.valrebex.suji.ui.account.DeleteAccountActivity
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.calendar.CalendarActivity
import com.valrebex.suji.ui.export.ImportExportActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.password.SetPasswordActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.ui.widget.CloudSyncTipsDialog
import com.valrebex.suji.ui.widget.CustomDialog
import com.valrebex.suji.ui.widget.TimePickerDialog
import com.valrebex.suji.utils.AppLockManager
import com.valrebex.suji.utils.AppUsageTimeManager
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.BiometricHelper
import com.valrebex.suji.utils.CloudSyncEnableHelper
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.drake.brv.utils.setModels
import com.drake.brv.utils.setup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 设置页：顶部统计区域 + 设置列表。
 * 用户信息从本地数据库 UserEntity 监听获取（登录/退出时自动同步）。
 */
class SettingsActivity : BaseActivity<ActivitySettingsBinding>() {
    /**
     * Assigned in initView, so fetchUserInfoAndRefresh and syncPasswordToCloud must not run before
     * initView; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var userRepository: UserRepository
    /**
     * Latest value from the user flow, null before the first emission or when there is no user
     * row. loadSettings treats null as not subscribed, cloud sync off and reminder off. The guard
     * handlers compare subscribeStatus to "SUBSCRIBED" directly, so a null user is sent to the
     * subscription page.
     */
    internal var currentUser: UserEntity? = null
    /**
     * One list instance is reused: each loadSettings call clears it, refills it in display order
     * and hands it to setModels.
     */
    private var settingsList = mutableListOf<SettingItem>()
    /**
     * Handle of the running stats fetch. fetchUserInfoAndRefresh cancels it before starting a new
     * one, so repeated onResume calls do not leave several fetches racing to write the display
     * fields.
     */
    private var statsJob: Job? = null

    // 最近一次获取的统计展示值
    private var displayArticleCount: Int = 0
    /**
     * Written by both stats paths and read by loadSettings. A list rebuild triggered by the user
     * flow or a toggle therefore redraws the header with the last fetched numbers instead of
     * zeros.
     */
    private var displayWordCount: Int = 0
    /**
     * "0分鐘" is also what formatDuration returns for zero or negative seconds, and what
     * setupStatsHeader shows first.
     */
    private var displayDuration: String = "0分鐘"

    override fun createBinding(): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(layoutInflater)
    }

    /**
     * The header's top padding is 50dp plus the status bar inset minus 20dp, so it sits 30dp below
     * the system bar. For example, at density 3 with a 72px inset: 150 + 72 - 60 = 162px. The root
     * takes the bottom navigation inset as padding so the back button stays above the navigation
     * bar.
     */
    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())

            // 1. 统计区域顶部对准安全区
            val density = resources.displayMetrics.density
            // Despite the name, this holds 50dp already converted to pixels, so it is added
            // directly to the pixel inset.
            val topInsetDp = (50 * density).toInt()
            
            binding.statsHeader.root.updatePadding(
                top = topInsetDp + systemBars.top - (20 * density).toInt()
            )

            // 1. RecyclerView 不留顶部空间
            binding.recyclerViewSettings.updatePadding(
                top = 0
            )

            // 2. 底部按钮容器通过 padding 处理系统导航栏
            binding.root.updatePadding(
                top = 0,
                bottom = systemBars.bottom
            )

            // Returning CONSUMED stops the insets from reaching child views, so only the paddings
            // set here account for the system bars.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Order matters: the repository is assigned first, and the RecyclerView types and binder are
     * registered before observeUserData. The first flow emission calls loadSettings, which needs
     * the configured adapter and the stats header.
     */
    override fun initView() {
        Log.d("SettingsActivity", "[初始化] initView 开始")
        userRepository = DependencyProvider.userRepository
        setupRecyclerView()
        setupClickListeners()
        setupStatsHeader()
        
        // 调整底部返回按钮的边距
        adjustBottomButtonMargin(binding.btnBack)
        
        Log.d("SettingsActivity", "[初始化] 开始监听数据库用户信息")
        // Started last so that its emissions find the list and header fully set up.
        observeUserData()
        Log.d("SettingsActivity", "[初始化] initView 完成")
    }

    /**
     * Runs on every return to the screen, so preference changes made in other screens show up
     * here. When logged in, only the stats are refreshed; the rows are rebuilt by the user flow.
     * When logged out, the rows are rebuilt immediately and the header reuses the cached display
     * values.
     */
    override fun onResume() {
        super.onResume()
        FontManager.applyHelperFont(this, binding.statsHeader.tvStatsContent, FontManager.HelperFontType.MINGCHAO)

        if (AuthManager.isLoggedIn(this)) {
            fetchUserInfoAndRefresh()
        } else {
            loadSettings()
        }
    }

    /**
     * 从接口获取最新用户信息并刷新UI
     * 同时获取统计数据（日记数、总字数等）
     * 接口失败时降级方案：从本地Room数据库获取数据
     */
    private fun fetchUserInfoAndRefresh() {
        // Cancelling the previous job before assigning a new one keeps at most one fetch writing
        // the display fields.
        statsJob?.cancel()
        // Runs on IO inside lifecycleScope, so it is cancelled when the activity is destroyed.
        // Header updates switch back to Main.
        statsJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                Log.d("SettingsActivity", "[统计数据] 开始获取用户信息和统计数据")
                // 1. 从接口获取最新用户信息并保存到数据库
                userRepository.fetchAndSaveUserInfo()
                
                // 2. 从接口获取使用统计数据
                val statsResult = userRepository.getUseStatistics()
                Log.d("SettingsActivity", "[统计数据] 接口调用结果 - statsResult.isSuccess: ${statsResult.isSuccess}")
                
                val useStatistics = statsResult.getOrNull()
                // A failed call is not thrown; it is checked through isSuccess, and any server
                // value is ignored on failure.
                if (statsResult.isSuccess) {
                    Log.d("SettingsActivity", "[统计数据] 接口返回使用时长: ${useStatistics?.totalUseTimeSeconds}秒")
                } else {
                    Log.w("SettingsActivity", "[统计数据] 接口调用失败: ${statsResult.exceptionOrNull()?.message}")
                }

                // 3. 计算使用时长
                val totalServerSeconds = if (statsResult.isSuccess) {
                    // A successful response with a null total counts as 0 seconds.
                    useStatistics?.totalUseTimeSeconds ?: 0L
                } else {
                    0L
                }
                // Seconds counted locally that are not yet in the server total. This is 0 when
                // AppUsageTimeManager has no instance, and both branches below include it.
                val localSafeSeconds = AppUsageTimeManager.getInstance()?.getAccumulatedTime() ?: 0L
                // Example: 7200 server seconds plus 330 local seconds gives 7530, shown as
                // "2小时5分鐘".
                val totalDisplaySeconds = totalServerSeconds + localSafeSeconds
                // On failure totalServerSeconds is already 0, so both branches format the same
                // number; they differ only in the log line.
                val durationStr = if (statsResult.isSuccess) {
                    Log.d("SettingsActivity", "[统计数据] 服务器时长: ${totalServerSeconds} 秒, 本地未上报: ${localSafeSeconds} 秒, 总计: ${totalDisplaySeconds} 秒")
                    formatDuration(totalDisplaySeconds)
                } else {
                    Log.d("SettingsActivity", "[统计数据] 接口失败，使用本地时长: ${localSafeSeconds} 秒")
                    formatDuration(localSafeSeconds)
                }

                // 4. 总是查询本地Room获取日记和字数统计
                val diaryRepository = DependencyProvider.diaryRepository
                // Diary count and word count always come from the local Room data, never from the
                // statistics response, whether or not the call succeeded.
                val localCount = diaryRepository.getLocalDiaryCount()
                val localWords = diaryRepository.getLocalTotalWordCount()
                
                Log.d("SettingsActivity", "[统计数据] 本地Room统计 - 日记数: $localCount, 字数: $localWords")
                Log.d("SettingsActivity", "[统计数据] 最终显示 - 日记数: $localCount, 时长: $durationStr, 字数: $localWords")
                
                // 保存展示值
                displayArticleCount = localCount
                // The display fields are written on the IO thread before the switch to Main;
                // loadSettings later reads them on the main thread.
                displayWordCount = localWords
                displayDuration = durationStr
                
                // 一次性更新UI
                withContext(Dispatchers.Main) {
                    // The header text is set once, with all three values together.
                    updateStatsHeader(localCount, durationStr, localWords)
                }
            } catch (e: Exception) {
                // Any exception, including one from fetchAndSaveUserInfo, falls back to the
                // local-only statistics path.
                Log.e("SettingsActivity", "[统计数据] 获取统计数据异常", e)
                // 异常时降级为本地统计
                withContext(Dispatchers.Main) {
                    updateStatsFromLocal()
                }
            }
        }
    }

    /**
     * 使用本地Room数据库获取统计数据
     * 保存到UI变量，命令式更新
     */
    internal fun updateStatsFromLocal() {
        // Same steps as the success path without the server total. It runs in its own
        // CoroutineScope on IO rather than in statsJob, so cancelling statsJob does not stop it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d("SettingsActivity", "[统计数据] 使用本地数据降级方案")
                val diaryRepository = DependencyProvider.diaryRepository
                val localCount = diaryRepository.getLocalDiaryCount()
                val localWords = diaryRepository.getLocalTotalWordCount()
                val localSafeSeconds = AppUsageTimeManager.getInstance()?.getAccumulatedTime() ?: 0L
                // Only the local seconds are shown here; for example, 59 seconds gives 0 minutes
                // and so "0分鐘".
                val durationStr = formatDuration(localSafeSeconds)
                Log.d("SettingsActivity", "[统计数据] 本地数据 - 日记数: $localCount, 时长: $localSafeSeconds 秒, 字数: $localWords")
                
                // 保存展示值
                displayArticleCount = localCount
                displayWordCount = localWords
                displayDuration = durationStr
                
                withContext(Dispatchers.Main) {
                    updateStatsHeader(localCount, durationStr, localWords)
                }
            } catch (e: Exception) {
                // Errors are only logged, so the header keeps whatever text it had before.
                Log.e("SettingsActivity", "[统计数据] 从本地统计数据失败", e)
            }
        }
    }

    /**
     * 观察数据库用户信息变化
     * 登录/退出时更新本地缓存，自动刷新 UI
     */
    private fun observeUserData() {
        Log.d("SettingsActivity", "[监听] observeUserData 开始监听")
        // Uses lifecycleScope without a lifecycle-state gate, so collection continues while the
        // screen is paused and stops only when it is destroyed.
        lifecycleScope.launch {
            // Each emission stores the user and rebuilds the list synchronously. collectLatest
            // would cancel unfinished work from an older emission, but loadSettings does not
            // suspend.
            DependencyProvider.userDao.getCurrentUserFlow().collectLatest { userEntity ->
                currentUser = userEntity
                loadSettings()
            }
        }
    }

    /**
     * 设置点击监听
     */
    private fun setupClickListeners() {
        // The back button only finishes this activity; nothing is saved here, because each setting
        // is stored when its control changes.
        binding.btnBack.setOnClickListener {
            finish()
        }
    }

    /**
     * 设置统计横幅
     */
    private fun setupStatsHeader() {
        // 应用字体
        FontManager.applyFontToView(this, binding.statsHeader.root)

        // 设置为全局可点击，跳转统计页
        binding.statsHeader.root.setOnClickListener {
            // The whole header, not just its text, opens CalendarActivity.
            onStatsClick()
        }

        // 初始化显示
        updateStatsHeader(0, "0分鐘", 0)
    }

    /**
     * 更新统计显示
     */
    internal fun updateStatsHeader(articleCount: Int, duration: String, wordCount: Int) {
        // Format arguments are passed in the order count, duration, word count, to match
        // settings_stats_format. The helper font is reapplied after every text change.
        Log.d("SettingsActivity", "[界面更新] updateStatsHeader - 日记数: $articleCount, 时长: $duration, 字数: $wordCount")
        binding.statsHeader.tvStatsContent.text =
            getString(R.string.settings_stats_format, articleCount, duration, wordCount)

        // 应用辅助字体到统计文本
        FontManager.applyHelperFont(this, binding.statsHeader.tvStatsContent, FontManager.HelperFontType.MINGCHAO)
    }

    private fun setupRecyclerView() {
        // Each model class is tied to one layout. SettingsItemBinder handles binding for all rows,
        // so a model of any other class added to settingsList would have no layout.
        binding.recyclerViewSettings.setup {
            addType<SettingDivider>(R.layout.item_setting_divider)
            addType<SettingSpacer>(R.layout.item_setting_spacer)
            addType<SettingEntry>(R.layout.item_setting)

            onBind(SettingsItemBinder(this@SettingsActivity))
        }
    }

    /**
     * Rebuilds every row from current state on each call. Handlers call this after a guard
     * redirect, a cancel or a failure, so the switch the user flipped shows its stored value
     * again. The reminder row reads the user's diaryRemindTime, not preferences; it is on whenever
     * that string is non-empty.
     */
    internal fun loadSettings() {
        settingsList.clear()

        val isLoggedIn = AuthManager.isLoggedIn(this)
        // Preference flags default to false when never written.
        val isPasswordEnabled = SharedPreferencesHelper.getBoolean(this, KEY_PASSWORD_ENABLED, false)
        var isFaceIdEnabled = SharedPreferencesHelper.getBoolean(this, KEY_FACE_ID_ENABLED, false)
        var isTouchIdEnabled = SharedPreferencesHelper.getBoolean(this, KEY_TOUCH_ID_ENABLED, false)
        val isNightMode = SharedPreferencesHelper.getBoolean(this, KEY_NIGHT_MODE, false)
        
        // 使用 isCloudSyncEnabled 属性
        val isCloudSync = currentUser?.isCloudSyncEnabled() ?: false
        
        // 获取提醒相关状态
        val reminderTime = currentUser?.diaryRemindTime ?: DEFAULT_REMINDER_TIME
        // 提醒时间非空即视为已开启
        val isReminderOn = !currentUser?.diaryRemindTime.isNullOrEmpty()
        
        // 使用日志追踪提醒状态
        Log.d("ReminderFlow", "[设置页面] 读取提醒状态 - diaryRemindTime=${currentUser?.diaryRemindTime}, isReminderEnabled=${isReminderOn}")
        
        // 判断订阅状态（使用 SUBSCRIBED 状态判断）
        val isActiveSubscription = currentUser?.subscribeStatus == "SUBSCRIBED"
        // Lifetime is detected from either subscribeType or subscribeProductType.
        val isLifeTime = currentUser?.subscribeType == "LIFE_TIME" || currentUser?.subscribeProductType == "LIFE_TIME"
        
        Log.d("SettingsActivity", "loadSettings: isSubscriptionActive=$isActiveSubscription, subscribeStatus=${currentUser?.subscribeStatus}")
        
        // An expiry date is only formatted for an active, non-lifetime subscription.
        // subscribeExpireTime is parsed as epoch milliseconds, since Date(Long) takes
        // milliseconds. A missing or non-numeric value gives an empty string.
        val expireDate = if (isActiveSubscription && !isLifeTime) {
             val expireTs = currentUser?.subscribeExpireTime?.toLongOrNull()
             if (expireTs != null) {
                 SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                     .format(Date(expireTs))
             } else ""
        } else ""

        // 顶部统计区域单独刷新，不加入列表
        updateStatsHeader(displayArticleCount, displayDuration, displayWordCount)

        // Group 1: 核心服务
            // 1. 账号
            settingsList.add(
                SettingEntry(
                    iconRes = R.drawable.account_ic,
                    label = getString(R.string.settings_account),
                    id = "account",
                    arrowDraw = true,
                    onClick = { onAccountClick() }
                )
            )

            // 2. 订阅状态 (逻辑：登录且活跃 -> 显示VIP；非活跃 -> 显示升级)
            if (isLoggedIn && isActiveSubscription) {
                // Option 1: VIP Active
                // Option 2: VIP Lifetime
                val vipSubText = if (isLifeTime) {
                    // Priority for the sub-text: lifetime text first, then the formatted expiry,
                    // then empty.
                    getString(R.string.settings_premium_lifetime)
                } else if (expireDate.isNotEmpty()) {
                    getString(R.string.settings_premium_expire_format, expireDate)
                } else {
                    ""
                }
                
                // The active-subscription row has no click handler and no arrow, so it is
                // informational only.
                settingsList.add(
                    SettingEntry(
                        iconRes = R.drawable.ic_vip,
                        label = getString(R.string.settings_premium),
                        id = "premium",
                        statusText = vipSubText,
                        arrowDraw = false,
                        onClick = null
                    )
                )
            } else if (!isActiveSubscription) { // 未登录或过期/退订 -> 显示升级
                // Because this is an else-if, a logged-out user whose cached status is still
                // SUBSCRIBED gets neither the premium row nor the upgrade row.
                settingsList.add(
                    SettingEntry(
                        iconRes = R.drawable.ic_vip,
                        label = getString(R.string.settings_upgrade),
                        id = "upgrade",
                        rightAreaText = getString(R.string.settings_tag_activity),
                        arrowDraw = true,
                        onClick = { onUpgradeClick() }
                    )
                )
            }

            // 3. 云端同步
            settingsList.add(
                SettingEntry(
                    iconRes = R.drawable.ic_cloud,
                    label = getString(R.string.settings_cloud_sync),
                    id = "cloud_sync",
                    showSwitch = true,
                    showActionButton = true,
                    showPremiumBadge = isLoggedIn && !isActiveSubscription, // 已登录但未订阅时显示会员标识
                    isOn = (isCloudSync && isLoggedIn && isActiveSubscription),
                    onSwitchChange = { isChecked -> onCloudSyncChange(isChecked) },
                    onActionClick = { view -> showCloudSyncTips(view) }
                )
            )

        // Group 2: 支撑管理 (App Management)
            // 4. 隐私密码
            val passwordDraw = R.drawable.ic_key
            // The "change" text, and its tap handler below, exist only while a password is
            // enabled; the tap opens the verify-then-change flow.
            val passwordStatusText = if (isPasswordEnabled) getString(R.string.settings_password_change) else null
            
            // The switch shows on only when the stored flag is true and the user is logged in and
            // subscribed. A lapsed subscription shows it off while the preference stays true.
            settingsList.add(
                SettingEntry(
                    iconRes = passwordDraw,
                    label = getString(R.string.settings_password),
                    id = "password",
                    arrowDraw = false,
                    showSwitch = true,
                    statusText = passwordStatusText,
                    showPremiumBadge = isLoggedIn && !isActiveSubscription, // 已登录但未订阅时显示会员标识
                    isOn = (isPasswordEnabled && isLoggedIn && isActiveSubscription),
                    onSwitchChange = { isChecked -> onPasswordSwitchChange(isChecked) },
                    onStatusClick = if (isPasswordEnabled) { { onChangePasswordClick() } } else null,
                )
            )

            // 5. 生物识别 (跟随密码开关)
            if (isLoggedIn && isActiveSubscription) {
                // This row exists only for logged-in subscribers. If no biometric is enrolled, any
                // stored face or touch flag is reset to false here, so rendering the list can also
                // write preferences.
                val hasBiometric = BiometricHelper.isBiometricEnrolled(this)
                
                if (!hasBiometric && isFaceIdEnabled) {
                    SharedPreferencesHelper.putBoolean(this, KEY_FACE_ID_ENABLED, false)
                    isFaceIdEnabled = false
                }
                if (!hasBiometric && isTouchIdEnabled) {
                    SharedPreferencesHelper.putBoolean(this, KEY_TOUCH_ID_ENABLED, false)
                    isTouchIdEnabled = false
                }

                val faceIdDraw = R.drawable.ic_face_id
                val biometricName = BiometricHelper.getBiometricTypeName(this)
                
                // The row shows on if either flag is set and a password is enabled. It is
                // clickable only with an enrolled biometric and an enabled password.
                val rowSwitchIsOn = (isFaceIdEnabled || isTouchIdEnabled) && isPasswordEnabled
                val rowSwitchEnabled = hasBiometric && isPasswordEnabled

                settingsList.add(
                    SettingEntry(
                        iconRes = faceIdDraw,
                        label = biometricName,
                        id = "biometric",
                        showSwitch = true,
                        switchEnabled = rowSwitchEnabled, 
                        isOn = rowSwitchIsOn,
                        onSwitchChange = { isChecked -> onBiometricChange(isChecked) }
                    )
                )
            }

            // 6. 夜间模式 (登录和付费双重守卫)
            val nightDraw = R.drawable.ic_night
            // Only the displayed switch state is gated by login and subscription; the app-wide
            // night mode itself is applied in onNightModeChange.
            settingsList.add(
                SettingEntry(
                    iconRes = nightDraw,
                    label = getString(R.string.settings_night_mode),
                    id = "night_mode",
                    showSwitch = true,
                    isOn = (isNightMode && isLoggedIn && isActiveSubscription),
                    showPremiumBadge = isLoggedIn && !isActiveSubscription, // 已登录但未订阅时显示会员标识
                    onSwitchChange = { isChecked -> onNightModeChange(isChecked) }
                )
            )
            // 7. 每日提醒 (对应需求图标 ic_notify) (合并时间显示)
            settingsList.add(
                SettingEntry(
                    iconRes = R.drawable.ic_notify, 
                    label = getString(R.string.settings_reminder),
                    id = "reminder",
                    arrowDraw = false,
                    showSwitch = true,
                    isOn = isReminderOn,

                    statusText = if (isReminderOn) reminderTime else null,
                    
                    onSwitchChange = { isChecked -> onReminderSwitchChange(isChecked) },
                    
                    // 点击时间文本处理 "选择时间" 逻辑
                    onStatusClick = { onReminderTimeClick() }
                )
            )

            // 8. 开屏动画 (对应需求图标 ic_menu_splash)
            val isSplashAnimationOn = SharedPreferencesHelper.getBoolean(this, KEY_SHOW_SPLASH_ANIMATION, true)
            // Unlike the other flags, the splash animation defaults to true when never stored.
            val splashDraw = R.drawable.ic_menu_splash
            settingsList.add(
                SettingEntry(
                    iconRes = splashDraw,
                    label = getString(R.string.settings_splash_animation),
                    id = "splash_animation",
                    arrowDraw = false,
                    showSwitch = true,
                    isOn = isSplashAnimationOn,
                    onSwitchChange = { isChecked -> onSplashAnimationChange(isChecked) }
                )
            )

            // 9. 字体
            val fontDraw = R.drawable.ic_font
            settingsList.add(
                SettingEntry(
                    iconRes = fontDraw, 
                    label = getString(R.string.settings_font),
                    id = "font",
                    arrowDraw = true,
                    onClick = { onFontClick() }
                )
            )

            // 10. 日记详情样式
            val detailStyleDraw = R.drawable.ic_diary_detail_style
            // The badge only marks logged-in non-subscribers; tapping still opens
            // DiaryDetailStyleActivity for everyone.
            val isDetailStyleBadge = isLoggedIn && !isActiveSubscription
            settingsList.add(
                SettingEntry(
                    iconRes = detailStyleDraw, 
                    label = getString(R.string.diary_detail_style_title),
                    id = "diary_detail_style",
                    showPremiumBadge = isDetailStyleBadge,
                    arrowDraw = true,
                    onClick ={
                        startActivity(Intent(this, DiaryDetailStyleActivity::class.java))
                }
                )
            )

            // 11. 日记样式
            val diaryDraw = R.drawable.ic_doc
            settingsList.add(
                SettingEntry(
                    iconRes = diaryDraw,
                    label = getString(R.string.settings_diary_style),
                    id = "diary_style",
                    arrowDraw = true,
                    onClick = { onDiaryStyleClick() }
                )
            )

            // 12. 导入/导出 (对应需求图标 ic_note_export)
            val exportDraw = R.drawable.ic_note_export
            settingsList.add(
                SettingEntry(
                    iconRes = exportDraw,
                    label = getString(R.string.settings_export),
                    id = "export",
                    showPremiumBadge = isLoggedIn && !isActiveSubscription,
                    arrowDraw = true,
                    onClick = { onExportClick() }
                )
            )

        // A spacer separates the contact and about rows from the groups above; its size is
        // interpreted by SettingSpacer's layout.
        settingsList.add(SettingSpacer(20))

            // 13. 联系
            val contactDraw = R.drawable.ic_msg
            settingsList.add(
                SettingEntry(
                    iconRes = contactDraw,
                    label = getString(R.string.settings_contact),
                    id = "contact",
                    arrowDraw = true,
                    onClick = { onContactClick() }
                )
            )

            // 14. 关于
            val aboutDraw = R.drawable.ic_about
            settingsList.add(
                SettingEntry(
                    iconRes = aboutDraw,
                    label = getString(R.string.settings_about),
                    id = "about",
                    arrowDraw = true,
                    onClick = { onAboutClick() }
                )
            )

        // setModels gives the adapter the list just built; the same mutable instance is passed on
        // every call.
        binding.recyclerViewSettings.setModels(settingsList)
    }

    /**
     * A logged-out user is sent to login first instead of the subscription page.
     */
    private fun onUpgradeClick() {
        val isLoggedIn = AuthManager.isLoggedIn(this)
        if (!isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            // 跳转订阅页面
            val intent = Intent(this, SubscriptionActivity::class.java)
            startActivity(intent)
        }
    }



    private fun onStatsClick() {
        CalendarActivity.start(this)
    }

    /**
     * Registered as a property initializer, so it is registered while the activity is constructed,
     * before it starts, as the Activity Result API requires. A successful verify result opens
     * SetPasswordActivity in change mode through passwordResultLauncher. That property is declared
     * later, but it is only read when this callback runs.
     */
    private val changePasswordLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // 验证通过，进入修改模式
            val intent = Intent(this, SetPasswordActivity::class.java)
            intent.putExtra("extra_mode", SetPasswordActivity.MODE_CHANGE)
            passwordResultLauncher.launch(intent)
        }
    }

    /**
     * The verify screen is allowed to be dismissed with back. A non-OK result in
     * changePasswordLauncher does nothing, so the password stays as it was.
     */
    private fun onChangePasswordClick() {
        // 拉起验证页
        val intent = Intent(this, SetPasswordActivity::class.java)
        intent.putExtra("extra_mode", SetPasswordActivity.MODE_VERIFY)
        intent.putExtra("allow_back", true)
        changePasswordLauncher.launch(intent)
    }

    /**
     * 生物识别总开关变化
     */
    private fun onBiometricChange(isOn: Boolean) {
        // Each guard reloads the list so the flipped switch returns to its stored state.
        val isPasswordEnabled = SharedPreferencesHelper.getBoolean(this, KEY_PASSWORD_ENABLED, false)
        if (!isPasswordEnabled) {
            showToast("请先开启隐私密码")
            loadSettings()
            return
        }

        if (!BiometricHelper.isBiometricEnrolled(this)) {
            showToast("请先在系统设置中注册生物识别")
            loadSettings()
            return
        }

        // Enabling requires a successful biometric prompt; the face and touch flags are always
        // written together.
        if (isOn) {
            // 验证生物识别
            BiometricHelper.authenticate(
                activity = this,
                title = "验证生物识别",
                subtitle = "请验证以启用生物识别",
                negativeButtonText = "取消",
                callback = object : BiometricHelper.BiometricAuthCallback {
                    override fun onAuthenticationSucceeded() {
                        // 同时开启人脸和指纹存储位
                        SharedPreferencesHelper.putBoolean(this@SettingsActivity, KEY_FACE_ID_ENABLED, true)
                        SharedPreferencesHelper.putBoolean(this@SettingsActivity, KEY_TOUCH_ID_ENABLED, true)
                        showToast("生物识别已开启")
                        loadSettings()
                    }

                    override fun onAuthenticationError(errorCode: Int, errorMessage: String) {
                        showToast(errorMessage)
                        loadSettings()
                    }

                    // A single failed match leaves the prompt open, so the switch stays flipped
                    // until the user succeeds or the prompt ends with an error.
                    override fun onAuthenticationFailed() {
                        // 失败时不刷新，保留在弹窗界面
                    }
                }
            )
        } else {
            // Disabling needs no authentication; both flags are cleared and the row is rebuilt.
            SharedPreferencesHelper.putBoolean(this, KEY_FACE_ID_ENABLED, false)
            SharedPreferencesHelper.putBoolean(this, KEY_TOUCH_ID_ENABLED, false)
            showToast("生物识别已关闭")
            loadSettings()
        }
    }

    /**
     * 人脸识别开关变化
     */
    private fun onFaceIdChange(isOn: Boolean) {
        // Writes only the face flag. Unlike onBiometricChange, it checks no enrollment and does
        // not reload on success, so the row keeps the user's toggle as shown.
        val isPasswordEnabled = SharedPreferencesHelper.getBoolean(this, KEY_PASSWORD_ENABLED, false)
        if (!isPasswordEnabled) {
            showToast("请先开启隐私密码")
            loadSettings()
            return
        }
        SharedPreferencesHelper.putBoolean(this, KEY_FACE_ID_ENABLED, isOn)
        showToast("${getString(R.string.settings_face_id)}: ${if(isOn) "已开启" else "已关闭"}")
    }

    /**
     * 指纹识别开关变化
     */
    private fun onTouchIdChange(isOn: Boolean) {
        // Same pattern as onFaceIdChange, but writes only the touch flag.
        val isPasswordEnabled = SharedPreferencesHelper.getBoolean(this, KEY_PASSWORD_ENABLED, false)
        if (!isPasswordEnabled) {
            showToast("请先开启隐私密码")
            loadSettings()
            return
        }
        SharedPreferencesHelper.putBoolean(this, KEY_TOUCH_ID_ENABLED, isOn)
        showToast("${getString(R.string.settings_touch_id)}: ${if(isOn) "已开启" else "已关闭"}")
    }

    /**
     * Guards run in this order: login, then subscription. Each redirects to the matching screen
     * and reloads to undo the switch.
     */
    private fun onNightModeChange(isOn: Boolean) {
        // 双重守卫：已登录否？
        if (!AuthManager.isLoggedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            loadSettings()
            return
        }

        // 双重守卫：活跃订阅否？
        if (currentUser?.subscribeStatus != "SUBSCRIBED") {
            startActivity(Intent(this, SubscriptionActivity::class.java))
            loadSettings()
            return
        }

        // The preference is saved before the mode changes. setDefaultNightMode applies to the
        // whole app and can recreate running activities, this one included.
        SharedPreferencesHelper.putBoolean(this, KEY_NIGHT_MODE, isOn)
        if (isOn) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        showToast("${getString(R.string.settings_night_mode)}: ${if(isOn) "已开启" else "已关闭"}")
    }

    /**
     * 处理每日提醒开关变化
     *
     * 逻辑：
     * - 关闭提醒: updateSetting with diaryRemindTime=""
     * - 开启提醒: 
     *   - 无通知权限 -> 权限提示
     *   - 有权限 -> 显示时间选择器
     */
    private fun onReminderSwitchChange(isOn: Boolean) {
        // 1. 开启提醒
        if (isOn) {
            // 检查通知权限 (Android 13+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The notification permission only exists at runtime from API 33. Below that, the
                // time picker opens directly.
                if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    
                    // 没权限 -> 提示申请权限
                    CustomDialog.showConfirm(
                        this,
                        "开启通知权限",
                        "需要开启通知权限才能提醒你写日记",
                        "取消",
                        "去设置",
                        { loadSettings() }, // 取消：恢复原状
                        {
                            // 去设置：跳转系统设置
                            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // Opens this app's system details page. The list is reloaded right
                            // away, so after granting the permission the user must flip the switch
                            // again.
                            intent.data = android.net.Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                            loadSettings()
                        }
                    )
                    // Returning here means the picker does not open until the permission is
                    // granted.
                    return
                }
            }
            // 有权限 -> 显示时间选择器
            showReminderTimePicker()
        } 
        // 2. 关闭提醒
        else {
             // Turning the reminder off needs a logged-in user, because the change is stored on
             // the server rather than locally.
             if (!AuthManager.isLoggedIn(this)) {
                showToast("请先登录")
                loadSettings()
                return
            }

            lifecycleScope.launch {
                try {
                    // An empty diaryRemindTime is what loadSettings reads as the reminder being
                    // off.
                    val params = mapOf("diaryRemindTime" to "")
                    // lifecycleScope already runs on the main dispatcher, so the withContext(Main)
                    // calls only confirm where the response handling and toasts run.
                    val response = DependencyProvider.apiService.updateSetting(params)
                    
                    withContext(Dispatchers.Main) {
                        handleReminderResponse(response)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        // Shows the exception message when there is one, then reloads so the
                        // switch returns to on.
                        showToast(e.message ?: "网络错误，请稍后重试")
                        loadSettings()
                    }
                }
            }
        }
    }

    /**
     * 显示时间选择器
     */
    private fun showReminderTimePicker() {
        // Parsing falls back step by step: no user or no time gives "21:00". A value without a
        // colon, such as "7", gives 7:00. A non-numeric part falls back to hour 21 or minute 0.
        // split always returns at least one element, so parts[0] exists.
        val time = currentUser?.diaryRemindTime ?: DEFAULT_REMINDER_TIME
        val parts = time.split(":")
        val initialHour = parts[0].toIntOrNull() ?: 21
        val initialMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        
        // The chosen time is formatted with Locale.US so the digits stay ASCII and zero-padded;
        // for example, 9 and 5 become "09:05".
        TimePickerDialog(this)
            .setTime(initialHour, initialMinute)
            .setOnTimeSelectedListener { hour, minute ->
                val timeStr = String.format(Locale.US, "%02d:%02d", hour, minute)
                // 确认后保存
                lifecycleScope.launch { saveReminderTime(timeStr) }
            }
            .display()
    }

    /**
     * 处理点击提醒时间项（修改时间）
     */
    private fun onReminderTimeClick() {
        // 仅在提醒已开启时允许修改时间
        if (currentUser?.diaryRemindTime.isNullOrEmpty()) return
        
        // Editing the time requires a login, checked after the reminder-on check above; the time
        // text is only shown while the reminder is on anyway.
        if (!AuthManager.isLoggedIn(this)) {
            showToast("请先登录")
            return
        }
        showReminderTimePicker()
    }

    /**
     * 开屏动画设置变化
     */
    private fun onSplashAnimationChange(isOn: Boolean) {
        // Stored locally only; the reload redraws the row from the stored value.
        SharedPreferencesHelper.putBoolean(this, KEY_SHOW_SPLASH_ANIMATION, isOn)
        loadSettings()
    }

    /**
     * 账号项点击，跳转账号页
     */
    private fun onAccountClick() {
        if (AuthManager.isLoggedIn(this)) {
            startActivity(Intent(this, AccountActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    /**
     * 云端同步开关变化
     * 开启逻辑由 CloudSyncEnableHelper 处理。
     */
    private fun onCloudSyncChange(isOn: Boolean) {
        // Uses the same login-then-subscription guard order as the password and night mode
        // switches.
        if (!AuthManager.isLoggedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            loadSettings()
            return
        }
        if (currentUser?.subscribeStatus != "SUBSCRIBED") {
            startActivity(Intent(this, SubscriptionActivity::class.java))
            loadSettings()
            return
        }

        if (isOn) {
            lifecycleScope.launch {
                // Enabling is delegated to CloudSyncEnableHelper. Success only shows a toast;
                // failure reloads so the switch returns to off.
                val result = CloudSyncEnableHelper.enableAndTriggerSync(this@SettingsActivity)
                if (result.isSuccess) {
                    showToast("${getString(R.string.settings_cloud_sync)}: 已开启")
                } else {
                    showToast(result.exceptionOrNull()?.message ?: "网络错误，请稍后重试")
                    loadSettings() // 请求失败，保持原状
                }
            }
        } else {
            // The server receives the string "false", not a boolean.
            val params = mapOf("cloudSync" to "false")
            lifecycleScope.launch {
                try {
                    val response = DependencyProvider.apiService.updateSetting(params)
                    withContext(Dispatchers.Main) {
                        handleCloudSyncResponse(response)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        showToast("网络错误，请稍后重试")
                        loadSettings()
                    }
                }
            }
        }
    }

    /**
     * 注销账户点击
     */
    private fun onDeleteAccountClick() {
        startActivity(Intent(this, DeleteAccountActivity::class.java))
    }

    private fun onFontClick() {
        startActivity(Intent(this, FontSettingActivity::class.java))
    }

    private fun onDiaryStyleClick() {
        startActivity(Intent(this, DisplayStyleActivity::class.java))
    }

    private fun onExportClick() {
        startActivity(Intent(this, ImportExportActivity::class.java))
    }

    private fun onContactClick() {
        // Runs in lifecycleScope because reading the current user from the DAO suspends.
        lifecycleScope.launch {
            try {
                // 从本地数据库读取 UID 和会员信息
                val userEntity = DependencyProvider.userDao.getCurrentUser()
                // A missing user still produces an email, with the placeholder text in place of
                // the UID.
                val uid = userEntity?.userId ?: "未登录"
                val memberType = ContactMemberFormatter.format(
                    userEntity?.subscribeStatus,
                    userEntity?.subscribeType,
                    userEntity?.subscribeProductType,
                    userEntity?.subscribeExpireTime
                )
                
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    // The address is set both in the mailto data and in EXTRA_EMAIL, so clients
                    // that read either one get it.
                    data = Uri.parse("mailto:$SUPPORT_EMAIL")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))
                    putExtra(Intent.EXTRA_SUBJECT, "反馈")
                    // The body collects account and device details: UID, membership text, app name
                    // and version, SDK level, manufacturer and model, Android release, and the
                    // country of the first configured locale.
                    putExtra(Intent.EXTRA_TEXT, """
                        UID: $uid
                        Member: $memberType
                        App Name: ${getString(R.string.app_name)}
                        App Version: ${packageManager.getPackageInfo(packageName, 0).versionName}
                        Build Version: ${Build.VERSION.SDK_INT}
                        Device: ${Build.MANUFACTURER} ${Build.MODEL}
                        Android Version: ${Build.VERSION.RELEASE}
                        Country: ${resources.configuration.locales[0].country}
                        """.trimIndent())
                }
                startActivity(Intent.createChooser(intent, "选择邮箱应用"))
            } catch (e: Exception) {
                // Any failure while reading the user, building the body or starting the chooser
                // ends in this single toast.
                showToast("无法打开邮箱")
            }
        }
    }

    private fun onAboutClick() {
        AboutActivity.start(this)
    }

    private fun showCloudSyncTips(anchorView: View) {
        CloudSyncTipsDialog(this).showAtView(anchorView)
    }

    /**
     * Whole minutes only; leftover seconds are dropped. For example, 3600 gives "1小时", 3660 gives
     * "1小时1分鐘", and 45 gives "0分鐘".
     */
    private fun formatDuration(seconds: Long): String {
        if (seconds <= 0) return "0分鐘"
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60

        return when {
            hours > 0 && minutes > 0 -> "${hours}小时${minutes}分鐘"
            hours > 0 -> "${hours}小时"
            else -> "${minutes}分鐘"
        }
    }

    /**
     * 隐私密码开关变化
     */
    private fun onPasswordSwitchChange(isOn: Boolean) {
        // Both directions require a logged-in subscriber. Turning on opens set mode; turning off
        // must first pass a password verify.
        if (!AuthManager.isLoggedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            loadSettings()
            return
        }
        if (currentUser?.subscribeStatus != "SUBSCRIBED") {
            startActivity(Intent(this, SubscriptionActivity::class.java))
            loadSettings()
            return
        }

        if (isOn) {
            // 拉起设置页
            val intent = Intent(this, SetPasswordActivity::class.java)
            intent.putExtra("extra_mode", SetPasswordActivity.MODE_SET)
            
            // 通过 ActivityResultLauncher 处理返回结果
            passwordResultLauncher.launch(intent)
        } else {
            // 关闭流程需要验证
            val intent = Intent(this, SetPasswordActivity::class.java)
            intent.putExtra("extra_mode", SetPasswordActivity.MODE_VERIFY)
            intent.putExtra("allow_back", true)
            verifyPasswordLauncher.launch(intent)
        }
    }

    /**
     * The enabled flag is written only on RESULT_OK. Both outcomes reload, so a cancelled setup
     * shows the switch off again.
     */
    private val passwordResultLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // 密码设置成功
            SharedPreferencesHelper.putBoolean(this, KEY_PASSWORD_ENABLED, true)
            loadSettings()
        } else {
            loadSettings()
        }
    }

    private val verifyPasswordLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // After a successful verify this clears the app lock session settings, asks the server
            // to clear the password, and reloads.
            AppLockManager.clearSessionSettings(this)
            // 关闭密码后同步清空云端密码
            syncPasswordToCloud("")
            loadSettings()
        } else {
            loadSettings()
        }
    }

    /**
     * 同步密码到云端
     */
    private fun syncPasswordToCloud(password: String) {
        // Runs in lifecycleScope. Both a failed result and a thrown exception are only logged, and
        // the user is not told.
        lifecycleScope.launch {
            try {
                val result = userRepository.syncAppPassword(password)
                result.exceptionOrNull()?.let {
                    android.util.Log.e("SettingsActivity", "同步密码到云端失败: ${it.message}")
                }
            } catch (e: Exception) {
                android.util.Log.e("SettingsActivity", "同步密码到云端异常", e)
            }
        }
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {}

    /**
     * The string keys are used with SharedPreferencesHelper. Changing one of the values means
     * preferences stored under the old key are no longer read.
     */
    companion object {
        /**
         * Used both as the displayed reminder time fallback and as the time picker's starting
         * value.
         */
        private const val DEFAULT_REMINDER_TIME = "21:00"
        private const val KEY_PASSWORD_ENABLED = "password_enabled"
        private const val KEY_FACE_ID_ENABLED = "face_id_enabled"
        private const val KEY_TOUCH_ID_ENABLED = "touch_id_enabled"
        private const val KEY_NIGHT_MODE = "night_mode"
        private const val KEY_REMINDER_ENABLED = "reminder_enabled"
        private const val KEY_REMINDER_TIME = "diary_remind_time"
        private const val KEY_SHOW_SPLASH_ANIMATION = "show_splash_animation"

        /**
         * 客服邮箱地址 - 常量定义
         */
        private const val SUPPORT_EMAIL = "contact@mail.example"

        /**
         * Starts the screen from any Context. No flags are added to the Intent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}

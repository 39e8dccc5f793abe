/*
 * Sets up app-wide state when the process starts. The companion `init` block registers
 * `SmartRefreshLayout` defaults once. `attachBaseContext` fixes the font scale before any
 * resources are read. `onCreate` then initializes the helper singletons in a fixed order. The
 * stored `privacy_agreed` flag is read once and decides whether the consent-gated SDK setup and
 * the Tencent permission flag run at startup. `initConsentedSdks` is public, so it can also be
 * invoked later by other code.
 */
package com.valrebex.suji

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.widget.SimpleTextFooter
import com.valrebex.suji.ui.widget.SimpleTextHeader
import com.valrebex.suji.utils.AccountPresentation
import com.valrebex.suji.utils.AppLockManager
import com.valrebex.suji.utils.AppUsageTimeManager
import com.valrebex.suji.utils.DeviceInfoManager
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.NetworkInterceptor
import com.valrebex.suji.utils.QQLoginHelper
import com.valrebex.suji.utils.SVGAHelper
import com.valrebex.suji.utils.SessionInvalidationManager
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.valrebex.suji.utils.UmengPushHelper
import com.valrebex.suji.utils.WeChatHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.tauth.Tencent
import com.umeng.commonsdk.UMConfigure

/**
 * 苏记应用主类
 *
 * 负责应用的全局初始化配置：
 * - 设置全局默认刷新组件样式（下拉头部和上拉底部）
 * - 初始化友盟SDK
 * - 初始化网络拦截器
 * - 初始化依赖注入提供者
 * - 初始化各工具类（字体、夜间模式、推送Helper、微信、QQ、使用时长、应用锁）
 *
 * 友盟初始化流程（两阶段）：
 * 1. 预初始化 (preInit)：应用启动时立即调用
 * 2. 正式初始化 (init)：用户同意隐私政策后调用
 */
class SujiApplication : Application() {

    companion object {
        /**
         * Runs once, when the `SujiApplication` class is initialized, which happens before
         * `onCreate`. Any refresh layout built afterwards gets these header, footer and
         * initializer defaults unless it sets its own.
         */
        init {
            /**
             * 静态初始化块（在类加载时执行一次）
             * 配置全局的 SmartRefreshLayout 默认样式
             */

            // 全局默认下拉头部样式（自定义文本头部）
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
                SimpleTextHeader(context)
            }

            // 全局默认上拉底部样式（自定义文本底部）
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                SimpleTextFooter(context)
            }

            // 全局默认初始化器（禁用自动加载更多）
            SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
                layout.setEnableAutoLoadMore(false)
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        // The configuration is copied so that the base context's own `Configuration` object is not
        // mutated.
        val configuration = Configuration(base.resources.configuration)
        // Forcing 1.0 makes text ignore the system font-size setting. For example, a user scale of
        // 1.3 still renders at 1.0 in every context derived from this one.
        configuration.fontScale = 1.0f
        // The wrapped context replaces `base`, so all later resource lookups in the application
        // see the fixed scale.
        super.attachBaseContext(base.createConfigurationContext(configuration))
    }

    /**
     * 应用创建时调用
     *
     * 执行顺序：
     * 1. 初始化友盟SDK（根据隐私政策同意状态）
     * 2. 初始化网络拦截器
     * 3. 初始化依赖注入提供者
     * 4. 初始化会话状态管理器、SVGA、微信和QQ登录工具
     * 5. 初始化字体设置
     * 6. 初始化夜间模式设置
     * 7. 预加载字体
     * 8. 初始化应用使用时长管理和应用锁
     * 9. 启动日记云同步
     */
    override fun onCreate() {
        // Kept first so the platform's own setup finishes before any helper receives `this`.
        super.onCreate()

        // ========== 第一阶段：友盟预初始化 ==========
        // 预初始化（应用启动时调用，不需要用户同意）
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "suji")
        // SDK logging is turned off regardless of consent state.
        UMConfigure.setLogEnabled(false)

        // ========== 第二阶段：根据隐私政策同意状态初始化 ==========
        // 检查用户是否已同意隐私政策
        val privacyAgreed = SharedPreferencesHelper.getBoolean(this, "privacy_agreed", false)

        // `privacyAgreed` is read only here and reused at the Tencent permission step. A change to
        // the preference during this `onCreate` is therefore not seen.
        if (privacyAgreed) {
            // If consent is still false, neither `UMConfigure.init`, the push channels nor the
            // device-info fetch run at startup.
            initConsentedSdks()
        }
        // ========== 网络拦截器初始化 ==========
        NetworkInterceptor.init(this)

        // ========== 依赖注入初始化 ==========
        DependencyProvider.init(this)

        // 初始化会话状态管理器
        SessionInvalidationManager.initialize(this)

        SVGAHelper.init(this)

        // ========== 微信和QQ登录初始化 ==========
        // 初始化微信登录工具
        WeChatHelper.init(this)

        // 初始化QQ登录工具
        QQLoginHelper.init(this)

        // ========== 权限配置 ==========
        // 如果用户已同意隐私政策，则设置为已授权
        if (privacyAgreed) {
            // The device model is handed to the Tencent SDK only after consent. Without consent
            // the flag is left at the SDK's default.
            Tencent.setIsPermissionGranted(true, Build.MODEL)
        }

        // ========== 应用功能初始化 ==========
        // 初始化字体设置（设置默认字体）
        initFontSettings()

        // 初始化夜间模式设置
        initNightModeSettings()

        // 预加载字体
        FontManager.preloadFonts(this)

        // 初始化应用使用时长管理
        AppUsageTimeManager.initialize(this, DependencyProvider.getApiService())

        // Called after `DependencyProvider.init`, like the usage-time step above it, which pulls
        // its API service from the provider.
        AppLockManager.initialize(this)
        // Started last, after session, DI and login helpers are set up.
        startDiarySyncManager()
    }

    /**
     * SDK 正式初始化与各厂商推送通道：仅在用户同意隐私政策后运行（启动时或在启动页同意时）。
     */
    fun initConsentedSdks() {
        // 用户已同意隐私政策，进行正式初始化

        // 正式初始化SDK
        UMConfigure.init(
            this,
            // 友盟应用 AppKey
            "YOUR_UMENG_APP_KEY",
            // 渠道名称
            "suji",
            // 设备类型：手机
            UMConfigure.DEVICE_TYPE_PHONE,
            // 消息推送密钥
            "YOUR_UMENG_MESSAGE_SECRET"
        )

        // 注册各厂商推送通道
        UmengPushHelper.registerXiaomiPush(this) // 小米推送
        UmengPushHelper.registerHuaweiPush(this) // 华为推送
        UmengPushHelper.registerMeizuPush(this) // 魅族推送
        UmengPushHelper.registerOppoPush(this) // OPPO推送
        UmengPushHelper.registerVivoPush(this) // VIVO推送

        // Runs only through this method, so device information is fetched only once consent has
        // been given.
        DeviceInfoManager.fetchAndCacheDeviceInfo(this)
    }

    private fun startDiarySyncManager() {
        // The coordinator comes from `DependencyProvider`, so this must stay after
        // `DependencyProvider.init`.
        DependencyProvider.getCloudSyncCoordinator().start()
    }

    /**
     * 初始化字体设置
     *
     * 确保用户首次启动应用时有一个默认字体
     */
    private fun initFontSettings() {
        // 如果用户还没有设置过字体，则设置为默认字体
        if (!SharedPreferencesHelper.contains(this, "font_type")) {
            // Runs only when the `font_type` key is absent. An existing key, whatever its value,
            // is never overwritten.
            FontManager.setFontType(this, FontManager.getDefaultFontType())
        }
    }

    /**
     * 初始化夜间模式设置
     */
    private fun initNightModeSettings() {
        // Night mode is applied before any activity exists, so the first screen is drawn in the
        // stored mode.
        AccountPresentation.applyNightMode(this)
    }
}

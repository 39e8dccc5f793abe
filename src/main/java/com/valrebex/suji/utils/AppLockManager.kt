/*
 * Shows a password screen when the app process returns to the foreground. Process start and stop
 * events come from ProcessLifecycleOwner, and activity callbacks track the visible activity. On
 * process start it checks three stored preferences. If all are true, it opens SetPasswordActivity
 * in verify mode over the tracked activity, or waits for the first non-splash activity to start.
 * Two in-memory flags block duplicate prompts and carry that wait. The other methods keep the
 * stored password, its switch and a pending cloud-recovery flag consistent.
 */
package com.valrebex.suji.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.valrebex.suji.ui.password.SetPasswordActivity

/**
 * App 锁定管理器
 * 监听 Activity 生命周期，在 App 从后台返回前台时显示密码验证
 */
object AppLockManager : Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    private const val TAG = "AppLockManager"

    /**
     * Set only by initialize. shouldVerifyPassword reads it, so initialize must run before any
     * lifecycle event arrives, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    private const val KEY_PASSWORD_ENABLED = "password_enabled"
    /**
     * requestPasswordRecovery sets this flag and restorePendingPassword consumes it.
     * saveLocalPassword and clearSessionSettings remove it.
     */
    private const val KEY_RECOVERY_PENDING = "password_recovery_pending"

    /**
     * Set on start and on resume. It is cleared on pause only if the paused activity is this same
     * instance, so it is null between that pause and the next start.
     */
    private var currentActivity: Activity? = null

    // 标记是否正在显示密码验证界面
    private var isPasswordVerifying = false

    // 标记是否从后台返回前台（用于在 SplashActivity 时跳过验证）
    private var needsPasswordVerification = false

    /**
     * 初始化 App 锁定管理器
     */
    fun initialize(application: Application) {
        // context is assigned before the observers are registered. addObserver brings a new
        // observer up to the current lifecycle state, so onStateChanged may run at once and
        // already need context.
        context = application.applicationContext

        // 监听 ProcessLifecycle（监听整个应用）
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // 同时监听 Activity 生命周期（用于处理 Activity 相关的状态）
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * 检查是否需要验证密码
     */
    private fun shouldVerifyPassword(): Boolean {
        Log.d(TAG, "========== shouldVerifyPassword 开始检查 ==========")

        // 检查密码保护开关
        val passwordEnabled = SharedPreferencesHelper.getBoolean(context, KEY_PASSWORD_ENABLED, false)
        Log.d(TAG, "1. 密码保护开关: $passwordEnabled")
        // Checks run in order and stop at the first false: password switch, then login, then
        // subscription. Only when all three are true does this return true.
        if (!passwordEnabled) {
            Log.d(TAG, "密码保护未开启，不需要验证")
            return false
        }

        // 检查登录状态
        val isLoggedIn = AuthManager.isLoggedIn(context)
        Log.d(TAG, "2. 登录状态: $isLoggedIn")
        if (!isLoggedIn) {
            Log.d(TAG, "用户未登录，不需要验证")
            return false
        }

        // 检查会员状态
        val isSubscriptionActive = SharedPreferencesHelper.getBoolean(context, "subscription_active", false)
        Log.d(TAG, "3. 会员状态: $isSubscriptionActive")
        // subscription_active is read under a literal key and defaults to false, so a missing
        // value skips verification.
        if (!isSubscriptionActive) {
            Log.d(TAG, "非会员用户，不需要验证")
            return false
        }

        Log.d(TAG, "所有条件满足，需要验证密码")
        return true
    }

    /**
     * 显示密码验证界面
     * 使用 SetPasswordActivity 作为统一的密码验证界面
     */
    private fun showPasswordVerification(activity: Activity) {
        Log.d(TAG, "========== showPasswordVerification 被调用 ==========")
        Log.d(TAG, "当前 Activity: ${activity::class.java.simpleName}")
        Log.d(TAG, "isPasswordVerifying 当前状态: $isPasswordVerifying")

        // 避免重复显示
        if (isPasswordVerifying) {
            Log.w(TAG, "已经在验证中，跳过")
            return
        }
        // 避免在验证界面再次弹出验证界面
        if (activity is SetPasswordActivity) {
            Log.d(TAG, "当前页面是密码验证页面，跳过")
            return
        }

        // The flag is set before the launch. Any later foreground or deferred trigger returns
        // early until resetVerificationState or clearSessionSettings clears it.
        isPasswordVerifying = true
        Log.d(TAG, "设置 isPasswordVerifying = true")

        // 启动全屏验证界面
        showPasswordInput(activity)
    }

    /**
     * 显示密码输入界面
     * 跳转到 SetPasswordActivity，设置为全屏验证模式
     */
    private fun showPasswordInput(activity: Activity) {
        Log.d(TAG, "========== showPasswordInput 被调用 ==========")
        Log.d(TAG, "准备启动 SetPasswordActivity")

        // extra_mode carries MODE_VERIFY for SetPasswordActivity to read. CLEAR_TOP reuses an
        // existing instance in the task instead of stacking a second one, and NEW_TASK allows the
        // launch outside the current task stack.
        val intent = Intent(activity, SetPasswordActivity::class.java).apply {
            putExtra("extra_mode", SetPasswordActivity.MODE_VERIFY)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0) // 禁用动画
        Log.d(TAG, "SetPasswordActivity 已启动")
    }

    /**
     * 重置验证状态（在验证界面关闭时调用）
     */
    fun resetVerificationState() {
        Log.d(TAG, "========== resetVerificationState 被调用 ==========")
        Log.d(TAG, "isPasswordVerifying 从 $isPasswordVerifying 重置为 false")
        isPasswordVerifying = false
    }

    /**
     * 从云端恢复隐私密码
     * @param cloudPassword 云端的密码，null 表示未设置
     */
    fun restorePasswordFromCloud(context: Context, cloudPassword: String?) {
        // 没有云端密码时清空所有相关字段
        if (cloudPassword == null || cloudPassword.isEmpty()) {
            // Null and empty are treated alike. Every local privacy key and the pending flag are
            // removed, and both in-memory flags reset.
            clearSessionSettings(context)
            return
        }

        Log.d(TAG, "检测到云端密码，恢复到本地")
        // Only the password and its switch are written; face_id_enabled and touch_id_enabled are
        // left as they are.
        SharedPreferencesHelper.putString(context, "privacy_password", cloudPassword)
        SharedPreferencesHelper.putBoolean(context, "password_enabled", true)
        Log.d(TAG, "隐私密码已恢复")
    }

    internal fun requestPasswordRecovery(context: Context) {
        SharedPreferencesHelper.putBoolean(context, KEY_RECOVERY_PENDING, true)
    }

    internal fun restorePendingPassword(context: Context, cloudPassword: String?) {
        // Acts only when the pending flag reads true. The flag is removed afterwards, so a second
        // call does nothing until requestPasswordRecovery runs again.
        val pending = SharedPreferencesHelper.getBoolean(context, KEY_RECOVERY_PENDING)
        if (!pending) return
        restorePasswordFromCloud(context, cloudPassword)
        SharedPreferencesHelper.remove(context, KEY_RECOVERY_PENDING)
    }

    internal fun saveLocalPassword(context: Context, password: String) {
        // Cancelling the pending recovery first means a later restorePendingPassword cannot
        // overwrite this local password with the cloud value. password_enabled is not touched
        // here.
        SharedPreferencesHelper.remove(context, KEY_RECOVERY_PENDING)
        SharedPreferencesHelper.putString(context, "privacy_password", password)
    }

    internal fun clearSessionSettings(context: Context) {
        SharedPreferencesHelper.remove(context, KEY_RECOVERY_PENDING)
        // Removing these keys makes later reads fall back to their defaults. For example,
        // password_enabled then reads false in shouldVerifyPassword, so no prompt appears.
        val privacyFieldsToClear = listOf(
            "privacy_password",
            "password_enabled",
            "face_id_enabled",
            "touch_id_enabled"
        )

        privacyFieldsToClear.forEach {
            SharedPreferencesHelper.remove(context, it)
        }

        // 重置验证状态标记
        isPasswordVerifying = false
        // Clearing this also drops a prompt deferred during splash, so it cannot fire after the
        // settings are gone.
        needsPasswordVerification = false
    }

    // ==================== ProcessLifecycle.Observer 实现 ====================

    /**
     * ProcessLifecycle 事件回调
     * 监听整个应用的生命周期
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        Log.d(TAG, "========== ProcessLifecycle Event: $event ==========")
        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
        // after the last one stops, so switching between the app's own activities does not reach
        // here.
        when (event) {
            Lifecycle.Event.ON_START -> {
                // App 从后台返回前台（包括从其他应用切换回来）
                Log.d(TAG, "ProcessLifecycle.ON_START - App 进入前台")
                onAppForegrounded()
            }
            Lifecycle.Event.ON_STOP -> {
                // App 进入后台
                Log.d(TAG, "ProcessLifecycle.ON_STOP - App 进入后台")
                onAppBackgrounded()
            }
            else -> {
                Log.d(TAG, "ProcessLifecycle 其他事件: $event")
            }
        }
    }

    /**
     * App 从后台返回前台时调用（通过 ProcessLifecycle 监听）
     */
    private fun onAppForegrounded() {
        Log.d(TAG, "========== onAppForegrounded (ProcessLifecycle) ==========")
        Log.d(TAG, "currentActivity: ${currentActivity?.javaClass?.simpleName ?: "null"}")
        Log.d(TAG, "isPasswordVerifying: $isPasswordVerifying")

        // 检查是否需要验证密码
        if (!shouldVerifyPassword()) {
            Log.d(TAG, "不需要验证密码")
            return
        }

        // 如果是 SplashActivity，标记需要验证，等待进入主页面时再显示
        if (currentActivity?.javaClass?.simpleName == "SplashActivity") {
            Log.d(TAG, "当前是 SplashActivity，标记需要验证，等待进入主页面")
            // Activities are matched by simple class name. onActivityStarted later handles the
            // flag at the first started activity with another name, and checks the conditions
            // again there.
            needsPasswordVerification = true
            return
        }

        // 在当前 Activity 上显示验证界面
        currentActivity?.let { activity ->
            Log.d(TAG, "触发密码验证，当前 Activity: ${activity::class.java.simpleName}")
            showPasswordVerification(activity)
        } ?: run {
            // In this case no prompt is shown and needsPasswordVerification stays as it was.
            Log.w(TAG, "⚠️ 当前 Activity 为 null，无法显示密码验证")
        }
    }

    /**
     * App 进入后台时调用
     */
    private fun onAppBackgrounded() {
        // Only logs. No flag changes here, so isPasswordVerifying stays true if the app leaves
        // while the prompt is open.
        Log.d(TAG, "========== onAppBackgrounded (ProcessLifecycle) ==========")
        Log.d(TAG, "currentActivity: ${currentActivity?.javaClass?.simpleName ?: "null"}")
        Log.d(TAG, "isPasswordVerifying: $isPasswordVerifying")

        // currentActivity 的清除会在 onActivityPaused 中进行
    }

    // ==================== Application.ActivityLifecycleCallbacks 实现 ====================

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Activity 创建
    }

    override fun onActivityStarted(activity: Activity) {
        // Tracking from onStart means the activity is known before it resumes, including when a
        // deferred prompt is shown right here.
        currentActivity=activity
        // Activity 启动
        Log.d(TAG, "Activity started: ${activity::class.java.simpleName}")

        // 检查是否需要验证密码（从后台返回，在非 SplashActivity 时）
        if (needsPasswordVerification && activity::class.java.simpleName != "SplashActivity") {
            Log.d(TAG, "检测到需要验证密码，当前 Activity: ${activity::class.java.simpleName}")
            // The flag is cleared before the re-check, so a deferred request is used at most once.
            // If the user logged out during splash, for example, no prompt follows.
            needsPasswordVerification = false // 重置标志

            // 检查是否需要验证密码
            if (shouldVerifyPassword()) {
                Log.d(TAG, "触发密码验证")
                showPasswordVerification(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity=activity
        // Activity 恢复
        Log.d(TAG, "Activity resumed: ${activity::class.java.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        // Activity 暂停
        Log.d(TAG, "Activity paused: ${activity::class.java.simpleName}")

        // 暂停的是当前 Activity 时清除 currentActivity 引用
        if (currentActivity == activity) {
            // When activity A opens B, A pauses before B starts, so the reference is briefly null
            // until B's onActivityStarted sets it.
            Log.d(TAG, "清除 currentActivity 引用")
            currentActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Activity 停止
        Log.d(TAG, "Activity stopped: ${activity::class.java.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Activity 保存实例状态
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Activity 销毁
        Log.d(TAG, "Activity destroyed: ${activity::class.java.simpleName}")

        // 如果销毁的是 SetPasswordActivity，重置验证状态
        if (activity is SetPasswordActivity) {
            // The guard is released only when a SetPasswordActivity instance is destroyed. A
            // prompt that is merely paused or stopped still blocks new prompts.
            Log.d(TAG, "SetPasswordActivity 被销毁，重置验证状态")
            resetVerificationState()
        }
    }
}

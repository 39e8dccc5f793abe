/*
 * Keeps the login token, user id and mobile number in shared preferences, and treats a non-empty
 * token as being logged in. Saving a login first clears the previous session's subscription, sync,
 * lock and push settings, then writes the new credentials and notifies the lock, session,
 * usage-time, tracking and push helpers. Logging out removes those same preferences at once, then
 * deletes the local user table on a background coroutine.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.util.Log
import com.valrebex.suji.di.DependencyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 认证管理器
 * 管理用户Token、ID等认证信息
 */
object AuthManager {
    private const val KEY_TOKEN = "user_token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_MOBILE = "user_mobile"

    /**
     * 检查是否已登录
     */
    fun isLoggedIn(context: Context): Boolean {
        // The empty default stands for no token, so a stored empty token also counts as logged
        // out.
        return getToken(context).isNotEmpty()
    }

    /**
     * 获取Token
     */
    fun getToken(context: Context): String {
        return SharedPreferencesHelper.getString(context, KEY_TOKEN, "")
    }

    /**
     * 获取用户ID
     */
    fun getUserId(context: Context): String? {
        val userId = SharedPreferencesHelper.getString(context, KEY_USER_ID, "")
        // An empty stored value becomes null, so a login saved with a null userId reads back as
        // null.
        return if (userId.isEmpty()) null else userId
    }

    /**
     * 获取用户手机号
     */
    fun getUserMobile(context: Context): String? {
        val mobile = SharedPreferencesHelper.getString(context, KEY_USER_MOBILE, "")
        return if (mobile.isEmpty()) null else mobile
    }

    /**
     * 保存登录信息
     */
    fun saveLoginInfo(context: Context, token: String, userId: String? = null, mobile: String? = null) {
        // Migration and clearing run before the new token is written, so old session settings
        // cannot carry over to the new account.
        AccountPreferences.migrate(context)
        clearSessionSettings(context)
        SharedPreferencesHelper.putString(context, KEY_TOKEN, token)
        SharedPreferencesHelper.putString(context, KEY_USER_ID, userId ?: "")
        SharedPreferencesHelper.putString(context, KEY_USER_MOBILE, mobile ?: "")
        AppLockManager.requestPasswordRecovery(context)
        // Runs after the new credentials are written; the usage-time manager is reached through
        // its nullable singleton, so nothing is reported if it was never initialized.
        SessionInvalidationManager.resetForNewLogin(context)
        // 登录成功后立即上报累计的使用时长
        AppUsageTimeManager.getInstance()?.onUserLoggedIn()

        TrackEventReporter.reportEveryTime(context, "login_success")

        UmengPushHelper.manualSyncPushToken(context)
    }

    /**
     * 清除登录信息
     * - 清除登录Token、用户信息等
     * - 删除用户表中的用户数据（不删除日记数据）
     */
    fun clearLoginInfo(context: Context) {
        TrackEventReporter.reportEveryTime(context, "logout_success")
        clearInvalidSessionPreferences(context)
        // The function returns before the deletion finishes; a failure is only logged, and diary
        // data is not touched.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val userDao = DependencyProvider.getDatabase().userDao()
                // 删除所有用户数据（用户表）
                userDao.deleteAll()
                Log.d("AuthManager", "已清除登录信息和用户数据，保留日记数据")
            } catch (e: Exception) {
                Log.e("AuthManager", "清除用户数据失败", e)
            }
        }
    }

    /**
     * Also resets diary detail style and night mode, then applies night mode again so the display
     * matches the cleared setting.
     */
    internal fun clearInvalidSessionPreferences(context: Context) {
        AccountPreferences.migrate(context)
        clearSessionSettings(context)
        SharedPreferencesHelper.remove(context, KEY_TOKEN)
        SharedPreferencesHelper.remove(context, KEY_USER_ID)
        SharedPreferencesHelper.remove(context, KEY_USER_MOBILE)
        DiaryDetailStylePreferences.reset(context)
        SharedPreferencesHelper.remove(context, "night_mode")
        AccountPresentation.applyNightMode(context)
    }

    /**
     * Shared by login and logout, so both paths remove the same subscription, cloud sync, app lock
     * and push binding state.
     */
    private fun clearSessionSettings(context: Context) {
        AppLockManager.clearSessionSettings(context)
        PushTokenBinding.clear(context)
        SharedPreferencesHelper.remove(context, "subscription_active")
        SharedPreferencesHelper.remove(context, "is_lifetime_member")
        SharedPreferencesHelper.remove(context, "subscription_expire_date")
        SharedPreferencesHelper.remove(context, "cloud_sync_enabled")
        SharedPreferencesHelper.remove(context, "cloud_sync_last_time")
        SharedPreferencesHelper.remove(context, "cloud_sync_initial_done")
    }

}

/*
 * Registers this device with Umeng push, stores the device token it returns in SharedPreferences
 * and reports that token to the backend once a user is logged in. registerPush starts
 * registration. Its success callback then registers Honor, saves the token and calls
 * syncPushTokenToServer. The public vendor registrations each return early outside the main
 * process or when their credentials are blank. Uploads run on one shared IO coroutine scope and
 * are gated by PushTokenBinding: begin yields a request or null, isCurrent is rechecked before
 * sending, and complete runs only after a successful reply.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.util.Log
import com.valrebex.suji.di.DependencyProvider
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.android.agoo.honor.HonorRegister
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

/**
 * 友盟推送 Token 管理工具类
 * 用于管理推送 deviceToken 的获取、保存和上传
 */
object UmengPushHelper {
    private const val TAG = "UmengPushHelper"
    /**
     * The SupervisorJob keeps one failed upload coroutine from cancelling the scope, so later
     * uploads can still launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * 注册推送服务
     * 使用 UPushRegisterCallback 回调
     * 主进程中在子线程中异步执行，非主进程中直接执行
     */
    fun registerPush(context: Context) {
        try {
            // 检查是否在主进程中
            val isMainProgress = UMUtils.isMainProgress(context)
            
            // In the main process, registration runs on a new thread and this method returns
            // before PushAgent.register is called. In other processes it runs on the caller's
            // thread.
            if (isMainProgress) {
                Log.d(TAG, "主进程：在子线程中注册推送")
                // 在子线程中异步执行
                Thread {
                        registerPushInternal(context)
                }.start()
            } else {
                Log.d(TAG, "非主进程：直接注册推送")
                registerPushInternal(context)
            }
        } catch (e: Exception) {
            // Catches only failures raised synchronously here, such as from isMainProgress. Errors
            // on the new thread are caught inside registerPushInternal.
            Log.e(TAG, "注册推送服务失败", e)
        }
    }
    
    /**
     * 注册小米推送
     */
    fun registerXiaomiPush(context: Context) {
        // Vendor registration is limited to the main process; elsewhere it is skipped after a
        // debug log.
        if (!UMUtils.isMainProgress(context)) {
            Log.d(TAG, "非主进程，跳过小米厂商推送注册")
            return
        }
        // Both values must be non-blank, or registration is skipped without an error.
        if ("YOUR_XIAOMI_APP_ID".isBlank() || "YOUR_XIAOMI_APP_KEY".isBlank()) {
            Log.d(TAG, "未配置 XIAOMI_ID/XIAOMI_KEY，跳过小米厂商推送注册")
            return
        }
        try {
            // Hands the vendor registrar the application context rather than the Context the
            // caller passed.
            MiPushRegistar.register(context.applicationContext, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
            Log.i(TAG, "已触发小米厂商推送注册")
        } catch (e: Exception) {
            Log.e(TAG, "小米厂商推送注册失败", e)
        }
    }

    /**
     * 注册华为推送
     */
    fun registerHuaweiPush(context: Context) {
        if (!UMUtils.isMainProgress(context)) {
            Log.d(TAG, "非主进程，跳过华为厂商推送注册")
            return
        }
        // Only the ID is checked, and HuaWeiRegister.register receives just the context.
        if ("YOUR_HUAWEI_APP_ID".isBlank()) {
            Log.d(TAG, "未配置 HUAWEI_APP_ID，跳过华为厂商推送注册")
            return
        }
        try {
            HuaWeiRegister.register(context.applicationContext)
            Log.i(TAG, "已触发华为厂商推送注册")
        } catch (e: Exception) {
            Log.e(TAG, "华为厂商推送注册失败", e)
        }
    }

    /**
     * 注册魅族推送
     */
    fun registerMeizuPush(context: Context) {
        if (!UMUtils.isMainProgress(context)) {
            Log.d(TAG, "非主进程，跳过魅族厂商推送注册")
            return
        }
        if ("".isBlank() || "".isBlank()) {
            Log.d(TAG, "未配置 MEIZU_APP_ID/MEIZU_APP_KEY，跳过魅族厂商推送注册")
            return
        }
        try {
            MeizuRegister.register(context.applicationContext, "", "")
            Log.i(TAG, "已触发魅族厂商推送注册")
        } catch (e: Exception) {
            Log.e(TAG, "魅族厂商推送注册失败", e)
        }
    }
    
    /**
     * 注册 OPPO 推送
     */
    fun registerOppoPush(context: Context) {
        if (!UMUtils.isMainProgress(context)) {
            Log.d(TAG, "非主进程，跳过 OPPO 厂商推送注册")
            return
        }
        if ("YOUR_OPPO_APP_KEY".isBlank() || "YOUR_OPPO_APP_SECRET".isBlank()) {
            Log.d(TAG, "未配置 OPPO_APP_KEY/OPPO_APP_SECRET，跳过 OPPO 厂商推送注册")
            return
        }
        try {
            OppoRegister.register(
                context.applicationContext,
                "YOUR_OPPO_APP_KEY",
                "YOUR_OPPO_APP_SECRET"
            )
            Log.i(TAG, "已触发 OPPO 厂商推送注册")
        } catch (e: Exception) {
            Log.e(TAG, "OPPO 厂商推送注册失败", e)
        }
    }

    /**
     * 注册 vivo 推送
     */
    fun registerVivoPush(context: Context) {
        if (!UMUtils.isMainProgress(context)) {
            Log.d(TAG, "非主进程，跳过 vivo 厂商推送注册")
            return
        }
        // Two values are checked here, but VivoRegister.register receives only the context.
        if ("YOUR_VIVO_APP_ID".isBlank() || "YOUR_VIVO_APP_KEY".isBlank()) {
            Log.d(TAG, "未配置 VIVO_APP_ID/VIVO_APP_KEY，跳过 vivo 厂商推送注册")
            return
        }
        try {
            VivoRegister.register(context.applicationContext)
            Log.i(TAG, "已触发 vivo 厂商推送注册")
        } catch (e: Exception) {
            Log.e(TAG, "vivo 厂商推送注册失败", e)
        }
    }

    /**
     * 注册荣耀推送
     */
    private fun registerHonorPush(context: Context) {
        // This method is private and called only from the Umeng success callback. Honor
        // registration therefore follows a successful Umeng registration and runs on the
        // callback's thread.
        if (!UMUtils.isMainProgress(context)) {
            Log.d(TAG, "非主进程，跳过荣耀厂商推送注册")
            return
        }
        if ("YOUR_HONOR_APP_ID".isBlank()) {
            Log.d(TAG, "未配置 HONOR_APP_ID，跳过荣耀厂商推送注册")
            return
        }
        try {
            HonorRegister.register(context.applicationContext)
            Log.i(TAG, "已触发荣耀厂商推送注册")
        } catch (e: Exception) {
            Log.e(TAG, "荣耀厂商推送注册失败", e)
        }
    }
    
    /**
     * 内部注册方法
     */
    private fun registerPushInternal(context: Context) {
        try {
            // The result arrives later through the callback. On failure the error is only logged:
            // nothing is saved and nothing retries.
            PushAgent.getInstance(context).register(object : UPushRegisterCallback {
                override fun onSuccess(deviceToken: String?) {
                    Log.i(TAG, "推送注册成功：deviceToken: $deviceToken")
                    // Honor registration runs even when the token turns out to be null or empty.
                    registerHonorPush(context)
                    if (!deviceToken.isNullOrEmpty()) {
                        // The token is saved before the upload, so a skipped or failed upload can
                        // be retried later from the stored copy by manualSyncPushToken.
                        saveDeviceToken(context, deviceToken)
                        // 尝试上报到后台
                        syncPushTokenToServer(context, deviceToken)
                    }
                }
                override fun onFailure(errCode: String?, errDesc: String?) {
                    Log.e(TAG, "推送注册失败：code: $errCode, desc: $errDesc")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "注册推送服务异常", e)
        }
    }
    
    /**
     * 获取推送 deviceToken
     */
    fun getDeviceToken(context: Context): String? {
        return try {
            // Reads the SDK's current registrationId, which can differ from the saved token.
            // Returns null if the SDK throws.
            PushAgent.getInstance(context).registrationId
        } catch (e: Exception) {
            Log.e(TAG, "获取deviceToken失败", e)
            null
        }
    }
    
    /**
     * 设置推送开关
     * @param enabled true: 开启推送, false: 关闭推送
     */
    fun setPushEnabled(context: Context, enabled: Boolean) {
        try {
            PushAgent.getInstance(context).setPushCheck(enabled)
            Log.d(TAG, "推送开关设置为: $enabled")
        } catch (e: Exception) {
            Log.e(TAG, "设置推送开关失败", e)
        }
    }
    
    /**
     * 保存 deviceToken 到本地
     */
    private fun saveDeviceToken(context: Context, token: String) {
        // Uses the same key that getSavedDeviceToken reads; each successful registration
        // overwrites the previous value.
        SharedPreferencesHelper.putString(context, "umeng_push_token", token)
    }
    
    /**
     * 获取保存的 deviceToken
     */
    fun getSavedDeviceToken(context: Context): String? {
        // A missing key reads as the default "", and takeIf turns that, or a stored empty value,
        // into null.
        return SharedPreferencesHelper.getString(context, "umeng_push_token", "")?.takeIf {
            it.isNotEmpty()
        }
    }
    
    /**
     * 同步推送 Token 到后台服务器
     */
    fun syncPushTokenToServer(context: Context, token: String) {
        // 检查用户是否已登录
        if (!AuthManager.isLoggedIn(context)) {
            // Nothing is queued here. The saved token waits for manualSyncPushToken after login.
            Log.d(TAG, "用户未登录，暂不上报推送Token")
            return
        }
        
        // 获取绑定请求，为 null 时不上报
        val request = PushTokenBinding.begin(context, token) ?: return
        
        // launch returns at once, so callers never see the upload result; it is only logged.
        coroutineScope.launch {
            try {
                // Rechecked on the IO thread. If the request is no longer current, it is dropped
                // without a network call.
                if (!request.isCurrent(context)) return@launch

                val response = DependencyProvider.apiService.updateSetting(mapOf("umengToken" to token))
                // Success needs an HTTP 2xx and a body ret of "1". Otherwise complete is not
                // called, the token stays unsynced and can be retried.
                if (response.isSuccessful && response.body()?.ret == "1") {
                    Log.d(TAG, "推送Token上报成功")
                    PushTokenBinding.complete(context, request)
                } else {
                    // Example: HTTP 500 logs "HTTP 500". HTTP 200 with ret "0" and a null errMsg
                    // logs "未知错误".
                    val errorMsg = if (response.isSuccessful) {
                        response.body()?.errMsg ?: "未知错误"
                    } else {
                        "HTTP ${response.code()}"
                    }
                    Log.e(TAG, "推送Token上报失败: $errorMsg")
                }
            } catch (e: Exception) {
                // Network and parsing exceptions end up here; the coroutine finishes without
                // marking the binding complete.
                Log.e(TAG, "推送Token上报异常", e)
            }
        }
    }
    
    /**
     * 手动触发推送 Token 同步
     */
    fun manualSyncPushToken(context: Context) {
        val savedToken = getSavedDeviceToken(context)
        // All three must hold: a non-empty saved token, a logged-in user, and isSynced false. For
        // example, after login this uploads a token that was saved while the user was logged out.
        if (!savedToken.isNullOrEmpty() && AuthManager.isLoggedIn(context) && !PushTokenBinding.isSynced(context, savedToken)) {
            Log.d(TAG, "手动触发推送Token上报")
            syncPushTokenToServer(context, savedToken)
        }
    }
}

/*
 * Tracks how long the user spends in editing, adds whole seconds to a per-user total kept in
 * shared preferences, and reports that total to the server when a login token exists. startEditing
 * and stopEditing bracket a session through editingStartTime; stopEditing adds to accumulatedTime,
 * saves it, then may launch a report. reportUseTime runs the network call on an IO coroutine, lets
 * only one report run at a time, and subtracts the reported amount only after the server reports
 * success, so failed reports leave the total stored for a later attempt.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.util.Log
import com.valrebex.suji.data.api.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 应用使用时长管理器
 * 统计用户编辑页面的停留时长，累计保存在本地，已登录时上报服务端，上报成功后清零。
 */
class AppUsageTimeManager private constructor(
    private val context: Context,
    private val apiService: ApiService
) {
    companion object {
        private const val TAG = "AppUsageTimeManager"
        private const val PREF_KEY_LAST_REPORT_TIME = "last_report_time"

        @Volatile
        private var instance: AppUsageTimeManager? = null

        /**
         * 获取AppUsageTimeManager实例
         */
        fun getInstance(): AppUsageTimeManager? = instance

        /**
         * 初始化AppUsageTimeManager
         */
        fun initialize(context: Context, apiService: ApiService) {
            // Double-checked locking: the outer check skips the lock once created, and the inner
            // check stops two racing callers from both building an instance; getInstance returns
            // null until this has run.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // Keeps the application context so the singleton does not hold an
                        // Activity.
                        instance = AppUsageTimeManager(context.applicationContext, apiService)
                        instance?.start()
                    }
                }
            }
        }
    }

    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the scope, so later reports
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val isReporting = AtomicBoolean(false) // 是否有上报正在进行
    /**
     * Zero means no session is open; any positive value is the wall-clock millisecond start.
     */
    private var editingStartTime: Long = 0 // 开始编辑的时间戳
    private var accumulatedTime: Long = 0        // 累计本地时长（秒）

    private fun start() {
        loadAccumulatedTime()
        Log.d(TAG, "AppUsageTimeManager started, accumulated time: $accumulatedTime seconds")
    }

    /**
     * 开始记录用户在编辑页面的时长
     */
    fun startEditing() {
        // A second start without a stop first settles the open session, so its time is counted and
        // not overwritten.
        if (editingStartTime > 0) {
            Log.w(TAG, "[数据流] startEditing 被重复调用，先结算之前的会话")
            stopEditing()
        }
        editingStartTime = System.currentTimeMillis()
        Log.d(TAG, "[数据流] 开始编辑 - 时间戳: $editingStartTime, 当前累计: $accumulatedTime 秒")
    }

    /**
     * 停止记录，累计本次时长
     */
    fun stopEditing() {
        if (editingStartTime > 0) {
            // Integer division drops the remainder: 2,500 ms gives 2 seconds, while 900 ms gives 0
            // and is not added.
            val durationSeconds = (System.currentTimeMillis() - editingStartTime) / 1000
            if (durationSeconds > 0) {
                val before = accumulatedTime
                accumulatedTime += durationSeconds
                Log.d(TAG, "[数据流] 停止编辑 - 本次时长: $durationSeconds 秒, 累加前: $before 秒, 累加后: $accumulatedTime 秒")
                saveAccumulatedTime()
                reportTimeIfLoggedIn()
            } else {
                Log.d(TAG, "[数据流] 停止编辑 - 本次时长为 0，不累加")
            }
            editingStartTime = 0
        } else {
            Log.w(TAG, "[数据流] stopEditing 被调用但 editingStartTime 为 0")
        }
    }

    /**
     * The key follows whichever user id is stored when it is called, e.g. id 42 gives
     * accumulated_use_time_42, and no id gives the guest key.
     */
    private fun getAccumulatedTimeKey(): String = "accumulated_use_time_${AuthManager.getUserId(context) ?: "guest"}"

    private fun loadAccumulatedTime() {
        accumulatedTime = SharedPreferencesHelper.getLong(context, getAccumulatedTimeKey(), 0L)
        Log.d(TAG, "[数据流] 加载本地累计时长: $accumulatedTime 秒 (key: ${getAccumulatedTimeKey()})")
    }

    private fun saveAccumulatedTime() {
        SharedPreferencesHelper.putLong(context, getAccumulatedTimeKey(), accumulatedTime)
        Log.d(TAG, "[数据流] 保存本地累计时长: $accumulatedTime 秒 (key: ${getAccumulatedTimeKey()})")
    }

    /**
     * 清空本地累计使用时长
     */
    internal fun clearAccumulatedTime() {
        Log.d(TAG, "[数据流] 清空本地累计时长，之前为: $accumulatedTime 秒 (key: ${getAccumulatedTimeKey()})")
        accumulatedTime = 0
        SharedPreferencesHelper.putLong(context, getAccumulatedTimeKey(), 0L)
    }

    /**
     * 重置使用时长
     */
    fun reset() {
        Log.d(TAG, "[数据流] 重置 AppUsageTimeManager，清空所有数据")
        if (editingStartTime > 0) {
            // The open session is discarded without being added to the total.
            editingStartTime = 0 // 直接重置，不累计时长
        }
        clearAccumulatedTime()
    }

    private fun reportTimeIfLoggedIn() {
        val isLoggedIn = AuthManager.isLoggedIn(context)
        Log.d(TAG, "[数据流] 检查是否上报 - 已登录: $isLoggedIn, 累计时长: $accumulatedTime 秒")
        // Without a token the time stays in the local total and is reported on a later stop, on
        // login or by forceReport.
        if (!isLoggedIn || accumulatedTime <= 0) {
            if (!isLoggedIn) {
                Log.d(TAG, "[数据流] 未登录，暂不上报，时长保留在本地")
            } else {
                Log.d(TAG, "[数据流] 累计时长为 0，无需上报")
            }
            return
        }
        reportUseTime(accumulatedTime)
    }

    /**
     * 用户登录后加载并上报累计时长
     */
    fun onUserLoggedIn() {
        // Reloads because the key may now name the logged-in user rather than guest.
        loadAccumulatedTime()
        Log.d(TAG, "User logged in, reporting accumulated time: $accumulatedTime seconds")
        if (accumulatedTime > 0) {
            reportUseTime(accumulatedTime)
        }
    }

    /**
     * 上报使用时长，成功后从本地累计时长中扣除已上报部分
     */
    private fun reportUseTime(timeInSeconds: Long) {
        // If a report is already running, this call is dropped rather than queued; its seconds
        // remain in accumulatedTime for the next report.
        if (!isReporting.compareAndSet(false, true)) return
        scope.launch {
            try {
                Log.d(TAG, "[数据流] 开始上报时长: $timeInSeconds 秒")
                val requestBody = mapOf("useTimeSeconds" to timeInSeconds)
                val response = apiService.reportUseTime(requestBody)
                val body = response.body()
                Log.d(TAG, "[数据流] 上报响应 - isSuccessful: ${response.isSuccessful}, code: ${response.code()}, body: $body")
                if (response.isSuccessful && body?.isSuccess == true) {
                    Log.d(TAG, "[数据流] 上报成功，扣除已上报的本地累计时长")
                    // Subtracts only the reported amount, so time added meanwhile survives: a
                    // total of 30 reported as 30, with 5 added during the call, leaves 5.
                    withContext(Dispatchers.Main) {
                        accumulatedTime = (accumulatedTime - timeInSeconds).coerceAtLeast(0)
                        saveAccumulatedTime()
                    }
                    // This timestamp uses one fixed key, not the per-user key.
                    SharedPreferencesHelper.putLong(context, PREF_KEY_LAST_REPORT_TIME, System.currentTimeMillis())
                } else {
                    val errorMsg = body?.errorMessage ?: "未知错误"
                    Log.w(TAG, "[数据流] 上报失败 - ret: ${body?.ret}, errorMessage: $errorMsg, 时长保留在本地")
                }
            } catch (e: Exception) {
                Log.e(TAG, "[数据流] 上报异常，时长保留在本地", e)
            } finally {
                // Clears the flag on success, failure or exception, so later reports can start.
                isReporting.set(false)
            }
        }
    }

    /**
     * 获取累计使用时长（秒）
     */
    fun getAccumulatedTime(): Long {
        return accumulatedTime
    }

    /**
     * 强制上报累计时长
     */
    fun forceReport() {
        if (AuthManager.isLoggedIn(context) && accumulatedTime > 0) {
            Log.d(TAG, "Force reporting use time: $accumulatedTime seconds")
            reportUseTime(accumulatedTime)
        }
    }
}

/*
 * Pulls diaries for a date range from the remote API and merges them into the local diary table of
 * one account, keeping whichever copy the merge policy judges newer. Every public sync path first
 * checks login, the account id and the cached user's subscription and switch. It then takes a
 * shared mutex, publishes Syncing, runs fetchAndMerge (which calls mergeDiary for each remote
 * entry) and publishes Success or Error through syncState. The account id is checked again after
 * the fetch and before each write, so a switch of account mid-sync throws instead of writing rows
 * under the wrong user. Only syncNow records the per-account initial-sync flag and last sync time
 * in shared preferences, and resetSyncState clears them.
 */
package com.valrebex.suji.data.sync

import android.content.Context
import android.util.Log

import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.dao.UserDao
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryQueryRequest
import com.valrebex.suji.data.model.RemoteDiary
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.DiaryStatsUtils
import com.valrebex.suji.utils.RichTextJsonUtils
import com.valrebex.suji.utils.SharedPreferencesHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * 云同步管理器
 * 负责从云端同步日记数据到本地
 */
class CloudSyncManager(
    private val context: Context,
    private val apiService: ApiService,
    private val diaryDao: DiaryDao,
    private val userDao: UserDao
) {
    /**
     * Serialises the bodies of syncNow and syncDateRange so their fetch and merge loops and state
     * changes never interleave; the enabled check runs before the lock is taken.
     */
    private val syncMutex = Mutex()
    /**
     * Locale.US keeps the formatted digits ASCII whatever the device locale; neither format sets a
     * time zone, so both use the device default.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    // 同步状态
    private val _syncState = MutableStateFlow<SyncState>(SyncState.Idle)
    /**
     * Read-only view for collectors; after a run it keeps Success or Error until the next locked
     * sync or resetSyncState sets it again.
     */
    val syncState: StateFlow<SyncState> = _syncState

    /**
     * Idle is the start and reset state, Syncing is set on entering the lock, and Success carries
     * the counts of the run that produced it.
     */
    sealed class SyncState {
        object Idle : SyncState()
        object Syncing : SyncState()
        data class Success(val mergedCount: Int, val skippedCount: Int) : SyncState()
        data class Error(val message: String) : SyncState()
    }

    /**
     * 检查云同步是否开启且已订阅
     * 同步引擎必须参考持久化的开关状态，没有本地用户权限/开关缓存时只能 fail closed。
     */
    private suspend fun isCloudSyncEnabled(expectedUserId: String?): Boolean {
        // Fails closed: a logged-out session, or a stored id that differs from the caller's id,
        // disables sync before the database is read.
        if (!AuthManager.isLoggedIn(context) ||
            AuthManager.getUserId(context) != expectedUserId
        ) {
            Log.d(TAG, "Cloud sync disabled: not logged in")
            return false
        }

        val user = userDao.getCurrentUser()

        if (user == null) {
            Log.d(TAG, "Cloud sync disabled: user not found")
            return false
        }

        if (user.userId != expectedUserId) {
            Log.w(TAG, "Cloud sync disabled: user changed")
            return false
        }

        // Both checks are exact string matches, so any other value, including null, disables sync.
        if (user.subscribeStatus != "SUBSCRIBED") {
            Log.d(TAG, "Cloud sync disabled: not subscribed (status=${user.subscribeStatus})")
            return false
        }

        if (user.cloudSync != "true") {
            Log.d(TAG, "Cloud sync disabled: switch is off (cloudSync=${user.cloudSync})")
            return false
        }

        Log.d(TAG, "Cloud sync enabled")
        return true
    }

    /**
     * 同步最近的日记（增量同步）
     * - 首次同步：同步最近10年的日记
     * - 后续同步：同步最近3个月的日记
     * - 如果云同步未开启或未订阅，跳过同步
     */
    suspend fun syncNow(userId: String): SyncResult {
        // 检查云同步开关是否开启
        if (!isCloudSyncEnabled(userId)) {
            // Returns before the mutex and leaves syncState unchanged, so observers keep showing
            // the previous state.
            return SyncResult(mergedCount = 0, skippedCount = 0, error = "云同步未开启")
        }

        syncMutex.withLock {
            try {
                _syncState.value = SyncState.Syncing

                // 检查是否首次同步
                val isInitialSynced = SharedPreferencesHelper.getBoolean(
                    context,
                    CloudSyncAccountKeys.initial(userId),
                    false
                )

                // endDate is today. The start comes from subtracting from the same Calendar, and
                // Calendar clamps the day, so on the 31st of May three months back gives the last
                // day of February.
                val calendar = Calendar.getInstance()
                val endDate = dateFormat.format(calendar.time)

                val startDate: String
                if (!isInitialSynced) {
                    // 首次同步：最近10年
                    calendar.add(Calendar.YEAR, -INITIAL_SYNC_YEARS)
                    startDate = dateFormat.format(calendar.time)
                    Log.d(TAG, "Starting initial full sync")
                } else {
                    // 增量同步：最近3个月
                    calendar.add(Calendar.MONTH, -INCREMENTAL_SYNC_MONTHS)
                    startDate = dateFormat.format(calendar.time)
                    Log.d(TAG, "Starting incremental sync")
                }

                // Any failure here or in the account check below lands in the generic catch and is
                // reported as Error.
                val result = fetchAndMerge(startDate, endDate, userId)

                // 仅在同步仍属于同一账号时，提交首次同步和同步时间状态。
                if (AuthManager.getUserId(context) != userId) {
                    // Throwing here skips the preference writes, but rows already merged for that
                    // account stay in the database.
                    throw IllegalStateException("账号已切换，停止更新同步状态")
                }
                // The initial flag is set only after a full 10-year run completes, so a failed
                // first sync repeats the 10-year window next time.
                if (!isInitialSynced) {
                    SharedPreferencesHelper.putBoolean(
                        context,
                        CloudSyncAccountKeys.initial(userId),
                        true
                    )
                }
                SharedPreferencesHelper.putLong(
                    context,
                    CloudSyncAccountKeys.lastSyncTime(userId),
                    System.currentTimeMillis()
                )

                _syncState.value = SyncState.Success(result.mergedCount, result.skippedCount)
                return result

            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates; otherwise the generic Exception
                // catch below would turn it into an Error result.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Sync failed", e)
                _syncState.value = SyncState.Error(e.message ?: "Unknown error")
                return SyncResult(mergedCount = 0, skippedCount = 0, error = e.message)
            }
        }
    }

    /**
     * 同步指定日期范围的日记
     * @param startDate 开始日期 yyyy-MM-dd
     * @param endDate 结束日期 yyyy-MM-dd
     * 如果云同步未开启或未订阅，跳过同步
     */
    suspend fun syncDateRange(startDate: String, endDate: String): SyncResult {
        // The account comes from the current session, and this path writes no sync preferences, so
        // it never affects the choice between the initial and incremental windows.
        val userId = AuthManager.getUserId(context) ?: return SyncResult(
            mergedCount = 0,
            skippedCount = 0,
            error = "未登录"
        )

        // 检查云同步开关是否开启
        if (!isCloudSyncEnabled(userId)) {
            Log.d(TAG, "Cloud sync is disabled, skip sync")
            return SyncResult(mergedCount = 0, skippedCount = 0, error = "云同步未开启")
        }

        syncMutex.withLock {
            try {
                _syncState.value = SyncState.Syncing
                val result = fetchAndMerge(startDate, endDate, userId)
                _syncState.value = SyncState.Success(result.mergedCount, result.skippedCount)
                return result

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Sync failed", e)
                _syncState.value = SyncState.Error(e.message ?: "Unknown error")
                return SyncResult(mergedCount = 0, skippedCount = 0, error = e.message)
            }
        }
    }

    /**
     * 同步指定月份的日记
     * @param year 年份
     * @param month 月份 (1-12)
     */
    suspend fun syncMonth(year: Int, month: Int): SyncResult {
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, hence month - 1; the time of day stays at now, but only
        // the date is formatted.
        calendar.set(year, month - 1, 1)
        val startDate = dateFormat.format(calendar.time)

        // For month 2 of a leap year this gives the range from day 1 to day 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        val endDate = dateFormat.format(calendar.time)

        return syncDateRange(startDate, endDate)
    }

    /**
     * 同步单篇日记
     * @param date 日期 yyyy-MM-dd
     */
    suspend fun syncDate(date: String): SyncResult {
        // A one-day range, with start and end both set to the same date.
        return syncDateRange(date, date)
    }

    /**
     * 从云端获取日记并合并到本地
     */
    private suspend fun fetchAndMerge(startDate: String, endDate: String, userId: String): SyncResult {
        val request = DiaryQueryRequest(startDate, endDate)
        val response = apiService.queryDiaries(request)

        if (!response.isSuccessful) {
            throw Exception("API error: ${response.code()}")
        }

        val body = response.body()
        // Only ret "1" counts as success; a null body or any other ret throws with the server
        // errMsg, or "Query failed" when there is none.
        if (body == null || body.ret != "1") {
            throw Exception(body?.errMsg ?: "Query failed")
        }

        // A null data list becomes empty, giving a Success of 0 merged and 0 skipped.
        val diaries = body.data ?: emptyList()
        Log.d(TAG, "Fetched ${diaries.size} diaries from cloud")

        // 获取完成后再次确认账号未切换，防止旧账号数据写入当前账号。
        if (AuthManager.getUserId(context) != userId) {
            throw IllegalStateException("账号已切换，停止云端合并")
        }

        var mergedCount = 0
        var skippedCount = 0

        // Merges run one after another; an exception in one entry stops the rest, and earlier
        // writes are not undone here.
        diaries.forEach { remoteDiary ->
            val merged = mergeDiary(remoteDiary, userId)
            if (merged) mergedCount++ else skippedCount++
        }

        return SyncResult(mergedCount = mergedCount, skippedCount = skippedCount)
    }

    /**
     * 合并单篇日记
     * @param remoteDiary 云端日记
     * @return true 如果本地数据被更新，false 如果跳过
     */
    private suspend fun mergeDiary(remoteDiary: RemoteDiary, userId: String): Boolean {
        // Checked before every entry, so a switch of account mid-loop stops before the next write.
        if (AuthManager.getUserId(context) != userId) {
            throw IllegalStateException("账号已切换，停止云端合并")
        }

        // Lookup is by date and user, so each account keeps at most the one row this returns per
        // date.
        val localDiary = diaryDao.getDiaryByDate(remoteDiary.diaryDate, userId)

        // 解析云端时间
        val remoteModifiedAt = try {
            // An unreadable or null-parsing modifiedAt falls back to 0L, the epoch, which is then
            // both stored and compared.
            dateTimeFormat.parse(remoteDiary.modifiedAt)?.time ?: 0L
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse remote modifiedAt: ${remoteDiary.modifiedAt}")
            0L
        }

        val remoteCreatedAt = try {
            // An unreadable createdAt falls back to the current time; it is used only when a new
            // row is inserted.
            dateTimeFormat.parse(remoteDiary.createdAt)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }

        // 判断云端内容是否为空（空内容视为删除）
        val contentIsEmpty = isContentEmpty(remoteDiary.content)

        // 云端未提供有效字数时，使用本地统计结果兜底。
        val parsedStats = DiaryStatsUtils.calculate(remoteDiary.content, contentIsEmpty)
        // wordCount arrives as a string: "120" gives 120, while "" or non-numeric text falls back
        // to the count computed from the content.
        val wordCount = remoteDiary.wordCount.toIntOrNull() ?: parsedStats.wordCount
        val hasContent = if (parsedStats.hasContent) 1 else 0

        // The insert keeps the remote id; the update path below keeps the local id.
        return if (localDiary == null) {
            // 本地无数据，直接插入
            val newDiary = DiaryEntity(
                id = remoteDiary.id,
                userId = userId,
                date = remoteDiary.diaryDate,
                content = remoteDiary.content,
                alignment = parseAlignment(remoteDiary.content),
                createdAt = remoteCreatedAt,
                modifiedAt = remoteModifiedAt,
                isSynced = true,
                wordCount = wordCount,
                hasContent = hasContent,
                isDeleted = contentIsEmpty
            )

            diaryDao.insertDiary(newDiary)
            Log.d(TAG, "Inserted new diary: ${remoteDiary.diaryDate} (deleted=$contentIsEmpty)")
            true
        } else {
            // 本地有数据，比较时间戳
            if (DiaryMergePolicy.shouldUseRemote(
                    remoteModifiedAt = remoteModifiedAt,
                    localModifiedAt = localDiary.modifiedAt
                )
            ) {
                // 云端更新，替换本地
                val updatedDiary = localDiary.copy(
                    content = remoteDiary.content,
                    alignment = parseAlignment(remoteDiary.content),
                    modifiedAt = remoteModifiedAt,
                    isSynced = true,
                    wordCount = wordCount,
                    hasContent = hasContent,
                    isDeleted = contentIsEmpty  // 如果云端内容为空，标记为删除
                )

                diaryDao.updateDiary(updatedDiary)
                Log.d(TAG, "Updated diary: ${remoteDiary.diaryDate} (cloud is newer, deleted=$contentIsEmpty)")
                true
            } else {
                Log.d(TAG, "Skipped diary: ${remoteDiary.diaryDate} (local is newer or same)")
                false
            }
        }
    }

    /**
     * 判断内容是否为空（无法解析的内容也视为空）
     */
    private fun isContentEmpty(content: String): Boolean {
        // Cheap rejects come first; otherwise the text must be a JSON object with a non-empty
        // "segments" array, so {"segments":[]} and malformed text both count as empty and mark the
        // row deleted.
        if (content.isEmpty() || content == "[]" || content == "{}") {
            return true
        }

        return try {
            val json = JSONObject(content)
            val segments = json.optJSONArray("segments")
            segments == null || segments.length() == 0
        } catch (e: Exception) {
            true
        }
    }

    /**
     * 解析内容的对齐方式
     */
    private fun parseAlignment(content: String): String {
        // Content that does not parse as a JSON object falls back to "left" alignment.
        return try {
            val json = JSONObject(content)
            RichTextJsonUtils.getAlignmentString(json)
        } catch (e: Exception) {
            "left"
        }
    }

    /**
     * 重置当前账号的同步状态
     */
    fun resetSyncState() {
        // Does nothing when logged out and clears only the current account's keys, so that
        // account's next syncNow runs the 10-year window again.
        val userId = AuthManager.getUserId(context) ?: return

        SharedPreferencesHelper.remove(context, CloudSyncAccountKeys.initial(userId))
        SharedPreferencesHelper.remove(context, CloudSyncAccountKeys.lastSyncTime(userId))
        _syncState.value = SyncState.Idle
    }

    /**
     * error is null on success; on any failure both counts are 0.
     */
    data class SyncResult(
        val mergedCount: Int,
        val skippedCount: Int,
        val error: String? = null
    )

    companion object {
        private const val TAG = "CloudSyncManager"
        /**
         * Years of history fetched before an account's initial flag is set; later syncNow runs use
         * the month window below.
         */
        private const val INITIAL_SYNC_YEARS = 10
        private const val INCREMENTAL_SYNC_MONTHS = 3
    }
}

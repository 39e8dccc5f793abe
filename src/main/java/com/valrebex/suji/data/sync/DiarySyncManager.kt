/*
 * Queues diary uploads on a background coroutine and marks a local diary synced only when the
 * uploaded snapshot still matches the local row. enqueueDiary asks DiaryQueueGate whether to send
 * a task into the unlimited channel. The consumer that start() launches then reads each task,
 * calls syncDiaryOnce, publishes the outcome through syncState, and hands failures to
 * handleSyncError for a delayed requeue. syncUnsyncedDiaries walks the pending rows directly. Both
 * paths take syncOperationMutex, so only one upload runs at a time. Tasks sent before start() wait
 * in the channel.
 */
package com.valrebex.suji.data.sync

import android.content.Context
import android.util.Log
import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.dao.UserDao
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiarySaveRequest
import com.valrebex.suji.data.model.SyncStatus
import com.valrebex.suji.data.model.SyncTask
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.DiaryStatsUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 日记同步管理器
 * 使用 Kotlin Channel + Coroutine 实现异步队列
 */
class DiarySyncManager(
    private val context: Context,
    private val apiService: ApiService,
    private val diaryDao: DiaryDao,
    private val userDao: UserDao
) {
    companion object {
        private const val TAG = "DiarySyncManager"
        /**
         * handleSyncError increments retryCount before comparing with >=. Starting from 0, the
         * first and second failures requeue and the third gives up.
         */
        private const val MAX_RETRY_COUNT = 3
        /**
         * Multiplied by retryCount in handleSyncError, so the waits are 5 s after the first
         * failure and 10 s after the second.
         */
        private const val RETRY_DELAY_MS = 5000L // 5秒
        /**
         * Matched against the response's errCode; a conflict becomes VersionConflict and is never
         * retried.
         */
        private const val VERSION_CONFLICT_CODE = "DIARY_VERSION_CONFLICT"
    }

    // 异步同步队列：排队后台同步任务
    private val syncChannel = Channel<SyncTask>(Channel.UNLIMITED)

    // 协程作用域：用于运行同步任务
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 是否已启动
    private var isStarted = false

    // 队列闸门：同一篇日记只排队一次，排队期间的新改动保留一次补发
    private val queueGate = DiaryQueueGate()

    // 防止首启/手动上传和后台队列并发修改同一篇日记
    private val syncOperationMutex = Mutex()

    // 同步状态流：UI 观察此状态显示同步进度
    private val _syncState = MutableStateFlow<SyncManagerState>(SyncManagerState.Idle)
    /**
     * Holds only the latest value, so a Success or Error for one diary is replaced as soon as the
     * consumer marks the next task Syncing.
     */
    val syncState: StateFlow<SyncManagerState> = _syncState

    // 同步管理器状态
    sealed class SyncManagerState {
        /**
         * The consumer reports Success for Success, LocalChanged and AlreadySynced results. Error
         * comes from a version conflict or from exhausted retries.
         */
        object Idle : SyncManagerState()
        data class Syncing(val diaryId: String) : SyncManagerState()
        data class Success(val diaryId: String) : SyncManagerState()
        data class Error(val diaryId: String, val message: String) : SyncManagerState()
    }

    /**
     * 检查当前账号是否允许执行云同步。
     *
     * 需要已登录、账号未切换、已订阅且开启了云同步开关。
     */
    suspend fun isCloudSyncEnabled(expectedUserId: String? = AuthManager.getUserId(context)): Boolean {
        // The checks run in order and the first one that fails returns false. The default
        // expectedUserId is read at call time.
        if (!AuthManager.isLoggedIn(context)) {
            Log.d(TAG, "Diary sync disabled: not logged in")
            return false
        }

        if (expectedUserId.isNullOrEmpty()) {
            Log.d(TAG, "Diary sync disabled: not logged in")
            return false
        }

        val user = userDao.getCurrentUser()
        if (user == null) {
            Log.d(TAG, "Diary sync disabled: user not found")
            return false
        }

        // Checking both the stored user and the current auth id against the expected id rejects
        // work started for an account that is no longer active.
        if (user.userId != expectedUserId || AuthManager.getUserId(context) != expectedUserId) {
            Log.w(TAG, "Diary sync disabled: user changed")
            return false
        }

        // Exact string comparisons: null or any other value disables sync.
        if (user.subscribeStatus != "SUBSCRIBED") {
            Log.d(TAG, "Diary sync disabled: not subscribed (status=${user.subscribeStatus})")
            return false
        }

        if (user.cloudSync != "true") {
            Log.d(TAG, "Diary sync disabled: switch is off (cloudSync=${user.cloudSync})")
            return false
        }

        Log.d(TAG, "Diary sync enabled")
        return true
    }

    /**
     * 启动同步管理器
     * 在应用启动时调用
     */
    fun start() {
        // A second call returns here, so only one consumer coroutine reads the channel.
        if (isStarted) {
            return
        }
        isStarted = true

        Log.d(TAG, "DiarySyncManager started")
        // 启动后台消费协程
        startSyncConsumer()
    }

    /**
     * 将日记加入同步队列
     * @param diaryId 日记 ID
     * @param diaryDate 日记日期
     */
    fun enqueueDiary(diaryId: String, diaryDate: String) {
        // When the gate returns false, nothing is sent now. The consumer's finally block later
        // asks the gate whether one more task should follow.
        val enqueuedNewVersion = queueGate.tryEnqueue(diaryId)
        if (!enqueuedNewVersion) {
            Log.d(TAG, "Diary $diaryId already queued; reserve one follow-up")
            return
        }

        Log.d(TAG, "Enqueuing diary for sync: diaryId=$diaryId, date=$diaryDate")

        val task = SyncTask(diaryId = diaryId, diaryDate = diaryDate)
        // 使用 trySend：失败时给出错误日志，避免任务静默丢失。
        val result = syncChannel.trySend(task)

        // An unlimited channel refuses trySend only when closed.
        if (result.isFailure) {
            // Tells the gate this diary's task has ended; the return value is ignored because the
            // channel already refused the task.
            queueGate.finishAndReserveFollowUp(diaryId)
            Log.e(TAG, "Failed to add diary $diaryId to sync queue")
        }
    }

    /**
     * 启动后台消费协程
     * 持续监听队列并执行同步任务
     */
    private fun startSyncConsumer() {
        scope.launch {
            // Suspends until the next task arrives and ends only if the channel is closed.
            for (task in syncChannel) {
                var requeuedForRetry = false
                try {
                    _syncState.value = SyncManagerState.Syncing(task.diaryId)

                    // After logout the empty id makes isCloudSyncEnabled fail, which yields
                    // Failed, which is thrown and retried.
                    val userId = AuthManager.getUserId(context).orEmpty()
                    val uploadResult = syncDiaryOnce(task.diaryId, userId)

                    when (uploadResult) {
                        // LocalChanged leaves the row pending, yet this task is still reported as
                        // Success.
                        DiaryUploadResult.Success, DiaryUploadResult.LocalChanged, DiaryUploadResult.AlreadySynced -> {
                            task.status = SyncStatus.SUCCESS
                            _syncState.value = SyncManagerState.Success(task.diaryId)
                        }
                        is DiaryUploadResult.VersionConflict -> {
                            task.status = SyncStatus.FAILED
                            _syncState.value = SyncManagerState.Error(task.diaryId, uploadResult.message)
                        }
                        is DiaryUploadResult.Failed -> throw SyncFailure(uploadResult.message)
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "Sync error for diary ${task.diaryId}", e)
                    // Returns true only when the same task object will be sent again after a
                    // delay.
                    requeuedForRetry = handleSyncError(task, e)
                } finally {
                    // 任务未重新入队时释放队列占位；排队期间有新改动则补发一次
                    if (!requeuedForRetry && queueGate.finishAndReserveFollowUp(task.diaryId)) {
                        // A new SyncTask built from only id and date, so retries start over
                        // instead of inheriting the old count.
                        syncChannel.send(SyncTask(task.diaryId, task.diaryDate))
                    }
                }
            }
        }
    }

    /**
     * 批量同步所有未同步的日记
     * 用于首次登录或手动触发同步
     */
    suspend fun syncUnsyncedDiaries(userId: String): PendingUploadResult {
        // Returns zero counts without reading any rows when sync is off for this user.
        if (!isCloudSyncEnabled(userId)) {
            return PendingUploadResult(0, 0, 0)
        }

        var syncedCount = 0
        var conflictCount = 0
        var failedCount = 0
        // The list is read once; rows edited after this point are not picked up by this loop.
        val unsyncedDiaries = diaryDao.getUnsyncedDiaries(userId)

        for (diary in unsyncedDiaries) {
            // Each diary takes the mutex separately, so queued tasks can run between iterations.
            // Failures are counted, not retried. Example: five pending rows, three uploaded, one
            // already synced by the queue, one conflict give (3, 1, 0).
            when (val result = syncDiaryOnce(diary.id, userId)) {
                DiaryUploadResult.Success, DiaryUploadResult.LocalChanged -> syncedCount++
                DiaryUploadResult.AlreadySynced -> Unit
                is DiaryUploadResult.VersionConflict -> {
                    conflictCount++
                }
                is DiaryUploadResult.Failed -> {
                    failedCount++
                }
            }
        }

        return PendingUploadResult(
            successCount = syncedCount,
            conflictCount = conflictCount,
            failedCount = failedCount
        )
    }

    /**
     * 同步单个日记到服务端。
     *
     * 注意：保存接口成功并不代表“最新本地内容已经上传完成”，因为在请求飞行期间
     * 用户仍然可能继续编辑或软删除同一篇日记。只有上传前读到的 modifiedAt
     * 仍与本地一致时，才把该日记标记为已同步；更新 0 行表示本地内容已经向前推进，
     * 保持 pending。
     */
    private suspend fun syncDiaryOnce(diaryId: String, userId: String): DiaryUploadResult {
        // Mutex is not reentrant, so syncDiaryLocked must never call back into syncDiaryOnce. The
        // return inside the inline withLock lambda exits this function and releases the lock.
        syncOperationMutex.withLock {
            return syncDiaryLocked(diaryId, userId)
        }
    }

    private suspend fun syncDiaryLocked(diaryId: String, userId: String): DiaryUploadResult {
        // Rechecked under the lock, because the account or switch may have changed since the task
        // was queued.
        if (!isCloudSyncEnabled(userId)) {
            Log.d(TAG, "Cloud sync is disabled, skip syncing diary $diaryId")
            return DiaryUploadResult.Failed("云同步未开启")
        }

        // Soft-deleted rows are included, so deletions upload with isDeleted set.
        val diary = diaryDao.getDiaryByIdIncludingDeleted(diaryId, userId)
        if (diary == null) {
            Log.w(TAG, "Diary $diaryId not found in database, skipping sync")
            return DiaryUploadResult.Failed("本地日记不存在")
        }

        // Covers a diary that both the batch and the queue picked up; whichever runs second finds
        // it synced.
        if (diary.isSynced) {
            return DiaryUploadResult.AlreadySynced
        }

        Log.d(TAG, "Syncing diary $diaryId to server (isDeleted=${diary.isDeleted})")
        // Captured before the network call. Both the pre-check and the conditional UPDATE compare
        // against this value.
        val snapshotModifiedAt = diary.modifiedAt
        val request = buildSyncRequest(diary)
        return try {
            val response = apiService.saveDiary(request)
            val body = response.body()
            // Covers a non-2xx status, a missing body and a body that reports failure. Without a
            // body, errCode cannot match, so the HTTP message is used.
            if (!response.isSuccessful || body == null || !body.isSuccess) {
                if (body?.errCode == VERSION_CONFLICT_CODE) {
                    Log.d(TAG, "Diary $diaryId has a newer cloud version")
                    DiaryUploadResult.VersionConflict(body.errorMessage ?: VERSION_CONFLICT_CODE)
                } else {
                    DiaryUploadResult.Failed(body?.errorMessage ?: response.message())
                }
            } else {
                // Stats come from the uploaded snapshot, with the deletion flag, and are stored as
                // the last synced word count and non-empty flag.
                val stats = DiaryStatsUtils.calculate(diary.content, diary.isDeleted)
                /**
                 * HTTP 成功后不能直接使用出发前的 DiaryEntity 校验。
                 * 必须重新读取本地最新行，并把前后 modifiedAt 的时间判断放进 SQL 防线；
                 * 这样 UPDATE 命中 0 行就能明确表示“服务端已收下旧快照，但本地有更新”。
                 */
                val latestDiary = diaryDao.getDiaryByIdIncludingDeleted(diary.id, userId)
                // A missing row or a rejected timestamp pair returns LocalChanged before any
                // write.
                if (latestDiary == null || !DiarySyncVersion.canMarkSynced(snapshotModifiedAt, latestDiary.modifiedAt)) {
                    Log.d(TAG, "Diary $diaryId changed during upload; keep pending")
                    return DiaryUploadResult.LocalChanged
                }

                // The DAO call receives the snapshot's modifiedAt as uploadedModifiedAt and
                // returns how many rows it updated.
                val updatedRows = diaryDao.markDiaryAsSyncedIfUnchanged(
                    diaryId = diary.id,
                    userId = userId,
                    uploadedModifiedAt = snapshotModifiedAt,
                    lastSyncedWordCount = stats.wordCount,
                    lastSyncedNonEmpty = if (stats.hasContent) 1 else 0
                )

                // Zero rows means the row moved on between the re-read and the UPDATE. For
                // example, snapshot 1000, user saves at 1005: the upload still succeeded, but the
                // row stays pending.
                if (updatedRows == 1) {
                    Log.d(TAG, "Diary $diaryId synced successfully")
                    DiaryUploadResult.Success
                } else {
                    Log.d(TAG, "Diary $diaryId changed during upload; keep pending")
                    DiaryUploadResult.LocalChanged
                }
            }
        } catch (e: Exception) {
            // Exceptions from the request or the local re-read and UPDATE become Failed, which the
            // queue retries.
            DiaryUploadResult.Failed(e.message ?: "网络错误")
        }
    }

    /**
     * 构建同步请求
     */
    private fun buildSyncRequest(diary: DiaryEntity): DiarySaveRequest {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. It formats the
        // epoch-millisecond fields in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        // 计算字数和图片数
        val (wordCount, imageCount) = countContentStats(diary.content)

        return DiarySaveRequest(
            diaryDate = diary.date,
            content = diary.content,
            wordCount = wordCount.toString(),
            imageCount = imageCount.toString(),
            createdAtIso = dateFormat.format(Date(diary.createdAt)),
            updatedAtIso = dateFormat.format(Date(diary.modifiedAt)),
            isDeleted = diary.isDeleted
        )
    }

    /**
     * 统计 Delta JSON 中的字数和图片数
     */
    private fun countContentStats(content: String): Pair<Int, Int> {
        // Called without the deletion flag, so a deleted diary still sends its content's counts.
        val stats = DiaryStatsUtils.calculate(content)
        return Pair(stats.wordCount, stats.imageCount)
    }

    /**
     * 处理同步错误
     * 返回值：任务是否已重新入队等待重试（true: 已重新入队；false: 达到重试上限，不再重试）
     */
    private suspend fun handleSyncError(task: SyncTask, error: Exception): Boolean {
        // Mutates the task that is requeued, so the count carries across retries of the same
        // object.
        task.retryCount++
        task.status = SyncStatus.FAILED

        if (task.retryCount >= MAX_RETRY_COUNT) {
            Log.e(TAG, "Diary ${task.diaryId} sync failed after $MAX_RETRY_COUNT retries")
            _syncState.value = SyncManagerState.Error(task.diaryId, error.message ?: "Unknown error")
            // 达到重试上限：不再重新入队，本地记录保持未同步状态。
            return false
        } else {
            Log.w(TAG, "Diary ${task.diaryId} sync failed, retry ${task.retryCount}/$MAX_RETRY_COUNT")
            // 线性退避：失败次数越多，等待越久再重试。
            scope.launch {
                delay(RETRY_DELAY_MS * task.retryCount)
                syncChannel.send(task)
            }
            return true
        }
    }

    /**
     * 上传结果为失败时抛出，
     * 交由统一的错误处理与重试逻辑。
     */
    private class SyncFailure(message: String) : Exception(message)

    /**
     * Outcome of one upload attempt; the two callers map these cases to queue state or to batch
     * counts.
     */
    private sealed class DiaryUploadResult {
        object Success : DiaryUploadResult()
        object AlreadySynced : DiaryUploadResult()
        object LocalChanged : DiaryUploadResult()
        data class VersionConflict(val message: String) : DiaryUploadResult()
        data class Failed(val message: String) : DiaryUploadResult()
    }
}

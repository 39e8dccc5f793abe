/*
 * Coordinates cloud sync for the signed-in account. start wires up the diary sync manager, watches
 * the stored user for eligibility changes and refreshes user info in the background on cold start.
 * requestSync passes through a gate, and a background loop keeps running passes while the gate
 * asks for another one. Each pass holds a mutex, resolves eligibility from the auth id and the
 * stored user, then runs an upload, pull and pending-count pipeline.
 */
package com.valrebex.suji.data.sync

import android.content.Context
import android.util.Log
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.dao.UserDao
import com.valrebex.suji.data.repository.UserRepository
import com.valrebex.suji.utils.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CloudSyncCoordinator(
    private val context: Context,
    private val diaryDao: DiaryDao,
    private val userDao: UserDao,
    private val userRepository: UserRepository,
    private val diarySyncManager: DiarySyncManager,
    private val cloudSyncManager: CloudSyncManager
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so the eligibility
     * observer and later sync loops keep running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val runMutex = Mutex()
    private val syncRequestGate = SyncRequestGate()
    /**
     * Guards start so the observer and the diary sync manager are wired up only once per instance.
     */
    private var started = false

    fun start() {
        if (started) return
        started = true
        diarySyncManager.start()
        observeEligibility()
        refreshEligibilityOnColdStart()
    }

    fun requestSync(reason: String) {
        if (!syncRequestGate.trySchedule()) {
            Log.d(TAG, "Sync already scheduled; coalescing reason=$reason")
            return
        }
        scope.launch {
            var runReason = reason
            // Keep running while the gate reports that another run is needed.
            while (true) {
                // runCatching turns a thrown pipeline error into a null result, which counts as no
                // retryable work and still reaches finishRun below.
                val outcome = runCatching { runSync(runReason) }
                outcome.exceptionOrNull()?.let { error ->
                    Log.e(TAG, "Sync pipeline failed: reason=$runReason", error)
                }
                val result = outcome.getOrNull()
                // A retry is signalled only when items remain and nothing failed or conflicted.
                // For example, remaining=2, failed=0, conflicts=0 signals a retry, while
                // remaining=2 with failed=1 does not, so failing uploads don't loop.
                val hasRetryablePending = result != null &&
                    result.remainingPendingCount > 0 &&
                    result.uploadFailedCount == 0 &&
                    result.uploadConflictCount == 0
                // Called after every pass, including failed ones, so the gate is told the run
                // ended. A true result starts another pass in this same coroutine.
                val shouldRepost = syncRequestGate.finishRun(hasRetryablePending)
                if (!shouldRepost) return@launch
                runReason = if (hasRetryablePending) {
                    "pending_created_during_sync"
                } else {
                    "request_coalesced_during_sync"
                }
            }
        }
    }

    /**
     * The mutex serializes passes, including direct callers that bypass requestSync. It returns
     * null when the account is not eligible.
     */
    suspend fun runSync(reason: String): SyncRunResult? = runMutex.withLock {
        val authUserId = AuthManager.getUserId(context)
        val currentUser = userDao.getCurrentUser()
        val eligibility = SyncEligibility.resolve(
            authenticatedUserId = authUserId,
            databaseUserId = currentUser?.userId,
            subscribeStatus = currentUser?.subscribeStatus,
            cloudSync = currentUser?.cloudSync
        )
        val userId = eligibility.userId
        // Both checks are needed, because a missing or empty user id ends the pass even when
        // eligibility reports enabled.
        if (!eligibility.enabled || userId.isNullOrEmpty()) {
            Log.d(TAG, "Skip sync: account is not eligible, reason=$reason")
            return@withLock null
        }

        Log.d(TAG, "Starting sync: reason=$reason")
        // The pipeline receives its steps as lambdas, and the pull result is copied into a
        // CloudPullResult with the merged count, skipped count and error.
        val pipeline = CloudSyncPipeline(
            uploadPending = diarySyncManager::syncUnsyncedDiaries,
            pullRemote = {
                val result = cloudSyncManager.syncNow(it)
                CloudPullResult(
                    mergedCount = result.mergedCount,
                    skippedCount = result.skippedCount,
                    error = result.error
                )
            },
            countPending = {
                diaryDao.getUnsyncedDiaries(it).size
            }
        )
        val result = pipeline.run(userId)
        Log.d(
            TAG,
            "Sync finished: uploaded=${result.uploadedCount}, conflicts=${result.uploadConflictCount}, " +
                "failed=${result.uploadFailedCount}, merged=${result.mergedCount}, " +
                "remaining=${result.remainingPendingCount}"
        )
        result
    }

    private fun observeEligibility() {
        scope.launch {
            // Eligibility is recomputed on each user emission. distinctUntilChanged drops repeated
            // equal values, so a sync is requested only when the resolved eligibility changes and
            // is enabled.
            userDao.getCurrentUserFlow()
                .map { user ->
                    SyncEligibility.resolve(
                        authenticatedUserId = AuthManager.getUserId(context),
                        databaseUserId = user?.userId,
                        subscribeStatus = user?.subscribeStatus,
                        cloudSync = user?.cloudSync
                    )
                }
                .distinctUntilChanged()
                .collect { eligibility ->
                    if (eligibility.enabled) {
                        requestSync("eligibility_enabled")
                    }
                }
        }
    }

    private fun refreshEligibilityOnColdStart() {
        // Skipped when not logged in. A failed refresh is only logged, and the rest of start is
        // unaffected.
        if (!AuthManager.isLoggedIn(context)) return
        scope.launch {
            userRepository.fetchAndSaveUserInfo().onFailure { error ->
                Log.w(TAG, "Cold-start user refresh failed: ${error.message}")
            }
        }
    }

    companion object {
        private const val TAG = "CloudSyncCoordinator"
    }
}

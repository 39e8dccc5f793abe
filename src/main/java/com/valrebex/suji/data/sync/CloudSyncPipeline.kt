/*
 * Runs one sync pass through three injected suspend functions and folds their results into a
 * SyncRunResult. It keeps no state between runs.
 */
package com.valrebex.suji.data.sync

class CloudSyncPipeline(
    private val uploadPending: suspend (String) -> PendingUploadResult,
    private val pullRemote: suspend (String) -> CloudPullResult,
    private val countPending: suspend (String) -> Int,
) {
    // Uploads local changes first, then pulls remote ones, then counts what is still pending.
    suspend fun run(userId: String): SyncRunResult {
        val upload = uploadPending(userId)
        val pull = pullRemote(userId)
        // countPending is called while the result is built, after both the upload and the pull, so
        // it counts what those steps left pending. A pull error is copied through as a value.
        return SyncRunResult(
            uploadedCount = upload.successCount,
            uploadConflictCount = upload.conflictCount,
            uploadFailedCount = upload.failedCount,
            mergedCount = pull.mergedCount,
            skippedCount = pull.skippedCount,
            remainingPendingCount = countPending(userId),
            pullError = pull.error,
        )
    }
}

/*
 * Combines upload and pull counts, the pending count left after the run, and any pull error.
 */
package com.valrebex.suji.data.sync

data class SyncRunResult(
    val uploadedCount: Int,
    val uploadConflictCount: Int,
    val uploadFailedCount: Int,
    val mergedCount: Int,
    val skippedCount: Int,
    val remainingPendingCount: Int,
    val pullError: String? = null,
)

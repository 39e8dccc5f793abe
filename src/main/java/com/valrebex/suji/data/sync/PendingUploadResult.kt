/*
 * Holds the success, conflict and failure counts from one pending-upload pass.
 */
package com.valrebex.suji.data.sync

data class PendingUploadResult(
    val successCount: Int,
    val conflictCount: Int,
    val failedCount: Int,
)

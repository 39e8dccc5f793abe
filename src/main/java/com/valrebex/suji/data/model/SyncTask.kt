/*
 * Tracks one diary's sync attempt, with mutable status and retry count.
 */
package com.valrebex.suji.data.model

data class SyncTask(
    val diaryId: String,
    val diaryDate: String,
    var status: SyncStatus = SyncStatus.WAITING,
    var retryCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)

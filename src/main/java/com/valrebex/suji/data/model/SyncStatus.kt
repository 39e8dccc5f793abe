package com.valrebex.suji.data.model

/**
 * Per-task state held by SyncTask, which starts at WAITING.
 */
enum class SyncStatus {
    WAITING,    // 等待中
    SYNCING,    // 同步中
    SUCCESS,    // 完成
    FAILED      // 失败
}

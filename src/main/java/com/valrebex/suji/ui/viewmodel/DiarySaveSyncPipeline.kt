package com.valrebex.suji.ui.viewmodel

/**
 * Persists the diary and only schedules the upload after the write succeeds.
 */
class DiarySaveSyncPipeline(
    private val persist: suspend () -> Boolean,
    private val scheduleUpload: suspend () -> Unit,
) {
    /**
     * @return `false` when [persist] fails; the upload is not scheduled in that case.
     */
    suspend fun run(): Boolean {
        // Stop before scheduling, so an upload is never queued for a diary that was not written.
        if (!persist()) return false
        scheduleUpload()
        return true
    }
}

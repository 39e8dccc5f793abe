package com.valrebex.suji.data.sync

/**
 * One run per diary at a time; overlapping requests collapse into one follow-up.
 */
class DiaryQueueGate {
    private val processing = mutableSetOf<String>()
    private val followUpRequested = mutableSetOf<String>()

    // Returns false if the diary is already being processed; a follow-up run is then requested.
    @Synchronized
    fun tryEnqueue(diaryId: String): Boolean {
        if (!processing.add(diaryId)) {
            followUpRequested.add(diaryId)
            return false
        }
        return true
    }

    // Returns true if a follow-up was requested; the diary then stays marked as processing.
    @Synchronized
    fun finishAndReserveFollowUp(diaryId: String): Boolean {
        // Processing stays set, so no other run can start before the follow-up.
        if (followUpRequested.remove(diaryId)) return true
        processing.remove(diaryId)
        return false
    }
}

package com.valrebex.suji.data.sync

/**
 * One scheduled run at a time; extra requests collapse into one rerun.
 */
class SyncRequestGate {
    private var scheduled = false
    private var rerunRequested = false

    // Returns false if a run is already scheduled; a rerun is then requested.
    @Synchronized
    fun trySchedule(): Boolean {
        if (scheduled) {
            rerunRequested = true
            return false
        }
        scheduled = true
        return true
    }

    // Returns true if another run should follow; the gate then stays scheduled.
    @Synchronized
    fun finishRun(requestFollowUp: Boolean): Boolean {
        if (requestFollowUp || rerunRequested) {
            // Cleared so only requests made during the next run cause another.
            rerunRequested = false
            return true
        }
        scheduled = false
        return false
    }
}

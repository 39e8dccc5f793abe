/*
 * Builds per-user key strings by appending the user id to a fixed prefix, so each user id gets its
 * own keys.
 */
package com.valrebex.suji.data.sync

object CloudSyncAccountKeys {
    fun lastSyncTime(userId: String): String = "cloud_sync_last_time_$userId"

    fun initial(userId: String): String = "cloud_sync_initial_done_$userId"
}

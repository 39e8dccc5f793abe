/*
 * Decides whether cloud sync may run for the database user. It combines an account match, the
 * subscription status and a string-valued sync flag.
 */
package com.valrebex.suji.data.sync

data class SyncEligibility(
    val userId: String?,
    val enabled: Boolean,
) {
    companion object {
        /**
         * userId is always the database id, even when sync is disabled. A null or empty
         * authenticated id, or any mismatch, disables sync.
         */
        fun resolve(
            authenticatedUserId: String?,
            databaseUserId: String?,
            subscribeStatus: String?,
            cloudSync: String?,
        ): SyncEligibility = SyncEligibility(
            userId = databaseUserId,
            enabled = authenticatedUserId.isNullOrEmpty().not() &&
                authenticatedUserId == databaseUserId &&
                subscribeStatus == "SUBSCRIBED" &&
                cloudSync == "true",
        )
    }
}

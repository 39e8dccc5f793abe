/*
 * Carries the merged and skipped counts from one remote pull, plus an optional error message.
 */
package com.valrebex.suji.data.sync

data class CloudPullResult(
    val mergedCount: Int,
    val skippedCount: Int,
    val error: String? = null,
)

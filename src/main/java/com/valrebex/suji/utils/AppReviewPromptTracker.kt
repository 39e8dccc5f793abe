/*
 * Counts manually saved new diaries in a key-value Store and decides when to show a review prompt.
 * Each save increases a running total and a pending counter. consumePendingAndShouldShow clears
 * the pending count and records the total as processed. It returns true only when the total has
 * passed a new even number since the last consume and the user qualifies. The Context overloads
 * wrap a store backed by SharedPreferencesHelper, and markReviewCompleted sets a flag that blocks
 * every later prompt.
 */
package com.valrebex.suji.utils

import android.content.Context
import com.valrebex.suji.data.local.entity.UserEntity

object AppReviewPromptTracker {
    private const val KEY_TOTAL_NEW_DIARY_COUNT = "review_prompt_total_new_diary_count"
    private const val KEY_PROCESSED_NEW_DIARY_COUNT =
        "review_prompt_processed_new_diary_count"
    private const val KEY_PENDING_NEW_DIARY_COUNT = "review_prompt_pending_new_diary_count"
    private const val KEY_REVIEW_COMPLETED = "review_prompt_completed"

    /**
     * Storage interface for the counters; the defaults of 0 and false mean a missing key reads as
     * no saves and no completed review.
     */
    interface Store {
        fun getInt(key: String, defaultValue: Int = 0): Int
        fun putInt(key: String, value: Int)
        fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
        fun putBoolean(key: String, value: Boolean)
    }

    /**
     * Keeps values in maps only for the object's lifetime; ints and booleans use separate maps, so
     * one key can hold one value of each type.
     */
    class InMemoryStore : Store {
        private val intValues = mutableMapOf<String, Int>()
        private val booleanValues = mutableMapOf<String, Boolean>()

        override fun getInt(key: String, defaultValue: Int): Int =
            intValues[key] ?: defaultValue

        override fun putInt(key: String, value: Int) {
            intValues[key] = value
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            booleanValues[key] ?: defaultValue

        override fun putBoolean(key: String, value: Boolean) {
            booleanValues[key] = value
        }
    }

    /** Records one manually saved new diary. */
    fun recordManualNewDiarySaved(context: Context) {
        recordManualNewDiarySaved(SharedPreferencesStore(context))
    }

    /**
     * Both counters grow together; pending is cleared on each consume and total is never reset
     * here, so pending counts the saves since the last consume.
     */
    fun recordManualNewDiarySaved(store: Store) {
        store.putInt(
            KEY_TOTAL_NEW_DIARY_COUNT,
            store.getInt(KEY_TOTAL_NEW_DIARY_COUNT) + 1
        )
        store.putInt(
            KEY_PENDING_NEW_DIARY_COUNT,
            store.getInt(KEY_PENDING_NEW_DIARY_COUNT) + 1
        )
    }

    /**
     * Consumes pending saves and reports whether the total count crossed a new even
     * count (2, 4, 6, and so on). Only subscribed users with cloud sync enabled who
     * have not completed a review are prompted.
     */
    fun consumePendingAndShouldShow(context: Context, user: UserEntity?): Boolean =
        consumePendingAndShouldShow(
            store = SharedPreferencesStore(context),
            isSubscribed = user?.subscribeStatus == "SUBSCRIBED",
            isCloudSyncEnabled = user?.cloudSync == "true"
        )

    fun consumePendingAndShouldShow(
        store: Store,
        isSubscribed: Boolean,
        isCloudSyncEnabled: Boolean
    ): Boolean {
        val pendingCount = store.getInt(KEY_PENDING_NEW_DIARY_COUNT)
        if (pendingCount <= 0) return false

        val totalCount = store.getInt(KEY_TOTAL_NEW_DIARY_COUNT)
        val processedCount = store.getInt(KEY_PROCESSED_NEW_DIARY_COUNT)

        // Pending saves are marked processed before eligibility is checked.
        store.putInt(KEY_PENDING_NEW_DIARY_COUNT, 0)
        store.putInt(KEY_PROCESSED_NEW_DIARY_COUNT, totalCount)

        // Pending saves are cleared before this check, so saves made while unsubscribed, with
        // cloud sync off, or after a completed review are used up and never trigger a prompt
        // later.
        if (
            store.getBoolean(KEY_REVIEW_COMPLETED) ||
            !isSubscribed ||
            !isCloudSyncEnabled
        ) {
            return false
        }

        // The baseline is the total before these pending saves, raised to the last processed total
        // if that is higher. Example: total 5, pending 2, processed 3 gives baseline 3, and 5/2=2
        // beats 3/2=1, so reaching 4 prompts; total 3, pending 1, processed 2 gives 1 versus 1, so
        // nothing shows.
        val eligibleCountBeforeRecords =
            (totalCount - pendingCount).coerceAtLeast(processedCount)
        val totalEvenPairs = totalCount / 2
        val eligibleEvenPairs = eligibleCountBeforeRecords / 2
        return totalEvenPairs > eligibleEvenPairs
    }

    fun markReviewCompleted(context: Context) {
        markReviewCompleted(SharedPreferencesStore(context))
    }

    fun markReviewCompleted(store: Store) {
        store.putBoolean(KEY_REVIEW_COMPLETED, true)
    }

    /**
     * Passes every read and write to SharedPreferencesHelper with the captured context; the
     * Context overloads build a new instance on each call.
     */
    private class SharedPreferencesStore(
        private val context: Context
    ) : Store {
        override fun getInt(key: String, defaultValue: Int): Int =
            SharedPreferencesHelper.getInt(context, key, defaultValue)

        override fun putInt(key: String, value: Int) {
            SharedPreferencesHelper.putInt(context, key, value)
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            SharedPreferencesHelper.getBoolean(context, key, defaultValue)

        override fun putBoolean(key: String, value: Boolean) {
            SharedPreferencesHelper.putBoolean(context, key, value)
        }
    }
}

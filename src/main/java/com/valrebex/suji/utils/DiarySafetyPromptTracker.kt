/*
 * Decides when to show a diary safety prompt by counting manually saved new diaries. Each save
 * only bumps a pending counter. consumePendingEventsAndResolvePrompt later moves that pending
 * total onto the membership counter or the cloud-sync counter, depending on the user's state, and
 * returns the prompt whose counter has reached three. markPromptShown then removes three from that
 * counter. Every Context overload wraps SharedPreferencesHelper in a counter store, while the
 * store overloads accept any CounterStore, such as the in-memory one.
 */
package com.valrebex.suji.utils

import android.content.Context
import com.valrebex.suji.data.local.entity.UserEntity

object DiarySafetyPromptTracker {
    private const val KEY_PENDING_NEW_DIARY_EVENTS = "diary_safety_pending_new_diary_events"
    private const val KEY_MEMBERSHIP_COUNT = "diary_safety_membership_count"
    private const val KEY_CLOUD_SYNC_COUNT = "diary_safety_cloud_sync_count"
    private const val PROMPT_THRESHOLD = 3

    interface CounterStore {
        fun getInt(key: String, defaultValue: Int = 0): Int
        fun putInt(key: String, value: Int)
    }

    fun recordManualNewDiarySaved(context: Context) {
        recordManualNewDiarySaved(SharedPreferencesCounterStore(context))
    }

    fun recordManualNewDiarySaved(store: CounterStore) {
        val pendingEvents = store.getInt(KEY_PENDING_NEW_DIARY_EVENTS, 0)
        store.putInt(KEY_PENDING_NEW_DIARY_EVENTS, pendingEvents + 1)
    }

    fun consumePendingEventsAndResolvePrompt(
        context: Context,
        user: UserEntity?
    ): DiarySafetyPromptType? {
        // A null user counts as neither subscribed nor syncing, so its events feed the membership
        // counter.
        return consumePendingEventsAndResolvePrompt(
            store = SharedPreferencesCounterStore(context),
            isSubscribed = user?.subscribeStatus == "SUBSCRIBED",
            isCloudSyncEnabled = user?.cloudSync == "true"
        )
    }

    fun consumePendingEventsAndResolvePrompt(
        store: CounterStore,
        isSubscribed: Boolean,
        isCloudSyncEnabled: Boolean
    ): DiarySafetyPromptType? {
        val pendingEvents = store.getInt(KEY_PENDING_NEW_DIARY_EVENTS, 0)
        if (pendingEvents > 0) {
            // Events are credited to at most one counter. A subscriber with sync already on gets
            // none, but the pending total is still cleared.
            when {
                !isSubscribed -> {
                    val count = store.getInt(KEY_MEMBERSHIP_COUNT, 0)
                    store.putInt(KEY_MEMBERSHIP_COUNT, count + pendingEvents)
                }
                !isCloudSyncEnabled -> {
                    val count = store.getInt(KEY_CLOUD_SYNC_COUNT, 0)
                    store.putInt(KEY_CLOUD_SYNC_COUNT, count + pendingEvents)
                }
            }
            store.putInt(KEY_PENDING_NEW_DIARY_EVENTS, 0)
        }

        return when {
            !isSubscribed && store.getInt(KEY_MEMBERSHIP_COUNT, 0) >= PROMPT_THRESHOLD ->
                DiarySafetyPromptType.MEMBERSHIP
            // A subscriber's leftover membership count never produces a prompt, because each
            // branch checks the user's current state first.
            isSubscribed && !isCloudSyncEnabled && store.getInt(KEY_CLOUD_SYNC_COUNT, 0) >= PROMPT_THRESHOLD ->
                DiarySafetyPromptType.CLOUD_SYNC
            else -> null
        }
    }

    fun markPromptShown(context: Context, type: DiarySafetyPromptType) {
        markPromptShown(SharedPreferencesCounterStore(context), type)
    }

    fun markPromptShown(store: CounterStore, type: DiarySafetyPromptType) {
        val key = when (type) {
            DiarySafetyPromptType.MEMBERSHIP -> KEY_MEMBERSHIP_COUNT
            DiarySafetyPromptType.CLOUD_SYNC -> KEY_CLOUD_SYNC_COUNT
        }
        val currentValue = store.getInt(key, 0)
        // Subtracting instead of zeroing keeps surplus saves: a count of 5 drops to 2, so one more
        // save brings the prompt back.
        store.putInt(key, (currentValue - PROMPT_THRESHOLD).coerceAtLeast(0))
    }

    private class SharedPreferencesCounterStore(
        private val context: Context
    ) : CounterStore {
        override fun getInt(key: String, defaultValue: Int): Int {
            return SharedPreferencesHelper.getInt(context, key, defaultValue)
        }

        override fun putInt(key: String, value: Int) {
            SharedPreferencesHelper.putInt(context, key, value)
        }
    }

    /**
     * Keeps counts in a plain map so the tracking logic can run without SharedPreferences. The
     * values last only as long as this instance.
     */
    class InMemoryCounterStore : CounterStore {
        private val values = mutableMapOf<String, Int>()

        override fun getInt(key: String, defaultValue: Int): Int {
            return values[key] ?: defaultValue
        }

        override fun putInt(key: String, value: Int) {
            values[key] = value
        }
    }
}

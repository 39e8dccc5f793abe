/*
 * Moves two cloud sync values from app-wide keys to keys built from the signed-in user's id, and
 * deletes each old key once it has been copied.
 */
package com.valrebex.suji.utils

import android.content.Context
import com.valrebex.suji.data.sync.CloudSyncAccountKeys

/**
 * 旧版本把云同步标记存在全局键下；迁移到当前账号的键（[CloudSyncAccountKeys]）后删除全局键。
 */
object AccountPreferences {
    private const val LEGACY_LAST_SYNC_TIME = "cloud_sync_last_time"
    private const val LEGACY_INITIAL_DONE = "cloud_sync_initial_done"

    fun migrate(context: Context) {
        // With nobody signed in, nothing moves and the old keys stay, so a later call after login
        // can still migrate them.
        val userId = AuthManager.getUserId(context) ?: return
        // Checking contains first stops a missing old value from writing a default into the
        // account key; a value already under the account key is overwritten.
        if (SharedPreferencesHelper.contains(context, LEGACY_LAST_SYNC_TIME)) {
            SharedPreferencesHelper.putLong(context, CloudSyncAccountKeys.lastSyncTime(userId),
                SharedPreferencesHelper.getLong(context, LEGACY_LAST_SYNC_TIME, 0L))
            SharedPreferencesHelper.remove(context, LEGACY_LAST_SYNC_TIME)
        }
        if (SharedPreferencesHelper.contains(context, LEGACY_INITIAL_DONE)) {
            SharedPreferencesHelper.putBoolean(context, CloudSyncAccountKeys.initial(userId),
                SharedPreferencesHelper.getBoolean(context, LEGACY_INITIAL_DONE, false))
            SharedPreferencesHelper.remove(context, LEGACY_INITIAL_DONE)
        }
    }
}

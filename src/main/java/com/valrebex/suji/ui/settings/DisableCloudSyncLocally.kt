/*
 * Marks cloud sync off for the current user in the local database and stamps updatedAt; with no
 * user loaded, nothing is written.
 */
package com.valrebex.suji.ui.settings

import android.util.Log
import com.valrebex.suji.di.DependencyProvider

suspend fun SettingsActivity.disableCloudSyncLocally() {
    currentUser?.let { user ->
        val updatedUser = user.copy(
            cloudSync = "false",
            updatedAt = System.currentTimeMillis()
        )
        DependencyProvider.userDao.insertOrUpdate(updatedUser)
        Log.d("SettingsActivity", "云同步状态已更新到数据库: false")
    }
}

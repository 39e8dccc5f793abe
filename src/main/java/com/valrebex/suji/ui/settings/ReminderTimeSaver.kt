/*
 * Saves the reminder time through the API, then reports success or failure on the main thread.
 */
package com.valrebex.suji.ui.settings

import com.valrebex.suji.di.DependencyProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsActivity.saveReminderTime(timeString: String) = try {
    val response = DependencyProvider.getApiService()
        .updateSetting(mapOf("diaryRemindTime" to timeString))
    withContext(Dispatchers.Main) { applyReminderTimeResponse(response, timeString) }
} catch (e: Exception) {
    // Exceptions thrown by applyReminderTimeResponse also land here, so they show as failures too.
    withContext(Dispatchers.Main) { showReminderTimeFailure(e) }
}

/*
 * Applies the server's reply to a reminder-time change. The reply counts as a success only when
 * the HTTP call succeeded and the body reports success, so a null body counts as a failure. On
 * success, the current user is copied with the new time and stored on the IO dispatcher. On
 * failure, the error is toasted and the settings are reloaded.
 */
package com.valrebex.suji.ui.settings

import android.util.Log

import com.valrebex.suji.data.model.BaseResponse
import com.valrebex.suji.di.DependencyProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

internal suspend fun SettingsActivity.applyReminderTimeResponse(
    response: Response<BaseResponse<Any>>,
    timeString: String
) {
    if (response.isSuccessful && response.body()?.isSuccess() == true) {
        withContext(Dispatchers.IO) {
            // With no loaded user, nothing is written and no message is shown.
            val currentUser = currentUser ?: return@withContext

            // 保存到数据库
            val updatedUser = currentUser.copy(
                diaryRemindTime = timeString,
                updatedAt = System.currentTimeMillis()
            )
            DependencyProvider.userDao.insertOrUpdate(updatedUser)
            Log.d("SettingsActivity", "提醒时间已更新到数据库: $timeString")
        }
    } else {
        showToast(response.body()?.errorMessage ?: "设置失败")
        loadSettings() // 重新加载以恢复显示
    }
}

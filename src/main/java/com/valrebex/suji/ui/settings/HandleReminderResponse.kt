/*
 * Acts on the server reply to disabling the reminder, either clearing it locally or showing the
 * error.
 */
package com.valrebex.suji.ui.settings

import com.valrebex.suji.data.model.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun SettingsActivity.handleReminderResponse(response: Response<BaseResponse<Any>>) {
    if (response.isSuccessful && response.body()?.isSuccess == true) {
        // The database write runs on IO, and success shows no toast.
        withContext(Dispatchers.IO) {
            markReminderDisabled()
        }
    } else {
        showToast(response.body()?.errorMessage ?: "关闭失败")
        loadSettings()
    }
}

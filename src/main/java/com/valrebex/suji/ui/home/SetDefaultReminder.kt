/*
 * Pushes a default diary reminder time to the server and, only when the call succeeds, writes the
 * same time onto the locally stored current user. scheduleDefaultReminder makes the request and
 * hands the local write to saveDefaultReminder on Dispatchers.IO.
 */
package com.valrebex.suji.ui.home

import android.util.Log
import com.valrebex.suji.data.model.BaseResponse
import com.valrebex.suji.di.DependencyProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Does nothing without a current user.
 */
suspend fun saveDefaultReminder(defaultTime: String) {
    val userDao = DependencyProvider.userDao
    val user = userDao.getCurrentUser()
    Log.d("ReminderFlow", "[数据库] 当前用户: ${user?.userId}")
    if (user == null) return

    // Copying keeps every other user field and stamps updatedAt with the current time.
    val updated =
        user.copy(
            diaryRemindTime = defaultTime,
            updatedAt = System.currentTimeMillis(),
        )
    userDao.insertOrUpdate(updated)
    Log.d("ReminderFlow", "[数据库] 用户信息已更新，diaryRemindTime=$defaultTime")
}

/**
 * 上传默认提醒时间，成功后在 IO 线程写入本地
 */
internal suspend fun scheduleDefaultReminder(defaultTime: String) {
    try {
        val request = mapOf("diaryRemindTime" to defaultTime)
        Log.d("ReminderFlow", "[API] 发送请求: $request")

        val response = DependencyProvider.apiService.updateSetting(request)
        Log.d("ReminderFlow", "[API] 收到响应: isSuccessful=${response.isSuccessful}, code=${response.code()}")

        // Both the HTTP status and the body's isSuccess flag must pass; a missing body counts as
        // failure.
        if (response.isSuccessful && response.body()?.isSuccess == true) {
            Log.d("ReminderFlow", "[API] API调用成功，准备更新数据库")
            withContext(Dispatchers.IO) {
                saveDefaultReminder(defaultTime)
            }
            Log.d("ReminderFlow", "[完成] 提醒设置完成，等待UI刷新")
        } else {
            // Falls back to a fixed text when the body or its errorMessage is null.
            val errorMsg = response.body()?.errorMessage ?: "未知错误"
            Log.e("ReminderFlow", "[API] API调用失败: $errorMsg")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Cancellation is rethrown; every other exception, including network errors, is logged and
        // swallowed, so the caller never learns the update failed.
        Log.e("ReminderFlow", "[API] 设置默认提醒异常: ${e.message}", e)
    }
}

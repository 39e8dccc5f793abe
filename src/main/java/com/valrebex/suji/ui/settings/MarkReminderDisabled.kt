package com.valrebex.suji.ui.settings

import android.util.Log
import com.valrebex.suji.di.DependencyProvider

suspend fun SettingsActivity.markReminderDisabled() {
    // Does nothing without currentUser; an empty diaryRemindTime stands for a disabled reminder.
    currentUser?.let { user ->
        val updatedUser = user.copy(
            diaryRemindTime = "",
            updatedAt = System.currentTimeMillis()
        )
        DependencyProvider.userDao.insertOrUpdate(updatedUser)
        Log.d("SettingsActivity", "提醒已关闭并同步到服务器")
    }
}

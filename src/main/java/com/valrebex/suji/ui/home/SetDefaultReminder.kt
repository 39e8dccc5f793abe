package com.valrebex.suji.ui.home

import android.util.Log
import com.valrebex.suji.di.DependencyProvider

/**
 * Returns null without a current user. Otherwise it returns Log.d's result, not a stored value.
 */
suspend fun setDefaultReminder(defaultTime: String): Int? {
    val userDao = DependencyProvider.userDao
    val user = userDao.getCurrentUser()
    Log.d("ReminderFlow", "[数据库] 当前用户: ${user?.userId}")
    if (user == null) return null

    val updated =
        user.copy(
            diaryRemindTime = defaultTime,
            updatedAt = System.currentTimeMillis(),
        )
    userDao.insertOrUpdate(updated)
    return Log.d("ReminderFlow", "[数据库] 用户信息已更新，diaryRemindTime=$defaultTime")
}

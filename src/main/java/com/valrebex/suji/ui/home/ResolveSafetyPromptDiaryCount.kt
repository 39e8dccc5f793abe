/*
 * Counts non-empty diaries for the safety prompt, treating any repository failure as 0 after
 * logging it.
 */
package com.valrebex.suji.ui.home

import android.util.Log
import com.valrebex.suji.di.DependencyProvider

suspend fun countDiariesForSafetyPrompt(): Int {
    return try {
        DependencyProvider.diaryRepository.getAllNonEmptyDiaries().size
    } catch (e: Exception) {
        Log.e("HomeActivity", "获取安全提醒日记数量失败", e)
        0
    }
}

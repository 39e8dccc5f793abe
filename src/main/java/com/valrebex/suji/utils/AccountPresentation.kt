/*
 * Sets the app-wide AppCompat night mode from the boolean "night_mode" preference: night when it
 * is true, day otherwise, so the follow-system mode is never chosen here.
 */
package com.valrebex.suji.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/**
 * 按账号设置（偏好 night_mode）应用夜间模式；未设置时为日间模式。
 */
object AccountPresentation {
    fun applyNightMode(context: Context) {
        val nightMode = SharedPreferencesHelper.getBoolean(context, "night_mode", false)
        AppCompatDelegate.setDefaultNightMode(
            if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}

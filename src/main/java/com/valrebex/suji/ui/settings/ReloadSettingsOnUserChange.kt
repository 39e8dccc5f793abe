/*
 * Logs the user-change event, then calls loadSettings.
 */
package com.valrebex.suji.ui.settings

import android.util.Log

// 用户信息变化后重新加载设置
fun SettingsActivity.reloadSettingsOnUserChange() {
    Log.d("SettingsActivity", "[监听] 用户信息变化，调用 loadSettings")
    loadSettings()
}

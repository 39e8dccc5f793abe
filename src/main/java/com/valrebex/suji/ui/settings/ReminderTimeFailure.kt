/*
 * On a failed reminder update, toasts the exception message, then calls loadSettings.
 */
package com.valrebex.suji.ui.settings

fun SettingsActivity.showReminderTimeFailure(e: Exception) {
    showToast("设置失败: ${e.message}")
    loadSettings()
}

/*
 * Toasts the failure message, then reloads settings so the screen shows the stored values again.
 */
package com.valrebex.suji.ui.settings

private suspend fun SettingsActivity.showCloseFailure(e: Exception) {
    showToast("关闭失败: ${e.message}")
    loadSettings()
}

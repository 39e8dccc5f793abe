/*
 * Shows a network-error toast, then reloads settings.
 */
package com.valrebex.suji.ui.settings

fun SettingsActivity.handleCloudSyncFailure() {
    showToast("网络错误，请稍后重试")
    loadSettings()
}

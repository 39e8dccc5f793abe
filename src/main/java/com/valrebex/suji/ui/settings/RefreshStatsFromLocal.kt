/*
 * Refreshes stats only by calling updateStatsFromLocal, with no other work.
 */
package com.valrebex.suji.ui.settings

fun SettingsActivity.refreshStatsFromLocal() {
    updateStatsFromLocal()
}

/*
 * Forwards the local diary count, duration and word count unchanged to updateStatsHeader.
 */
package com.valrebex.suji.ui.settings

fun SettingsActivity.updateStatsHeaderFromLocal(localDiaryCount: Int, duration: String, localWordCount: Int) {
    updateStatsHeader(localDiaryCount, duration, localWordCount)
}

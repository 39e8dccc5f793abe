/*
 * Passes the article count, duration text and word count to updateStatsHeader unchanged.
 */
package com.valrebex.suji.ui.settings

fun SettingsActivity.refreshStatsHeader(articleCount: Int, duration: String, wordCount: Int) {
    updateStatsHeader(articleCount, duration, wordCount)
}

/*
 * Per-year totals of counted diary entries, words and images, all zero by default.
 */
package com.valrebex.suji.utils

data class DiaryYearStats(
    val articleCount: Int = 0,
    val wordCount: Int = 0,
    val imageCount: Int = 0
)

/*
 * Groups non-deleted diaries by the four-digit year prefix of their date and sums entry, word and
 * image counts for each year. statsProvider defaults to DiaryStatsUtils.calculate but can be
 * replaced by the caller.
 */
package com.valrebex.suji.utils

import com.valrebex.suji.data.local.entity.DiaryEntity

object DiaryYearStatsCalculator {

    fun calculate(
        diaries: Iterable<DiaryEntity>,
        statsProvider: (DiaryEntity) -> DiaryStatsUtils.ContentStats = { diary ->
            DiaryStatsUtils.calculate(diary.content, diary.isDeleted)
        }
    ): Map<Int, DiaryYearStats> {
        // linkedMapOf keeps years in the order they first appear in the input, not sorted.
        val result = linkedMapOf<Int, DiaryYearStats>()
        diaries.forEach { diary ->
            if (diary.isDeleted) return@forEach

            val year = diary.date.take(4).toIntOrNull() ?: return@forEach
            val stats = statsProvider(diary)
            if (!stats.hasContent) return@forEach

            val current = result[year] ?: DiaryYearStats()
            result[year] = current.copy(
                articleCount = current.articleCount + 1,
                wordCount = current.wordCount + stats.wordCount,
                imageCount = current.imageCount + stats.imageCount
            )
        }
        return result
    }
}

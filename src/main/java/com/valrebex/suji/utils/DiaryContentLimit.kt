/*
 * Caps a diary at 20,000 words as counted by DiaryStatsUtils. Exactly 20,000 passes, because both
 * checks use strictly greater than.
 */
package com.valrebex.suji.utils

object DiaryContentLimit {
    const val MAX_WORD_COUNT = 20_000

    const val LIMIT_EXCEEDED_MESSAGE = "日记字数超过限制，单篇最多可写20000字"

    fun isOverLimit(content: String): Boolean {
        return DiaryStatsUtils.calculate(content).wordCount > MAX_WORD_COUNT
    }

    fun isTextOverLimit(text: String): Boolean {
        return DiaryStatsUtils.countWords(text) > MAX_WORD_COUNT
    }
}

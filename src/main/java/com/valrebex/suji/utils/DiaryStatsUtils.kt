/*
 * Turns a diary's stored rich-text JSON into word and image counts, plus a flag for whether
 * anything real was written. calculate walks the "segments" array, passing text segments through
 * countWords and counting image segments. Any parse failure or unexpected shape gives an all-zero
 * result.
 */
package com.valrebex.suji.utils

import org.json.JSONObject

object DiaryStatsUtils {

    data class ContentStats(
        val wordCount: Int = 0,
        val imageCount: Int = 0,
        val hasContent: Boolean = false
    )

    // Counts every non-whitespace character as one word
    fun countWords(text: String): Int {
        var count = 0
        for (ch in text) {
            if (!ch.isWhitespace()) {
                count++
            }
        }
        return count
    }

    fun calculate(content: String, isDeleted: Boolean = false): ContentStats {
        // Deleted entries and empty JSON shells return zeros before any parsing is attempted.
        if (isDeleted || content.isBlank() || content == "[]" || content == "{}") {
            return ContentStats()
        }

        return try {
            val json = JSONObject(content)
            val segments = json.optJSONArray("segments") ?: return ContentStats()
            var wordCount = 0
            var imageCount = 0
            var hasContent = false

            for (index in 0 until segments.length()) {
                val segment = segments.getJSONObject(index)
                // Segments of any other type are ignored.
                when (segment.optString("type")) {
                    "text" -> {
                        val text = RichTextJsonUtils.getTextValue(segment)
                        wordCount += countWords(text)
                        // Whitespace-only text adds zero words and leaves hasContent false, so a
                        // segment of "  " counts as empty.
                        if (text.isNotBlank()) {
                            hasContent = true
                        }
                    }
                    "image" -> {
                        imageCount++
                        hasContent = true
                    }
                }
            }

            ContentStats(
                wordCount = wordCount,
                imageCount = imageCount,
                hasContent = hasContent
            )
        } catch (_: Exception) {
            // Malformed JSON or a segment that is not an object lands here, and any partial counts
            // are discarded.
            ContentStats()
        }
    }
}

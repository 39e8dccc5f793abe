/*
 * Reads alignment, text and image fields from rich-text JSON segments, accepting numeric or string
 * alignment and several alternative key names. Alignment ids 0, 1 and 2 map to left, center and
 * right, and unknown values fall back to left or 0.
 */
package com.valrebex.suji.utils

import org.json.JSONObject

object RichTextJsonUtils {
    private const val ALIGN_LEFT = "left"
    private const val ALIGN_CENTER = "center"
    private const val ALIGN_RIGHT = "right"

    /**
     * A number goes through alignmentIdToString, so 5 gives left rather than defaultValue. A
     * string is matched case-insensitively and returned lowercased, so "Center" gives center.
     */
    fun getAlignmentString(jsonObject: JSONObject, defaultValue: String = ALIGN_LEFT): String {
        val rawValue = jsonObject.opt("alignment")
        return when {
            rawValue is Number -> alignmentIdToString(rawValue.toInt())
            rawValue is String -> {
                when (rawValue.lowercase()) {
                    ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT -> rawValue.lowercase()
                    else -> defaultValue
                }
            }
            else -> defaultValue
        }
    }

    /**
     * A number is returned without a range check, so 7 stays 7. An unknown string gives 0, not
     * defaultValue.
     */
    fun getAlignmentId(jsonObject: JSONObject, defaultValue: Int = 0): Int {
        val rawValue = jsonObject.opt("alignment")
        return when {
            rawValue is Number -> rawValue.toInt()
            rawValue is String -> alignmentStringToId(rawValue)
            else -> defaultValue
        }
    }

    // 0 = left, 1 = center, 2 = right
    fun alignmentIdToString(alignment: Int): String {
        return when (alignment) {
            1 -> ALIGN_CENTER
            2 -> ALIGN_RIGHT
            else -> ALIGN_LEFT
        }
    }

    fun alignmentStringToId(value: String?): Int {
        return when (value?.lowercase()) {
            ALIGN_CENTER -> 1
            ALIGN_RIGHT -> 2
            else -> 0
        }
    }

    fun getTextValue(segment: JSONObject): String {
        return segment.optString("content", segment.optString("value", ""))
    }

    fun getImageSource(segment: JSONObject): String {
        // Key priority is path, remoteUrl, url, then relativePath. The first key present wins,
        // even if its string is empty.
        return segment.optString(
            "path",
            segment.optString("remoteUrl", segment.optString("url", segment.optString("relativePath", "")))
        )
    }
}

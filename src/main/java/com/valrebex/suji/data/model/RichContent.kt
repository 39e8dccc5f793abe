/*
 * Holds rich text as an alignment plus an ordered list of text and image segments, and converts it
 * to and from JSON with org.json. fromJson is lenient and returns empty content on bad input
 * instead of throwing, while toJson declares JSONException.
 */
package com.valrebex.suji.data.model

import com.valrebex.suji.utils.RichTextJsonUtils

import kotlin.jvm.Throws

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class RichContent(
    val alignment: TextAlignment = TextAlignment.LEFT,
    val segments: List<ContentSegment> = emptyList()
) {
    @Throws(JSONException::class)
    fun toJson(): String = JSONObject().apply {
        put("alignment", RichTextJsonUtils.alignmentIdToString(alignment.id))
        put("segments", JSONArray().apply {
            segments.forEach { put(it.toJson()) }
        })
    }.toString()

    /**
     * Text segments are joined with no separator, so image segments simply drop out of the plain
     * text.
     */
    fun getPlainText(): String = segments
        .filterIsInstance<ContentSegment.Text>()
        .joinToString("") { it.content }

    fun getImagePaths(): List<String> = segments
        .filterIsInstance<ContentSegment.Image>()
        .map { it.path }

    /**
     * A single blank text segment, such as fromText("") builds, also counts as empty.
     */
    fun isEmpty(): Boolean = segments.isEmpty() || (
        segments.size == 1 &&
            segments.first() is ContentSegment.Text &&
            (segments.first() as ContentSegment.Text).content.isBlank()
        )

    companion object {
        fun fromJson(json: String): RichContent {
            // Empty input and "{}" return default content at once: left alignment and no segments.
            if (json.isEmpty() || json == "{}") return RichContent()

            return try {
                val obj = JSONObject(json)
                val alignment = TextAlignment.fromId(RichTextJsonUtils.getAlignmentId(obj))
                // A missing segments array gives content with an alignment and no segments.
                val segmentsArray = obj.optJSONArray("segments") ?: JSONArray()
                val segments = mutableListOf<ContentSegment>()

                for (i in 0 until segmentsArray.length()) {
                    val segmentObj = segmentsArray.getJSONObject(i)
                    // Segments for which ContentSegment.fromJson returns null are skipped, and the
                    // rest keep their order.
                    ContentSegment.fromJson(segmentObj)?.let { segments.add(it) }
                }

                RichContent(alignment, segments)
            } catch (e: Exception) {
                // Any parse failure, including an array element that is not an object, discards
                // the whole content, not just the bad segment.
                e.printStackTrace()
                RichContent()
            }
        }

        fun fromText(text: String, alignment: TextAlignment = TextAlignment.LEFT): RichContent =
            RichContent(
                alignment = alignment,
                segments = listOf(ContentSegment.Text(text))
            )
    }
}

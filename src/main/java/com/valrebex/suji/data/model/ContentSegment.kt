/*
 * Models rich content as an ordered run of text and image segments, each converted to and from an
 * org.json object tagged by a type field. toJson writes every field directly, while fromJson
 * switches on type and hands text and image-source extraction to RichTextJsonUtils.
 */
package com.valrebex.suji.data.model

import com.valrebex.suji.utils.RichTextJsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 内容分段：文本或图片的顺序分段。
 */
sealed class ContentSegment {
    data class Text(val content: String) : ContentSegment()
    data class Image(val id: String, val path: String, val width: Int = 0, val height: Int = 0) : ContentSegment()

    @Throws(JSONException::class)
    fun toJson(): JSONObject = when (this) {
        is Text -> JSONObject().apply {
            put("type", "text")
            put("content", content)
        }
        is Image -> JSONObject().apply {
            put("type", "image")
            put("id", id)
            put("path", path)
            put("width", width)
            put("height", height)
        }
    }

    companion object {
        /**
         * A missing type reads as an empty string, so it yields null just like an unknown type.
         * Missing id, width and height fall back to "" and 0.
         */
        fun fromJson(json: JSONObject): ContentSegment? = when (json.optString("type")) {
            "text" -> Text(RichTextJsonUtils.getTextValue(json))
            "image" -> Image(json.optString("id", ""), RichTextJsonUtils.getImageSource(json), json.optInt("width", 0), json.optInt("height", 0))
            else -> null
        }
    }
}

package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * Backend diary entity.
 */
data class RemoteDiary(
    @SerializedName("id")
    val id: String,

    @SerializedName("diaryDate")
    val diaryDate: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("wordCount")
    val wordCount: String,

    @SerializedName("imageCount")
    val imageCount: String,

    @SerializedName("createdAt")
    val createdAt: String,

    @SerializedName("modifiedAt")
    val modifiedAt: String
)

package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 图片上传响应
 */
data class ImageUploadResponse(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("fileName")
    val fileName: String? = null,
    @SerializedName("fileSize")
    val fileSize: Long? = null
)

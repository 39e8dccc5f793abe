package com.valrebex.suji.data.model

/**
 * 图片上传任务
 */
data class ImageUploadTask(
    val imageId: String,
    val diaryId: String,
    val localPath: String,
    val retryCount: Int = 0
)

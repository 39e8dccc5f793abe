/*
 * Outcome of one image upload by imageId: either the cloud URL or the error that stopped it.
 */
package com.valrebex.suji.data.model

/**
 * 图片上传结果
 */
sealed class ImageUploadResult {
    data class Success(val imageId: String, val cloudUrl: String) : ImageUploadResult()
    data class Failure(val imageId: String, val error: Throwable) : ImageUploadResult()
}

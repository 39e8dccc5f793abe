/*
 * Uploads a local image on Dispatchers.IO and reports the outcome as an UploadResult. It first
 * checks that the file exists, then has ImageUploadPreparer produce the file to send along with
 * its MIME type and dimensions. The file is posted as the multipart field "file" through
 * DependencyProvider.apiService.uploadImage. HTTP errors, rejected responses and thrown exceptions
 * all come back as Failure values.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.util.Log
import com.valrebex.suji.di.DependencyProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object ImageUploader {
    private const val TAG = "ImageUploader"
    
    /**
     * Success pairs the URL returned by the server with the prepared image's width and height, not
     * the dimensions of the original file.
     */
    sealed class UploadResult {
        data class Success(val cloudUrl: String, val width: Int, val height: Int) : UploadResult()
        data class Failure(val error: String) : UploadResult()
    }
    
    suspend fun upload(context: Context, localPath: String): UploadResult = withContext(Dispatchers.IO) {
        val file = File(localPath)
        if (!file.exists()) {
            Log.e(TAG, "Image file not exists: $localPath")
            return@withContext UploadResult.Failure("图片文件不存在")
        }

        return@withContext try {
            // If preparation fails, getOrElse returns from the whole withContext block with a
            // Failure, so no request is sent. A fixed message is used when the error has none.
            val preparedImage = ImageUploadPreparer.prepare(context, localPath).getOrElse { error ->
                Log.e(TAG, "Prepare WebP failed: ${error.message}", error)
                return@withContext UploadResult.Failure(error.message ?: "图片压缩失败")
            }
            val uploadFile = preparedImage.file
            Log.d(TAG, "Uploading WebP image, size: ${uploadFile.length() / 1024}KB")
            val requestBody = uploadFile.asRequestBody(preparedImage.mimeType.toMediaType())
            val part = MultipartBody.Part.createFormData("file", uploadFile.name, requestBody)
            
            val response = DependencyProvider.apiService.uploadImage(part)
            
            if (response.isSuccessful) {
                // A 2xx response counts as success only when ret is "1" and data is non-blank.
                // Failing either check gives a Failure with errMsg, or a default message.
                if (response.body()?.ret == "1" && !response.body()?.data.isNullOrBlank()) {
                    Log.d(TAG, "Upload success: ${response.body()?.data}")
                    UploadResult.Success(response.body()?.data!!, preparedImage.width, preparedImage.height)
                } else {
                    val error = response.body()?.errMsg ?: "上传失败"
                    Log.e(TAG, "Upload failed: $error")
                    UploadResult.Failure(error)
                }
            } else {
                Log.e(TAG, "Upload HTTP error: ${response.code()}")
                UploadResult.Failure("网络错误: ${response.code()}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Upload exception: ${e.message}", e)
            UploadResult.Failure(e.message ?: "上传异常")
        }
    }
}

/*
 * Turns a local image into a WebP file in the cache folder for upload. It reads only the image
 * size first, picks a power-of-two sample size that brings the long side down to MAX_SIDE or less,
 * decodes at that size and compresses at QUALITY. It returns the file together with the decoded
 * width and height.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 上传前把本地图片转为 WebP：长边超过 [MAX_SIDE] 时按 2 的幂缩小解码，写入缓存目录的临时文件。
 */
object ImageUploadPreparer {
    private const val MAX_SIDE = 2048
    private const val QUALITY = 85

    fun prepare(context: Context, localPath: String): Result<PreparedUploadImage> = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(localPath, bounds)
        // A file that can't be read as an image leaves both bounds non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("无法读取图片: $localPath")
        var sampleSize = 1
        // Example 5000x3000: 5000 > 2048 gives 2, 2500 > 2048 gives 4, and 1250 stops the loop, so
        // the image decodes near 1250x750; a long side of exactly 2048 keeps 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(localPath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IOException("无法解码图片: $localPath")
        val output = File(context.cacheDir, "upload_${System.currentTimeMillis()}.webp")
        try {
            @Suppress("DEPRECATION")
            val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
            FileOutputStream(output).use { if (!bitmap.compress(format, QUALITY, it)) throw IOException("WebP 压缩失败") }
            PreparedUploadImage(output, bitmap.width, bitmap.height)
        } finally {
            // The bitmap is recycled on both success and failure; only the file and the size
            // numbers leave this function.
            bitmap.recycle()
        }
    }
}

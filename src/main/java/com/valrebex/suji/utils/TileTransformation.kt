/*
 * Scales an image and repeats it across a bitmap of the requested size, as a Glide transformation.
 * The source is scaled so one tile is half the output width wide, and it keeps its aspect ratio. A
 * repeating shader then fills the whole output. The cache key, equality and hash do not depend on
 * any state, so every instance counts as the same transformation.
 */
package com.valrebex.suji.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.util.Log
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class TileTransformation : BitmapTransformation() {

    companion object {
        private const val TAG = "TileTransformation"
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        Log.d(TAG, "=== TileTransformation.transform ===")
        Log.d(TAG, "输入图片尺寸: ${toTransform.width} x ${toTransform.height}")
        Log.d(TAG, "目标输出尺寸: $outWidth x $outHeight")
        Log.d(TAG, "输入图片Config: ${toTransform.config}")

        val originalWidth = toTransform.width.toFloat()
        val originalHeight = toTransform.height.toFloat()
        
        // Scale the source so one tile spans half the output width
        val targetSize = outWidth / 2
        // Integer division comes first, so with outWidth 1000 and a 200x100 source, targetSize is
        // 500, scale is 2.5 and each tile is 500x250.
        val scaleFactor = targetSize / originalWidth
        
        val scaledWidth = (originalWidth * scaleFactor).toInt()
        val scaledHeight = (originalHeight * scaleFactor).toInt()
        
        Log.d(TAG, "缩放比例: $scaleFactor")
        Log.d(TAG, "缩放后图片尺寸: $scaledWidth x $scaledHeight")
        
        val scaledBitmap = Bitmap.createScaledBitmap(toTransform, scaledWidth, scaledHeight, true)
        
        // RGB_565 has no alpha channel, so transparent parts of the source lose their transparency
        // in the result.
        val result = pool.get(outWidth, outHeight, Bitmap.Config.RGB_565)
        Log.d(TAG, "创建结果Bitmap: ${result.width} x ${result.height}, config=${result.config}")
        
        val canvas = Canvas(result)
        
        val shader = BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        val paint = Paint().apply {
            isAntiAlias = true
            this.shader = shader
        }
        
        // The shader tiles from the canvas origin, so this one rect fills the whole output.
        canvas.drawRect(0f, 0f, outWidth.toFloat(), outHeight.toFloat(), paint)
        
        val tilesX = (outWidth / scaledWidth) + 1
        val tilesY = (outHeight / scaledHeight) + 1
        Log.d(TAG, "平铺网格: ${tilesX}列 x ${tilesY}行")
        
        // createScaledBitmap can return the input itself when the size is unchanged, and that
        // input must not be recycled here.
        if (scaledBitmap != toTransform) {
            scaledBitmap.recycle()
        }
        
        Log.d(TAG, "平铺绘制完成")
        Log.d(TAG, "===================================")
        
        return result
    }

    /**
     * Keep this string identical to the one in hashCode so the cache key and equality stay
     * consistent.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("tile_transformation_v5_final".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?) = other is TileTransformation
    override fun hashCode() = "tile_transformation_v5_final".hashCode()
}

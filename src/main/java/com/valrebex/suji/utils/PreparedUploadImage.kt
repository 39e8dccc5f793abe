package com.valrebex.suji.utils

import java.io.File

/**
 * 上传前经过压缩或格式转换的本地图片。
 *
 * @property [file] 待上传的临时文件。
 * @property [width] 输出图片的宽度，单位为像素。
 * @property [height] 输出图片的高度，单位为像素。
 * @property [mimeType] 上传时使用的图片 MIME 类型。
 */
data class PreparedUploadImage(
    val file: File,
    val width: Int,
    val height: Int,
    val mimeType: String = "image/webp"
)

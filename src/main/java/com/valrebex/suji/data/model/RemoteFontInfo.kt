/*
 * Converts one backend font list entry into the local FontInfo model. A file name is derived from
 * fontUrl and reused as the FontInfo id, its fileName and the fallback font name, while the caller
 * supplies the download state.
 */
package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

import java.net.URL

/**
 * 远程字体信息模型
 * 用于解析后端返回的字体列表JSON数据
 *
 * JSON示例：
 * {
 *     "fontName": "html版",
 *     "fontUrl": "https://example.com/font.ttf",
 *     "imageUrl": "https://example.com/image.png",
 *     "darkImageUrl": "https://example.com/dark-image.png",
 *     "needSubscribe": false
 * }
 */
data class RemoteFontInfo(
    @SerializedName("fontName")
    val fontName: String? = null,

    @SerializedName("fontUrl")
    val fontUrl: String? = null,

    @SerializedName("imageUrl")
    val imageUrl: String? = null,

    @SerializedName("darkImageUrl")
    val darkImageUrl: String? = null,

    @SerializedName("needSubscribe")
    val needSubscribe: Boolean = false
) {
    /**
     * 从URL中提取文件名
     * @return 文件名（如 "font.ttf"），无URL时返回空字符串
     */
    private fun extractFileName(): String {
        if (fontUrl.isNullOrEmpty()) return ""
        // A URL that cannot be parsed throws, and the name falls back to the font name plus .ttf,
        // or font.ttf when there is no name.
        return try {
            // Only the URL path is used, so a query is dropped: .../a.ttf?v=2 gives a.ttf. A path
            // ending in a slash gives an empty name and takes the same fallback.
            URL(fontUrl).path.substringAfterLast("/").ifEmpty {
                "${fontName ?: "font"}.ttf"
            }
        } catch (e: Exception) {
            "${fontName ?: "font"}.ttf"
        }
    }

    /**
     * 转换为本地 FontInfo 模型
     * @param isDownloaded 是否已下载
     * @param localPath 本地文件路径（如果已下载）
     * @return FontInfo 对象
     */
    fun toFontInfo(isDownloaded: Boolean = false, localPath: String? = null): FontInfo {
        val fileName = extractFileName()
        // displayName stays empty without a fontName, while fontName falls back to the file name.
        return FontInfo(
            id = fileName,
            fontName = fontName ?: fileName,
            displayName = fontName ?: "",
            fileName = fileName,
            downloadUrl = fontUrl,
            fileSize = 0L,  // 默认0
            isBuiltIn = false,
            isDownloaded = isDownloaded,
            localPath = localPath,
            imageUrl = imageUrl,
            darkImageUrl = darkImageUrl,
            needSubscribe = needSubscribe
        )
    }
}

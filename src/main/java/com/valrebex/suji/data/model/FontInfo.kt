package com.valrebex.suji.data.model

/**
 * 字体信息数据类（用于服务端下载）
 */
data class FontInfo(
    val id: String,               // 唯一标识
    val fontName: String,         // 内部标识
    val displayName: String,      // 显示名称
    val fileName: String,         // 字体文件名
    val downloadUrl: String? = null,  // 服务端下载地址
    val fileSize: Long = 0,       // 文件大小(字节)
    val isBuiltIn: Boolean = true,    // 是否内置字体
    val isDownloaded: Boolean = false, // 是否已下载
    val localPath: String? = null,    // 本地路径
    val imageUrl: String? = null,     // 预览图 URL（亮色主题）
    val darkImageUrl: String? = null, // 预览图 URL（暗色主题）
    val needSubscribe: Boolean = false // 是否需要订阅才能访问
)

package com.valrebex.suji.data.model

/**
 * 字体选项数据类
 */
data class FontStyleItem(
    val id: String,               // 唯一标识
    val displayName: String,      // 显示名称
    val fileName: String,         // 字体文件名
    val isBuiltIn: Boolean = true,    // 是否内置字体
    val isDownloaded: Boolean = false, // 是否已下载
    val needsDownload: Boolean = false // 是否需要下载
)

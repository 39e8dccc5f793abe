package com.valrebex.suji.data.model

/**
 * 统计信息
 */
data class SettingStats(
    val articleCount: Int,
    val duration: String,
    val wordCount: Int,
    val onClick: (() -> Unit)? = null
) : SettingItem()

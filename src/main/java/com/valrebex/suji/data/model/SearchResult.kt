package com.valrebex.suji.data.model

/**
 * 搜索结果
 */
data class SearchResult(
    val id: String,
    val date: String,
    val content: String,
    val year: Int,
    val month: Int,
    val day: Int
)

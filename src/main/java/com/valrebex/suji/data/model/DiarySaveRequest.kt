package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 日记保存请求DTO
 */
data class DiarySaveRequest(
    @SerializedName("diaryDate")
    val diaryDate: String,
    
    @SerializedName("content")
    val content: String,
    
    @SerializedName("wordCount")
    val wordCount: String,
    
    @SerializedName("imageCount")
    val imageCount: String,
    
    @SerializedName("createdAt")
    val createdAtIso: String, // 创建日期
    
    @SerializedName("modifiedAt")
    val updatedAtIso: String, // 修改日期

    @SerializedName("isDeleted")
    val isDeleted: Boolean = false // 是否删除
)

package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 日记查询请求DTO
 */
data class DiaryQueryRequest(
    @SerializedName("diaryStartDate")
    val diaryStartDate: String,
    
    @SerializedName("diaryEndDate")
    val diaryEndDate: String
)

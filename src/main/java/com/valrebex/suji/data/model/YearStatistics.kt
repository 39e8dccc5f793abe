package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

// ==================== 数据类：年份统计信息 ====================
data class YearStatistics(
    @SerializedName("diaryYear") val diaryYear: String,
    @SerializedName("diaryCount") val diaryCount: Int = 0,
    @SerializedName("dailyWordCount") val dailyWordCount: Int = 0,
    @SerializedName("dailyImageCount") val dailyImageCount: Int = 0
)

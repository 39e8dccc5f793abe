package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 使用统计数据
 */
data class UseStatistics(
    @SerializedName("totalUseTimeSeconds")
    val totalUseTimeSeconds: Long = 0L,     // 累计使用时长（秒）
    
    @SerializedName("totalDiaryCount")
    val totalDiaryCount: Int = 0,           // 累计日记篇数
    
    @SerializedName("totalDiaryWordCount")
    val totalDiaryWordCount: Int = 0,       // 累计日记字数
    
    @SerializedName("totalDailyImageCount")
    val totalDailyImageCount: Int = 0,      // 累计每日图片数量
    
    @SerializedName("yearStatistics")
    val yearStatistics: List<YearStatistics> = emptyList() // 按年度统计
)

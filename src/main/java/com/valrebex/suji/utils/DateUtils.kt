/*
 * Turns millisecond timestamps into display strings. Every pattern goes through formatTimestamp,
 * which builds a new SimpleDateFormat in the default locale on each call and returns an empty
 * string if formatting throws. getRelativeTimeDescription measures a timestamp's age against the
 * current clock and picks a minute, hour or day phrase. After seven days it shows the date-only
 * form instead.
 */
package com.valrebex.suji.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期处理工具类
 * 提供时间戳与日期格式之间的转换功能
 */
object DateUtils {
    
    /**
     * 默认日期格式
     */
    private const val DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss"
    
    /**
     * 仅日期格式
     */
    private const val DATE_FORMAT_DATE_ONLY = "yyyy-MM-dd"
    
    /**
     * 仅时间格式
     */
    private const val DATE_FORMAT_TIME_ONLY = "HH:mm:ss"
    
    /**
     * 中文日期格式
     */
    private const val DATE_FORMAT_CHINESE = "yyyy年MM月dd日 HH:mm"
    
    /**
     * 将时间戳转换为指定格式的日期字符串
     * @param timestamp 时间戳（毫秒）
     * @param pattern 日期格式，默认为 "yyyy-MM-dd HH:mm:ss"
     * @return 格式化后的日期字符串
     */
    fun formatTimestamp(timestamp: Long, pattern: String = DATE_FORMAT_DEFAULT): String {
        // A pattern that SimpleDateFormat rejects throws inside this block, so callers get ""
        // instead of an exception.
        return try {
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            sdf.format(Date(timestamp))
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * 将时间戳转换为中文日期格式
     * @param timestamp 时间戳（毫秒）
     * @return 中文日期字符串（如：2024年01月15日 14:30）
     */
    fun formatToChineseDate(timestamp: Long): String {
        return formatTimestamp(timestamp, DATE_FORMAT_CHINESE)
    }
    
    /**
     * 将时间戳转换为日期格式（仅日期）
     * @param timestamp 时间戳（毫秒）
     * @return 日期字符串（如：2024-01-15）
     */
    fun formatToDateOnly(timestamp: Long): String {
        return formatTimestamp(timestamp, DATE_FORMAT_DATE_ONLY)
    }
    
    /**
     * 将时间戳转换为时间格式（仅时间）
     * @param timestamp 时间戳（毫秒）
     * @return 时间字符串（如：14:30:45）
     */
    fun formatToTimeOnly(timestamp: Long): String {
        return formatTimestamp(timestamp, DATE_FORMAT_TIME_ONLY)
    }
    
    /**
     * 获取当前时间戳
     * @return 当前系统时间戳（毫秒）
     */
    fun getCurrentTimestamp(): Long {
        return System.currentTimeMillis()
    }
    
    /**
     * 获取相对时间描述
     * @param timestamp 时间戳（毫秒）
     * @return 相对时间描述（如：刚刚、5分钟前、1小时前、3天前，超过一周则为日期）
     */
    fun getRelativeTimeDescription(timestamp: Long): String {
        val currentTime = System.currentTimeMillis()
        // Integer division truncates each unit, so a diff of 150,000 ms gives "2分钟前". A timestamp
        // in the future makes diff negative, which falls into the first branch.
        val diff = currentTime - timestamp
        
        return when {
            diff < 60 * 1000 -> "刚刚"
            diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}分钟前"
            diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
            // The week bound is 604,800,000 ms. At or beyond it the date itself is shown rather
            // than a count.
            diff < 7 * 24 * 60 * 60 * 1000 -> "${diff / (24 * 60 * 60 * 1000)}天前"
            else -> formatToDateOnly(timestamp)
        }
    }
}

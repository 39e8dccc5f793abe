package com.valrebex.suji.data.local.database

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room 类型转换器
 * 用于在数据库存储和读取时转换复杂类型
 */
class Converters {
    
    /**
     * 将 Long 时间戳转换为 Date
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        // A null column stays null. Otherwise the value is read as epoch milliseconds.
        return value?.let { Date(it) }
    }
    
    /**
     * 将 Date 转换为 Long 时间戳
     */
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        // The inverse of fromTimestamp: epoch milliseconds, with null kept as null.
        return date?.time
    }
}

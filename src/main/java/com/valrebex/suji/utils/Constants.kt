/*
 * Holds compile-time constants for network timeouts in seconds, the database name and the
 * SharedPreferences file name.
 */
package com.valrebex.suji.utils

/**
 * 应用常量配置
 */
object Constants {
    
    // ==================== 网络配置 ====================
    
    /**
     * API基础地址
     */
    const val BASE_URL = "https://api.journal-service.example/"
    
    /**
     * 网络请求超时时间（秒）
     */
    const val CONNECT_TIMEOUT = 30L
    /**
     * The read and write timeouts use the same 30-second Long value as the connect timeout.
     */
    const val READ_TIMEOUT = 30L
    const val WRITE_TIMEOUT = 30L
    
    // ==================== 数据库配置 ====================
    
    /**
     * 数据库名称
     */
    const val DATABASE_NAME = "suji_database"
    
    /**
     * SharedPreferences 名称
     */
    const val PREF_NAME = "suji_prefs"
}

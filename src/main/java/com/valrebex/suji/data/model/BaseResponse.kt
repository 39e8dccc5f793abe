/*
 * Generic envelope for server replies, filled by Gson, where ret carries the status and data the
 * typed payload. A reply counts as successful only when ret is exactly "1", so a null or any other
 * value means failure.
 */
package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 通用响应基类
 */
data class BaseResponse<T>(
    @SerializedName("ret")
    val ret: String? = null,
    
    @SerializedName("errCode")
    val errCode: String? = null,
    
    @SerializedName("errMsg")
    val errMsg: String? = null,
    
    @SerializedName("data")
    val data: T? = null,
    
    @SerializedName("serverTime")
    val serverTime: Long? = null
) {
    /**
     * 判断是否成功
     */
    fun isSuccess(): Boolean = ret == "1"

    /**
     * JvmName gives this getter its own JVM name, which would otherwise clash with the isSuccess()
     * method.
     */
    @get:JvmName("isSuccessProperty")
    val isSuccess: Boolean get() = isSuccess()
    
    /**
     * 获取错误信息
     */
    fun getErrorMessage(): String? = errMsg ?: errCode

    /**
     * Renamed for the same clash with getErrorMessage(); the value is errMsg, falling back to
     * errCode, and is null when both are missing.
     */
    @get:JvmName("errorMessageProperty")
    val errorMessage: String? get() = getErrorMessage()
}

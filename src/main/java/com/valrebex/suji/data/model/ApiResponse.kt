package com.valrebex.suji.data.model

/**
 * 通用接口响应（code == 200 表示成功）
 */
data class ApiResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)

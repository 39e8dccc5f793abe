package com.valrebex.suji.utils

/**
 * QQ 登录结果封装
 *
 * @param openId 用户在当前应用的唯一标识
 * @param accessToken Access Token，用于后续 API 调用
 * @param expiresIn Token 有效期
 * @param rawResponse 原始响应 JSON 字符串
 */
data class QQLoginResult(
    val openId: String,
    val accessToken: String,
    val expiresIn: Long,
    val rawResponse: String
)

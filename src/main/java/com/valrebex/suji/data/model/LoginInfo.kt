package com.valrebex.suji.data.model

/**
 * 登录信息
 */
data class LoginInfo(
    val token: String,
    val userId: String? = null,
    val userName: String? = null
)

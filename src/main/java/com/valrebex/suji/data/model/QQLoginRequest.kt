package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * QQ 登录请求数据类
 *
 * Request Body:
 * {
 *     "identityToken": "..."
 * }
 */
data class QQLoginRequest(
    @SerializedName("identityToken")
    val identityToken: String
)

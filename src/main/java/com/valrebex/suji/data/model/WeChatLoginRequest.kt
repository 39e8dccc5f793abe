package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * WeChat Login Request
 */
data class WeChatLoginRequest(
    @SerializedName("identityToken")
    val identityToken: String
)

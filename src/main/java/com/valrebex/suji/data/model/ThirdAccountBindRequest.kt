package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 第三方账号绑定请求
 */
data class ThirdAccountBindRequest(
    @SerializedName("authorizationCode") val authorizationCode: String,
    @SerializedName("accountType") val accountType: String,
    @SerializedName("nickName") val nickName: String? = null,
    @SerializedName("headImgUrl") val headImgUrl: String? = null
)

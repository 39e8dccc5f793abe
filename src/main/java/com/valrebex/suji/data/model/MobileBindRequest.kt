package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 手机号绑定请求
 */
data class MobileBindRequest(
    @SerializedName("userMobile")
    val mobile: String,
    @SerializedName("captcha")
    val captcha: String
)

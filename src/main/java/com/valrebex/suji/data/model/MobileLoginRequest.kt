package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 手机号验证码登录请求
 */
data class MobileLoginRequest(
    @SerializedName("userMobile")
    val mobile: String,
    @SerializedName("captcha")
    val captcha: String
)

package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 手机号绑定验证码请求
 */
data class MobileBindCaptchaRequest(
    @SerializedName("userMobile")
    val mobile: String
)

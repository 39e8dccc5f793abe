package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 第三方账号解绑请求
 */
data class ThirdAccountUnbindRequest(
    @SerializedName("accountType") val accountType: String
)

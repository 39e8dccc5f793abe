/*
 * Lists the supported account kinds; Gson reads and writes each under its own constant name.
 */
package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 账号类型枚举
 */
enum class AccountType {
    @SerializedName("WEIXIN_ID")
    WEIXIN_ID,
    
    @SerializedName("QQ_ID")
    QQ_ID,
    
    @SerializedName("HUAWEI_ID")
    HUAWEI_ID
}

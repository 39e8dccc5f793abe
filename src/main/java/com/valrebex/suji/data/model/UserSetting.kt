package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户配置信息
 */
data class UserSetting(
    @SerializedName("umengToken")
    val umengToken: String? = null,

    @SerializedName("diaryRemindTime")
    val diaryRemindTime: String? = null,

    @SerializedName("cloudSync")
    val cloudSync: String? = null,

    @SerializedName("appPassword")
    val appPassword: String? = null
)

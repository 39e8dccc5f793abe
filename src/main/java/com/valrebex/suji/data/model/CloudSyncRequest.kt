package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 云同步接口请求数据类
 */
data class CloudSyncRequest(
    @SerializedName("cloudSync")
    val cloudSync: String
)

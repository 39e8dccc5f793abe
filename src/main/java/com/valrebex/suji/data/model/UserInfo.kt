package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 */
data class UserInfo(
    @SerializedName("id")
    val id: Long,

    @SerializedName("userId")
    val userId: String,

    @SerializedName("userName")
    val userName: String? = null,

    @SerializedName("userAvatar")
    val userAvatar: String? = null,

    @SerializedName("userEmail")
    val userEmail: String? = null,

    @SerializedName("userMobile")
    val userMobile: String? = null,

    @SerializedName("subscribeStatus")
    val subscribeStatus: String? = null,

    @SerializedName("subscribeType")
    val subscribeType: String? = null,

    @SerializedName("subscribeProductType")
    val subscribeProductType: String? = null,

    @SerializedName("subscribeProductId")
    val subscribeProductId: String? = null,

    @SerializedName("subscribeProductName")
    val subscribeProductName: String? = null,

    @SerializedName("subscribeExpireTime")
    val subscribeExpireTime: String? = null,

    @SerializedName("subscribeEffectiveTime")
    val subscribeEffectiveTime: String? = null,

    @SerializedName("openAppPassword")
    val openAppPassword: Boolean = false,

    @SerializedName("subscribeOrderNo")
    val subscribeOrderNo: String? = null,

    @SerializedName("cloudSync")
    val cloudSync: String = "false",

    @SerializedName("setting")
    val setting: UserSetting? = null,

    @SerializedName("bindWeixin")
    val bindWeixin: Boolean = false,

    @SerializedName("wxName")
    val wxName: String? = null,

    @SerializedName("bindQq")
    val bindQq: Boolean = false,

    @SerializedName("qqName")
    val qqName: String? = null,

    @SerializedName("bindHuawei")
    val bindHuawei: Boolean = false,

    @SerializedName("hwName")
    val hwName: String? = null
) {
    /**
     * 是否已订阅
     */
    val isSubscribed: Boolean
        get() = subscribeStatus != null && subscribeStatus != "UNSUBSCRIBED"

    /**
     * 是否开启云同步（从setting或直接字段获取）
     */
    val isCloudSyncEnabled: Boolean
        get() = (setting?.cloudSync ?: cloudSync) == "true"

    /**
     * 获取日记提醒时间（从setting获取）
     */
    val diaryRemindTime: String?
        get() = setting?.diaryRemindTime
}

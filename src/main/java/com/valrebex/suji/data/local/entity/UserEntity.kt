package com.valrebex.suji.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per userId; changing tableName changes the Room schema.
 */
@Entity(tableName = "subscribe_status")
data class UserEntity(
    @PrimaryKey val userId: String,
    val userName: String? = null,
    val userAvatar: String? = null,
    val userEmail: String? = null,
    val userMobile: String? = null,
    val subscribeStatus: String? = null,
    val subscribeType: String? = null,
    val subscribeProductType: String? = null,
    val subscribeProductId: String? = null,
    val subscribeProductName: String? = null,
    val subscribeExpireTime: String? = null,
    val subscribeEffectiveTime: String? = null,
    val openAppPassword: Boolean = false,
    val subscribeOrderNo: String? = null,
    val cloudSync: String = "false",
    val diaryRemindTime: String? = null,
    val bindWeixin: Boolean = false,
    val wxName: String? = null,
    val bindQq: Boolean = false,
    val qqName: String? = null,
    val bindHuawei: Boolean = false,
    val hwName: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * Null means not subscribed, but any other value except exactly "UNSUBSCRIBED" counts as
     * subscribed, including unknown or differently cased statuses.
     */
    fun isSubscribed(): Boolean = subscribeStatus != null && subscribeStatus != "UNSUBSCRIBED"
    /**
     * The flag is stored as text, so only the exact lowercase "true" enables sync.
     */
    fun isCloudSyncEnabled(): Boolean = cloudSync == "true"
}

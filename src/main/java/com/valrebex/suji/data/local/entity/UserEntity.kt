/*
 * Stores one row per user in the Room table "user", keyed by user_id, with profile, subscription,
 * third-party account binding and app settings columns. Most values are nullable strings, and the
 * two helper methods turn string-encoded subscription and cloud-sync values into booleans.
 */
package com.valrebex.suji.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only userId is required. updatedAt comes from the clock when the object is constructed, not when
 * it is saved, and copy() keeps the old value unless it is passed in.
 */
@Entity(tableName = "user")
data class UserEntity(
    @PrimaryKey @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "user_name") val userName: String? = null,
    @ColumnInfo(name = "user_avatar") val userAvatar: String? = null,
    @ColumnInfo(name = "user_email") val userEmail: String? = null,
    @ColumnInfo(name = "user_mobile") val userMobile: String? = null,
    @ColumnInfo(name = "subscribe_status") val subscribeStatus: String? = null,
    @ColumnInfo(name = "subscribe_type") val subscribeType: String? = null,
    @ColumnInfo(name = "subscribe_product_type") val subscribeProductType: String? = null,
    @ColumnInfo(name = "subscribe_product_id") val subscribeProductId: String? = null,
    @ColumnInfo(name = "subscribe_product_name") val subscribeProductName: String? = null,
    @ColumnInfo(name = "subscribe_expire_time") val subscribeExpireTime: String? = null,
    @ColumnInfo(name = "subscribe_effective_time") val subscribeEffectiveTime: String? = null,
    @ColumnInfo(name = "open_app_password") val openAppPassword: Boolean = false,
    @ColumnInfo(name = "subscribe_order_no") val subscribeOrderNo: String? = null,
    @ColumnInfo(name = "cloud_sync") val cloudSync: String = "false",
    @ColumnInfo(name = "diary_remind_time") val diaryRemindTime: String? = null,
    @ColumnInfo(name = "bind_weixin") val bindWeixin: Boolean = false,
    @ColumnInfo(name = "wx_name") val wxName: String? = null,
    @ColumnInfo(name = "bind_qq") val bindQq: Boolean = false,
    @ColumnInfo(name = "qq_name") val qqName: String? = null,
    @ColumnInfo(name = "bind_huawei") val bindHuawei: Boolean = false,
    @ColumnInfo(name = "hw_name") val hwName: String? = null,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis()
) {
    // A null status means not subscribed. Any other value except exactly "UNSUBSCRIBED" counts as
    // subscribed, so "unsubscribed" returns true.
    fun isSubscribed(): Boolean = subscribeStatus != null && subscribeStatus != "UNSUBSCRIBED"
    // Only the exact string "true" enables sync, so "TRUE" or "1" gives false.
    fun isCloudSyncEnabled(): Boolean = cloudSync == "true"
}

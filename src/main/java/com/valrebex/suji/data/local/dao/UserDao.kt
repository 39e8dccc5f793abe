/*
 * Room DAO for the single-user profile table. Both reads use LIMIT 1 with no ORDER BY, so if the
 * table held more than one row, which row comes back is not defined. insertOrUpdate replaces any
 * row with the same primary key, which is user_id after the 6-to-7 migration. updateCloudSync and
 * updateSubscriptionInfo have no WHERE clause, so they write to every row in the table.
 */
package com.valrebex.suji.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrebex.suji.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

/**
 * 用户数据访问对象
 */
@Dao
interface UserDao {

    /**
     * 获取当前用户信息
     */
    @Query("SELECT * FROM user LIMIT 1")
    suspend fun getCurrentUser(): UserEntity?

    /**
     * 获取当前用户信息（响应式）
     */
    @Query("SELECT * FROM user LIMIT 1")
    fun getCurrentUserFlow(): Flow<UserEntity?>

    /**
     * 插入或更新用户信息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(user: UserEntity): Long

    /**
     * 更新用户信息
     */
    @Update
    suspend fun update(user: UserEntity)

    /**
     * 更新云同步开关状态
     */
    @Query("UPDATE user SET cloud_sync = :cloudSync, updated_at = :updatedAt")
    suspend fun updateCloudSync(cloudSync: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * 更新会员订阅信息
     */
    @Query(
        """
        UPDATE user
        SET subscribe_status = :subscribeStatus,
            subscribe_type = :subscribeType,
            subscribe_product_type = :subscribeProductType,
            subscribe_product_id = :subscribeProductId,
            subscribe_product_name = :subscribeProductName,
            subscribe_expire_time = :subscribeExpireTime,
            subscribe_effective_time = :subscribeEffectiveTime,
            subscribe_order_no = :subscribeOrderNo,
            updated_at = :updatedAt
        """
    )
    /**
     * Every row in user gets all eight subscription columns at once, so callers must pass every
     * field; a null argument stores NULL in that column. updatedAt defaults to the current time in
     * milliseconds.
     */
    suspend fun updateSubscriptionInfo(
        subscribeStatus: String?,
        subscribeType: String?,
        subscribeProductType: String?,
        subscribeProductId: String?,
        subscribeProductName: String?,
        subscribeExpireTime: String?,
        subscribeEffectiveTime: String?,
        subscribeOrderNo: String?,
        updatedAt: Long = System.currentTimeMillis()
    )

    /**
     * 清空用户信息
     */
    @Query("DELETE FROM user")
    suspend fun deleteAll()
}

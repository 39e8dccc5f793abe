package com.valrebex.suji.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrebex.suji.data.local.entity.ExampleEntity
import kotlinx.coroutines.flow.Flow

/**
 * 示例数据 DAO
 * 提供数据库操作方法
 */
@Dao
interface ExampleDao {
    
    /**
     * 获取所有数据（响应式 Flow）
     */
    @Query("SELECT * FROM example_data ORDER BY created_at DESC")
    fun getAll(): Flow<List<ExampleEntity>>
    
    /**
     * 根据 ID 获取数据
     */
    @Query("SELECT * FROM example_data WHERE id = :id")
    suspend fun getById(id: Long): ExampleEntity?
    
    /**
     * 获取收藏的数据
     */
    @Query("SELECT * FROM example_data WHERE is_favorite = 1 ORDER BY created_at DESC")
    fun getFavorites(): Flow<List<ExampleEntity>>
    
    /**
     * 插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ExampleEntity): Long
    
    /**
     * 批量插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<ExampleEntity>)
    
    /**
     * 更新数据
     */
    @Update
    suspend fun update(entity: ExampleEntity)
    
    /**
     * 删除数据
     */
    @Delete
    suspend fun delete(entity: ExampleEntity)
    
    /**
     * 根据 ID 删除数据
     */
    @Query("DELETE FROM example_data WHERE id = :id")
    suspend fun deleteById(id: Long)
    
    /**
     * 删除所有数据
     */
    @Query("DELETE FROM example_data")
    suspend fun deleteAll()
    
    /**
     * 获取数据总数
     */
    @Query("SELECT COUNT(*) FROM example_data")
    suspend fun getCount(): Int
}

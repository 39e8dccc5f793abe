/*
 * Passes each call straight to the ExampleDao method of the same name and returns its result
 * unchanged, with no caching, validation or thread switching of its own. getAll gives a Room Flow
 * that emits again whenever example_data changes, while each suspend method runs once per call.
 */
package com.valrebex.suji.data.local

import com.valrebex.suji.data.local.dao.ExampleDao
import com.valrebex.suji.data.local.entity.ExampleEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room 数据库本地数据源
 * 使用 DAO 直接进行数据库操作
 */
class LocalDataSource(private val exampleDao: ExampleDao) {
    
    /**
     * 获取所有数据（响应式）
     */
    fun getAll(): Flow<List<ExampleEntity>> {
        return exampleDao.getAll()
    }
    
    /**
     * 根据 ID 获取数据
     */
    suspend fun getById(id: Long): ExampleEntity? {
        return exampleDao.getById(id)
    }
    
    /**
     * 插入数据
     */
    suspend fun insert(entity: ExampleEntity): Long {
        // The Long is the row id Room reports for the insert; under the DAO's REPLACE strategy, an
        // entity whose key already exists replaces the stored row.
        return exampleDao.insert(entity)
    }
    
    /**
     * 批量插入数据
     */
    suspend fun insertAll(entities: List<ExampleEntity>) {
        exampleDao.insertAll(entities)
    }
    
    /**
     * 更新数据
     */
    suspend fun update(entity: ExampleEntity) {
        exampleDao.update(entity)
    }
    
    /**
     * 删除数据
     */
    suspend fun delete(entity: ExampleEntity) {
        exampleDao.delete(entity)
    }
    
    /**
     * 根据 ID 删除
     */
    suspend fun deleteById(id: Long) {
        exampleDao.deleteById(id)
    }
    
    /**
     * 删除全部
     */
    suspend fun deleteAll() {
        exampleDao.deleteAll()
    }
}

/*
 * Gives callers one place to read and change example entities, passing each read and write
 * straight to the local data source. getAll hands back the local source's Flow unchanged, so how
 * and when lists are emitted is decided there, while the other calls are suspend functions that
 * must run inside a coroutine.
 */
package com.valrebex.suji.data.repository

import com.valrebex.suji.data.local.LocalDataSource
import com.valrebex.suji.data.local.entity.ExampleEntity
import com.valrebex.suji.data.remote.RemoteDataSource
import com.valrebex.suji.utils.NetworkResult
import kotlinx.coroutines.flow.Flow

class ExampleRepository(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource
) {
    //获取所有数据
    fun getAll(): Flow<List<ExampleEntity>> {
        return localDataSource.getAll()
    }

    suspend fun getById(id: Long): ExampleEntity? {
        return localDataSource.getById(id)
    }

    suspend fun refreshData(): NetworkResult<Unit> {
        return try {
            NetworkResult.Success(Unit)
        } catch (e: Exception) {
            NetworkResult.Error("刷新失败: ${e.message}")
        }
    }

    /**
     * 增改
     */
    suspend fun insert(entity: ExampleEntity): Long {
        return localDataSource.insert(entity)
    }

    suspend fun update(entity: ExampleEntity) {
        localDataSource.update(entity)
    }

    suspend fun delete(entity: ExampleEntity) {
        localDataSource.delete(entity)
    }

    /**
     * Deletes by key alone, so callers need not load the entity first as delete requires.
     */
    suspend fun deleteById(id: Long) {
        localDataSource.deleteById(id)
    }
}

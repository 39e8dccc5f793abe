/*
 * Turns on cloud sync for the current user and starts a sync. On the IO dispatcher, it checks the
 * login state, reads the stored user, and requires a subscribed status before calling the backend
 * setting API. The local user record is updated and the coordinator is asked to sync only after
 * the server accepts the change. Every failure comes back as Result.failure with a message rather
 * than as an exception.
 */
package com.valrebex.suji.utils

import android.content.Context
import com.valrebex.suji.di.DependencyProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 开通云同步辅助类
 * 统一管理开通云同步的逻辑
 */
object CloudSyncEnableHelper {

    /**
     * 开通云同步并触发同步
     * @param context 上下文
     * @return 成功或失败的结果
     */
    suspend fun enableAndTriggerSync(context: Context): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // 1. 检查是否已登录
                if (!AuthManager.isLoggedIn(context)) {
                    return@withContext Result.failure(Exception("请先登录"))
                }

                // 2. 检查会员状态
                val userDao = DependencyProvider.getUserDao()
                val user = userDao.getCurrentUser()
                if (user == null) {
                    return@withContext Result.failure(Exception("请先登录"))
                }
                // Exact string match; any other status, including a different casing, is refused.
                if (user.subscribeStatus != "SUBSCRIBED") {
                    return@withContext Result.failure(Exception("请先开通会员"))
                }

                // 3. 调用后端 API 更新设置
                val apiService = DependencyProvider.getApiService()
                val settings = mapOf("cloudSync" to "true")
                val response = apiService.updateSetting(settings)

                // Fails on a non-2xx response or on a body whose isSuccess is not true, a null
                // body included; the message is the body's errorMessage, then response.message().
                if (!response.isSuccessful || response.body()?.isSuccess != true) {
                    return@withContext Result.failure(
                        Exception(response.body()?.errorMessage ?: response.message() ?: "设置失败")
                    )
                }

                // 4. 更新本地 UserEntity
                userDao.insertOrUpdate(user.copy(cloudSync = "true", updatedAt = System.currentTimeMillis()))

                // 5. 触发 CloudSyncCoordinator 执行云同步
                DependencyProvider.getCloudSyncCoordinator().requestSync("cloud_sync_enabled")

                Result.success(Unit)
            } catch (e: Exception) {
                // Any exception, including one from the DAO or the coordinator, is reported as a
                // generic network error, with the original kept as the cause.
                Result.failure(Exception("网络错误，请稍后重试", e))
            }
        }
    }
}

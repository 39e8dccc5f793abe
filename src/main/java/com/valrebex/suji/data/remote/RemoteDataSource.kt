/*
 * Wraps calls to the API service and turns each ApiResponse envelope into a NetworkResult, so
 * callers get either the data or an error message. Both fetch methods go through safeApiCall.
 */
package com.valrebex.suji.data.remote

import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.model.ApiResponse
import com.valrebex.suji.utils.NetworkResult
import retrofit2.Response

class RemoteDataSource(private val apiService: ApiService) {
    suspend fun <T> safeApiCall(apiCall: suspend () -> Response<ApiResponse<T>>): NetworkResult<T> {
        return try {
            val response = apiCall()
            if (response.isSuccessful) {
                val body = response.body()
                // An HTTP success is not enough: the envelope code must also be 200, and a null
                // data field still counts as an error.
                if (body?.code == 200) {
                    body.data?.let { NetworkResult.Success(it) }
                        ?: NetworkResult.Error("数据为空")
                } else {
                    NetworkResult.Error(body?.message ?: "未知错误", body?.code)
                }
            } else {
                NetworkResult.Error("请求失败: ${response.code()}", response.code())
            }
        } catch (e: Exception) {
            // Any thrown exception becomes an error result with no code.
            NetworkResult.Error("网络异常: ${e.message}")
        }
    }

    suspend fun getDataList(page: Int = 1, size: Int = 20): NetworkResult<List<Any>> {
        return safeApiCall { apiService.getDataList(page, size) }
    }

    suspend fun getDataById(id: Long): NetworkResult<Any> {
        return safeApiCall { apiService.getDataById(id) }
    }
}

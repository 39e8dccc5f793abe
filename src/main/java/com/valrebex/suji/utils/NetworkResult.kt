/*
 * Request state: Success holding data, Error with message and optional code, or Loading.
 */
package com.valrebex.suji.utils

// 网络请求结果密封类
sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()
    data class Error(val message: String, val code: Int? = null) : NetworkResult<Nothing>()
    object Loading : NetworkResult<Nothing>()
}

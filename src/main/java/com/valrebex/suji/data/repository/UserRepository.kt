/*
 * Keeps the signed-in user's profile in step between the remote API (ApiService), a local user
 * table (UserDao) and SharedPreferences. The main path is fetchAndSaveUserInfo. It snapshots the
 * token and user id from AuthManager and calls the API. It re-checks that snapshot after each
 * suspension. On an account-missing reply it hands off to handleMissingAccount. For
 * non-subscribers it forces cloud sync off. Then saveUserInfoToLocal writes the DAO row first and
 * the preference keys second. The remaining methods wrap a single API call, or a single DAO
 * update, into a Result without saving a full profile.
 */
package com.valrebex.suji.data.repository

import android.content.Context
import android.util.Log

import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.local.dao.UserDao
import com.valrebex.suji.data.local.entity.UserEntity
import com.valrebex.suji.data.model.UseStatistics
import com.valrebex.suji.data.model.UserInfo
import com.valrebex.suji.utils.AppLockManager
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.SessionInvalidationManager
import com.valrebex.suji.utils.SharedPreferencesHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.Flow

/**
 * The context is used only to reach AuthManager, SharedPreferencesHelper, AppLockManager and
 * SessionInvalidationManager, which read and write shared app-wide session state.
 */
class UserRepository(
    private val apiService: ApiService,
    private val userDao: UserDao,
    private val context: Context
) {
    
    /**
     * Returns the DAO flow unchanged, so observers see the row written by saveUserInfoToLocal and
     * the cloudSync or subscription updates below.
     */
    fun getUserFlow(): Flow<UserEntity?> = userDao.getCurrentUserFlow()
    
    suspend fun getLocalUser(): UserEntity? = userDao.getCurrentUser()
    
    /**
     * Every exit is a Result. Any exception is turned into a failure by the catch at the end,
     * including the IllegalStateException thrown by saveUserInfoToLocal.
     */
    suspend fun fetchAndSaveUserInfo(): Result<UserInfo> {
        return try {
            val requestToken = AuthManager.getToken(context)
            val requestUserId = AuthManager.getUserId(context)
            // An empty token stops the method before any request is sent.
            if (requestToken.isEmpty()) {
                return Result.failure(Exception("用户未登录"))
            }
            
            val response = apiService.getUserInfo()
            // The network call suspends, so a logout or account switch can happen meanwhile.
            // Comparing both values with the snapshot keeps the old account's reply from being
            // applied to a new session.
            if (requestToken != AuthManager.getToken(context) || requestUserId != AuthManager.getUserId(context)) {
                return Result.failure(Exception("登录状态已变更"))
            }
            val userInfoResponse = if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                
                // 检查是否是"当前账户不存在"的错误
                if (handleMissingAccount(responseBody.ret, responseBody.data != null, requestToken)) {
                    return Result.failure(Exception("当前账户不存在或者已注销"))
                }
                
                if (responseBody.isSuccess() && responseBody.data != null) {
                    var userInfo = responseBody.data!!
                    // When no user id is stored yet, this check is skipped and saveUserInfoToLocal
                    // stores the returned id instead.
                    if (requestUserId != null && requestUserId != userInfo.userId) {
                        return Result.failure(Exception("用户信息与当前账号不匹配"))
                    }
                    // Example: if status is not "SUBSCRIBED" and setting.cloudSync is "true", the
                    // branch below runs. A value of "false", null or anything other than the exact
                    // string "true" leaves it skipped. setting.cloudSync takes precedence over the
                    // top-level cloudSync.
                    val isSubscribed = userInfo.subscribeStatus == "SUBSCRIBED"
                    val cloudSync = userInfo.setting?.cloudSync ?: userInfo.cloudSync
                    val isCloudSyncEnabled = cloudSync == "true"
                    
                    Log.d("UserRepository", "fetchAndSaveUserInfo: isSubscribed=$isSubscribed, cloudSync=$cloudSync")
                    
                    // 如果用户不是会员，但是云端云同步开关是开启的，需要强制关闭并同步到云端
                    if (!isSubscribed && isCloudSyncEnabled) {
                        Log.w("UserRepository", "用户不是会员，但云端云同步开关是开启的，强制关闭并同步到云端")
                        // The outcome is only logged. Either way, userInfo is rewritten below, so
                        // the saved row and preferences record cloud sync as off.
                        val syncResult = setCloudSync(false)
                        if (syncResult.isSuccess) {
                            Log.d("UserRepository", "云端云同步开关已关闭")
                        } else {
                            Log.e("UserRepository", "关闭云端云同步开关失败: ${syncResult.exceptionOrNull()?.message}")
                        }
                        
                        // 更新 userInfo 中的 cloudSync 设置为 false
                        userInfo = if (userInfo.setting != null) {
                            userInfo.copy(
                                setting = userInfo.setting!!.copy(cloudSync = "false")
                            )
                        } else {
                            userInfo.copy(cloudSync = "false")
                        }
                    }

                    // setCloudSync may have suspended again, so the token is compared once more
                    // before anything is saved.
                    if (requestToken != AuthManager.getToken(context)) {
                        return Result.failure(Exception("登录状态已变更"))
                    }
                    
                    // 保存到本地数据库（包含第三方账号绑定状态）
                    saveUserInfoToLocal(userInfo, requestToken)
                    
                    Result.success(userInfo)
                } else {
                    Result.failure(Exception(responseBody.errorMessage ?: "查询用户信息失败"))
                }
            } else {
                // Covers HTTP errors and a successful response with no body; response.message()
                // carries the HTTP status message.
                Result.failure(Exception(response.message() ?: "查询用户信息失败"))
            }
            
            userInfoResponse
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Uses the same request and account-missing handling as fetchAndSaveUserInfo but skips the
     * login and user-id checks and cloud sync enforcement, and saves nothing locally. The token
     * snapshot is used only for the policy check.
     */
    suspend fun fetchUserInfo(): Result<UserInfo> {
        return try {
            val requestToken = AuthManager.getToken(context)
            val response = apiService.getUserInfo()
            if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                
                // 检查是否是"当前账户不存在"的错误
                if (handleMissingAccount(responseBody.ret, responseBody.data != null, requestToken)) {
                    return Result.failure(Exception("当前账户不存在或者已注销"))
                }
                
                if (responseBody.isSuccess() && responseBody.data != null) {
                    Result.success(responseBody.data!!)
                } else {
                    Result.failure(Exception(responseBody.errorMessage ?: "查询用户信息失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "查询用户信息失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns true only when UserInfoResponsePolicy decides the session must end. It is given the
     * reply's ret code, whether data came back, the token the request was made with (null becomes
     * empty) and the token stored now. On true, SessionInvalidationManager.invalidateAccount runs
     * with a block that deletes the local user rows, and callers turn the true into a failed
     * Result.
     */
    private suspend fun handleMissingAccount(
        ret: String?,
        hasData: Boolean,
        requestedToken: String?
    ): Boolean {
        if (!UserInfoResponsePolicy.shouldInvalidateSession(
                ret = ret,
                hasData = hasData,
                requestedToken = requestedToken.orEmpty(),
                currentToken = AuthManager.getToken(context)
            )
        ) {
            return false
        }

        SessionInvalidationManager.invalidateAccount(context) {
            userDao.deleteAll()
        }
        return true
    }
    
    /**
     * Sends "true" or "false" under the "cloudSync" key. The local column is updated only after
     * the server reports success, so on any failure the cached value is left as it was.
     */
    suspend fun setCloudSync(enabled: Boolean): Result<Unit> {
        return try {
            val cloudSyncValue = if (enabled) "true" else "false"
            val updateData = mapOf("cloudSync" to cloudSyncValue)
            val response = apiService.updateSetting(updateData)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess()) {
                    // 更新本地缓存
                    userDao.updateCloudSync(cloudSyncValue)
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "设置云同步失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "设置云同步失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 同步密码到后台
     * @param password 新密码
     * @return 操作结果
     */
    suspend fun syncAppPassword(password: String?): Result<Unit> {
        // A null password is sent as an empty string under "appPassword". Nothing is written
        // locally on success.
        return try {
            // 构建请求参数
            val updateData = mapOf("appPassword" to (password ?: ""))
            val response = apiService.updateSetting(updateData)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess()) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "同步密码失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "同步密码失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Succeeds only when both the success flag and data are present. The statistics are returned
     * without being cached.
     */
    suspend fun getUseStatistics(): Result<UseStatistics> {
        return try {            
            // 调用统计API
            val response = apiService.getUseStatistics()
            
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess() && body.data != null) {
                    Result.success(body.data!!)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "获取统计数据失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "获取统计数据失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 绑定第三方账号
     * @param authorizationCode 授权码
     * @param accountType 账号类型
     * @param nickName 昵称（可选）
     * @param headImgUrl 头像地址（可选）
     * @return 操作结果
     */
    suspend fun bindThirdAccount(
        authorizationCode: String,
        accountType: String,
        nickName: String? = null,
        headImgUrl: String? = null
    ): Result<Unit> {
        android.util.Log.d("UserRepository", "bindThirdAccount: 开始绑定第三方账号")
        android.util.Log.d("UserRepository", "bindThirdAccount: authorizationCode.length=${authorizationCode.length}")
        android.util.Log.d("UserRepository", "bindThirdAccount: accountType=$accountType")
        android.util.Log.d("UserRepository", "bindThirdAccount: nickName=$nickName")
        android.util.Log.d("UserRepository", "bindThirdAccount: headImgUrl=$headImgUrl")
        
        return try {
            // Blank nickname or avatar values become null rather than being sent as blank strings.
            val request = com.valrebex.suji.data.model.ThirdAccountBindRequest(
                authorizationCode = authorizationCode,
                accountType = accountType,
                nickName = nickName?.takeIf { it.isNotBlank() },
                headImgUrl = headImgUrl?.takeIf { it.isNotBlank() }
            )
            
            android.util.Log.d("UserRepository", "bindThirdAccount: 调用 API apiService.bindThirdAccount")
            
            val response = apiService.bindThirdAccount(request)
            
            android.util.Log.d("UserRepository", "bindThirdAccount: API 响应 isSuccessful=${response.isSuccessful}, code=${response.code()}")
            
            // A successful bind does not touch the local row. The stored bind flags change only
            // when fetchAndSaveUserInfo saves a fresh profile.
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                android.util.Log.d("UserRepository", "bindThirdAccount: 响应体 JSON=${com.google.gson.Gson().toJson(body)}")
                android.util.Log.d("UserRepository", "bindThirdAccount: 响应体 isSuccess=${body.isSuccess()}, errorMessage=${body.errorMessage}")
                
                if (body.isSuccess()) {
                    android.util.Log.d("UserRepository", "bindThirdAccount: 绑定成功")
                    Result.success(Unit)
                } else {
                    val errorMsg = body.errorMessage ?: "绑定第三方账号失败"
                    android.util.Log.e("UserRepository", "bindThirdAccount: 绑定失败 errorMessage=$errorMsg")
                    Result.failure(Exception(errorMsg))
                }
            } else {
                val errorMsg = response.message() ?: "绑定第三方账号失败"
                // The error body is read here only to be logged, and the returned failure carries
                // only the HTTP message.
                val errorBody = response.errorBody()?.string()
                android.util.Log.e("UserRepository", "bindThirdAccount: API 请求失败 message=$errorMsg")
                android.util.Log.e("UserRepository", "bindThirdAccount: errorBody=$errorBody")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "bindThirdAccount: 发生异常", e)
            android.util.Log.e("UserRepository", "bindThirdAccount: 异常信息=${e.message}")
            android.util.Log.e("UserRepository", "bindThirdAccount: 异常堆栈", e)
            Result.failure(e)
        }
    }
    
    /**
     * 解绑第三方账号
     * @param accountType 账号类型
     * @return 操作结果
     */
    suspend fun unbindThirdAccount(accountType: String): Result<Unit> {
        android.util.Log.d("UserRepository", "unbindThirdAccount: 开始解绑第三方账号")
        android.util.Log.d("UserRepository", "unbindThirdAccount: accountType=$accountType")
        
        return try {
            // Only the account type is sent. As with binding, the local bind state is left until
            // the next profile save.
            val request = com.valrebex.suji.data.model.ThirdAccountUnbindRequest(
                accountType = accountType
            )
            
            android.util.Log.d("UserRepository", "unbindThirdAccount: 创建请求对象 request=$request")
            android.util.Log.d("UserRepository", "unbindThirdAccount: 调用 API apiService.unbindThirdAccount")
            
            val response = apiService.unbindThirdAccount(request)
            
            android.util.Log.d("UserRepository", "unbindThirdAccount: API 响应 isSuccessful=${response.isSuccessful}, code=${response.code()}")
            
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                android.util.Log.d("UserRepository", "unbindThirdAccount: 响应体 isSuccess=${body.isSuccess()}, errorMessage=${body.errorMessage}")
                
                // A 2xx reply with a body still fails when the body's own success flag is false.
                if (body.isSuccess()) {
                    android.util.Log.d("UserRepository", "unbindThirdAccount: 解绑成功")
                    Result.success(Unit)
                } else {
                    val errorMsg = body.errorMessage ?: "解绑第三方账号失败"
                    android.util.Log.e("UserRepository", "unbindThirdAccount: 解绑失败 errorMessage=$errorMsg")
                    Result.failure(Exception(errorMsg))
                }
            } else {
                val errorMsg = response.message() ?: "解绑第三方账号失败"
                android.util.Log.e("UserRepository", "unbindThirdAccount: API 请求失败 message=$errorMsg, errorBody=${response.errorBody()?.string()}")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            android.util.Log.e("UserRepository", "unbindThirdAccount: 发生异常", e)
            android.util.Log.e("UserRepository", "unbindThirdAccount: 异常信息=${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * The database row is written first. The token is then re-checked before user_id and the
     * SharedPreferences values are written, so if the session changed, the user rows are removed
     * again and nothing else is written. The IllegalStateException reaches the caller's catch and
     * becomes a failed Result.
     */
    private suspend fun saveUserInfoToLocal(userInfo: UserInfo, requestedToken: String?) {
        Log.d("UserRepository", "开始保存用户信息到数据库: subscribeStatus=${userInfo.subscribeStatus}")
        // insertId holds whatever insertOrUpdate returns and is only logged.
        val insertId = try {
            // Both values prefer setting. The remind time has no top-level fallback.
            val cloudSyncValue = userInfo.setting?.cloudSync ?: userInfo.cloudSync
            val diaryRemindTimeValue = userInfo.setting?.diaryRemindTime
            
            Log.d("UserRepository", "创建 UserEntity: cloudSync=$cloudSyncValue, diaryRemindTime=$diaryRemindTimeValue")
            Log.d("UserRepository", "第三方账号绑定状态: weixin=${userInfo.bindWeixin}, qq=${userInfo.bindQq}, huawei=${userInfo.bindHuawei}")
            
            val userEntity = UserEntity(
                userId = userInfo.userId,
                userName = userInfo.userName,
                userAvatar = userInfo.userAvatar,
                userEmail = userInfo.userEmail,
                userMobile = userInfo.userMobile,
                subscribeStatus = userInfo.subscribeStatus,
                subscribeType = userInfo.subscribeType,
                subscribeProductType = userInfo.subscribeProductType,
                subscribeProductId = userInfo.subscribeProductId,
                subscribeProductName = userInfo.subscribeProductName,
                subscribeExpireTime = userInfo.subscribeExpireTime,
                subscribeEffectiveTime = userInfo.subscribeEffectiveTime,
                openAppPassword = userInfo.openAppPassword,
                subscribeOrderNo = userInfo.subscribeOrderNo,
                cloudSync = cloudSyncValue ?: "false",
                diaryRemindTime = diaryRemindTimeValue,
                // 第三方账号绑定状态
                bindWeixin = userInfo.bindWeixin,
                wxName = userInfo.wxName,
                bindQq = userInfo.bindQq,
                qqName = userInfo.qqName,
                bindHuawei = userInfo.bindHuawei,
                hwName = userInfo.hwName,
                updatedAt = System.currentTimeMillis()
            )
            // The row is written before the final token check below, so that check may have to
            // delete it again.
            userDao.insertOrUpdate(userEntity)
        } catch (e: Exception) {
            Log.e("UserRepository", "保存用户信息到数据库失败", e)
            // A database failure is rethrown without touching user_id or the preference keys.
            throw e
        }
        try {
            Log.d("UserRepository", "用户信息已保存到数据库: insertId=$insertId")

            // Deleting every user row here leaves the new session with no row from the old
            // account.
            if (requestedToken != AuthManager.getToken(context)) {
                userDao.deleteAll()
                throw IllegalStateException("登录状态已变更")
            }

            // An existing user id is never overwritten here. fetchAndSaveUserInfo has already
            // rejected a reply whose id differs from it.
            if (AuthManager.getUserId(context) == null) {
                SharedPreferencesHelper.putString(context, "user_id", userInfo.userId)
            }
            // Runs only after the token check passes, so preferences never hold a stale session's
            // values.
            syncUserInfoToSharedPreferences(userInfo)
        } catch (e: Exception) {
            Log.e("UserRepository", "保存用户信息到数据库失败", e)
            throw e
        }
    }
    
    /**
     * 同步用户信息到SharedPreferences
     */
    private fun syncUserInfoToSharedPreferences(userInfo: UserInfo) {
        // 同步会员状态
        val isActive = userInfo.subscribeStatus == "SUBSCRIBED"
        // Only the exact status "SUBSCRIBED" counts as active, matching the check in
        // fetchAndSaveUserInfo.
        SharedPreferencesHelper.putBoolean(context, "subscription_active", isActive)
        
        // 同步是否为终身会员
        val isLifetime = userInfo.subscribeType == "LIFE_TIME" || userInfo.subscribeProductType == "LIFE_TIME"
        SharedPreferencesHelper.putBoolean(context, "is_lifetime_member", isLifetime)
        
        // 同步有效期时间
        val expireTime = userInfo.subscribeExpireTime
        if (!expireTime.isNullOrEmpty()) {
            try {
                // 将时间戳转换为日期字符串（yyyy-MM-dd格式）
                val timestamp = expireTime.toLongOrNull()
                // A positive numeric string is read as epoch milliseconds and formatted as
                // yyyy-MM-dd with the default locale and time zone. "0", negative numbers and
                // non-numeric text are stored exactly as received.
                val expireDate = if (timestamp != null && timestamp > 0) {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    dateFormat.format(Date(timestamp))
                } else {
                    // 如果不是时间戳，直接使用原始字符串
                    expireTime
                }
                SharedPreferencesHelper.putString(context, "subscription_expire_date", expireDate)
            } catch (e: Exception) {
                // 如果转换失败，直接使用原始字符串
                SharedPreferencesHelper.putString(context, "subscription_expire_date", expireTime)
            }
        } else {
            // 如果为空，清除
            SharedPreferencesHelper.putString(context, "subscription_expire_date", "")
        }
        
        // 同步云同步设置（优先从setting中获取）
        val cloudSync = userInfo.setting?.cloudSync ?: userInfo.cloudSync
        // Same precedence as fetchAndSaveUserInfo. Since a non-subscriber's copy was already
        // forced to "false", this stores false for them.
        val isCloudSyncEnabled = cloudSync == "true"
        SharedPreferencesHelper.putBoolean(context, "cloud_sync_enabled", isCloudSyncEnabled)
        
        // 同步日记提醒时间
        val diaryRemindTime = userInfo.setting?.diaryRemindTime
        // A null remind time is stored as an empty string.
        SharedPreferencesHelper.putString(context, "diary_remind_time", diaryRemindTime ?: "")

        // The setting's appPassword, possibly null, is passed to AppLockManager after all the
        // other keys have been written.
        AppLockManager.restorePendingPassword(context, userInfo.setting?.appPassword)
    }
    
    /**
     * Changes only the local column. There is no server call and SharedPreferences are not
     * updated. Use setCloudSync to change the server too.
     */
    suspend fun updateLocalCloudSync(enabled: Boolean) {
        val cloudSyncValue = if (enabled) "true" else "false"
        userDao.updateCloudSync(cloudSyncValue)
    }

    /**
     * Overwrites only the subscription columns. Profile, binding and settings columns stay as
     * saved, and preferences are not refreshed.
     */
    suspend fun updateLocalSubscriptionInfo(userInfo: UserInfo) {
        userDao.updateSubscriptionInfo(
            subscribeStatus = userInfo.subscribeStatus,
            subscribeType = userInfo.subscribeType,
            subscribeProductType = userInfo.subscribeProductType,
            subscribeProductId = userInfo.subscribeProductId,
            subscribeProductName = userInfo.subscribeProductName,
            subscribeExpireTime = userInfo.subscribeExpireTime,
            subscribeEffectiveTime = userInfo.subscribeEffectiveTime,
            subscribeOrderNo = userInfo.subscribeOrderNo
        )
    }

    /**
     * 发送手机号换绑验证码
     * @param mobile 手机号
     * @return 操作结果
     */
    suspend fun sendMobileBindCaptcha(mobile: String): Result<Unit> {
        // Wraps the captcha request. Nothing local changes on success or failure.
        return try {
            val request = com.valrebex.suji.data.model.MobileBindCaptchaRequest(
                mobile = mobile
            )
            val response = apiService.sendMobileBindCaptcha(request)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess()) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "发送验证码失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "发送验证码失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 绑定手机号（换绑手机号）
     * @param mobile 新手机号
     * @param captcha 验证码
     * @return 操作结果
     */
    suspend fun bindMobile(mobile: String, captcha: String): Result<Unit> {
        // A successful bind does not update the stored mobile number. The new number appears
        // locally after the next fetchAndSaveUserInfo.
        return try {
            val request = com.valrebex.suji.data.model.MobileBindRequest(
                mobile = mobile,
                captcha = captcha
            )
            val response = apiService.bindMobile(request)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess()) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "更换手机号失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "更换手机号失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 清除本地用户相关数据，保留日记基础数据。
     */
    suspend fun clearLocalUser() {
        // Removes only the user rows through the DAO. The token, user_id and the preference keys
        // written by syncUserInfoToSharedPreferences are left untouched.
        userDao.deleteAll()
        Log.d("UserRepository", "已清除本地用户数据，保留日记数据")
    }
}

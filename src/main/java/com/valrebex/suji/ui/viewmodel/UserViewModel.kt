/*
 * Exposes user profile and cloud-sync operations from UserRepository to the UI. The stored user
 * streams through localUser, while fetchUserInfo and setCloudSync each publish Loading and then
 * Success or Error into their own LiveData. The remaining calls either pass the stored user to a
 * callback or hand the repository's Result straight back to a suspend caller, leaving both state
 * LiveData untouched.
 */
package com.valrebex.suji.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.valrebex.suji.data.local.entity.UserEntity
import com.valrebex.suji.data.model.UserInfo
import com.valrebex.suji.data.repository.UserRepository
import kotlinx.coroutines.launch

class UserViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    // 本地用户信息
    val localUser = userRepository.getUserFlow().asLiveData()

    // 用户信息获取状态
    private val _userInfoState = MutableLiveData<UserInfoState>()
    val userInfoState: LiveData<UserInfoState> = _userInfoState

    // 云同步设置状态
    private val _cloudSyncState = MutableLiveData<CloudSyncState>()
    val cloudSyncState: LiveData<CloudSyncState> = _cloudSyncState

    /**
     * 获取并刷新用户信息
     */
    fun fetchUserInfo() {
        launchCoroutine {
            _userInfoState.value = UserInfoState.Loading
            // The Result picks the final state; a failure whose exception has no message falls
            // back to a fixed text.
            userRepository.fetchAndSaveUserInfo()
                .onSuccess { userInfo ->
                    _userInfoState.value = UserInfoState.Success(userInfo)
                }
                .onFailure { e ->
                    _userInfoState.value = UserInfoState.Error(e.message ?: "获取用户信息失败")
                }
        }
    }

    /**
     * 开启或关闭云同步
     */
    fun setCloudSync(enabled: Boolean) {
        launchCoroutine {
            _cloudSyncState.value = CloudSyncState.Loading
            userRepository.setCloudSync(enabled)
                .onSuccess {
                    // Reports the requested value, not one read back from the repository.
                    _cloudSyncState.value = CloudSyncState.Success(enabled)
                }
                .onFailure { e ->
                    _cloudSyncState.value = CloudSyncState.Error(e.message ?: "设置云同步失败")
                }
        }
    }

    // 获取本地用户信息
    fun getLocalUserInfo(callback: (UserEntity?) -> Unit) {
        // Runs in viewModelScope, so the callback fires on the main dispatcher once the lookup
        // returns, possibly with null, and never if the ViewModel is cleared first.
        viewModelScope.launch {
            val user = userRepository.getLocalUser()
            callback(user)
        }
    }

    // 清除本地用户数据
    fun clearLocalUser() {
        launchCoroutine {
            userRepository.clearLocalUser()
        }
    }

    /**
     * 发送手机绑定验证码
     */
    suspend fun sendMobileBindCaptcha(mobile: String): Result<Unit> {
        // Failures reach the caller only through the returned Result.
        return userRepository.sendMobileBindCaptcha(mobile)
    }

    /**
     * 绑定手机号
     */
    suspend fun bindMobile(mobile: String, captcha: String): Result<Unit> {
        return userRepository.bindMobile(mobile, captcha)
    }

    /**
     * 直接获取用户信息（suspend）
     */
    suspend fun fetchAndSaveUserInfo(): Result<UserInfo> {
        // Same call as fetchUserInfo, but userInfoState is not updated.
        return userRepository.fetchAndSaveUserInfo()
    }

    sealed class UserInfoState {
        object Loading : UserInfoState()
        data class Success(val userInfo: UserInfo) : UserInfoState()
        data class Error(val message: String) : UserInfoState()
    }

    sealed class CloudSyncState {
        object Loading : CloudSyncState()
        data class Success(val enabled: Boolean) : CloudSyncState()
        data class Error(val message: String) : CloudSyncState()
    }
}

package com.valrebex.suji.utils

import android.content.Context

/**
 * 将本机推送设备标识绑定到当前登录账号。
 */
object PushTokenBinding {
    /**
     * Each of these is written only by complete for a request still current, and removed only by
     * clear.
     */
    private const val USER = "push_binding_user_id"
    private const val DEVICE_TOKEN = "push_binding_device_token"

    /**
     * 上次主动发起的绑定请求，用于区分账号切换和异步响应。
     *
     * @property userId 请求发起时的本地用户 ID。
     * @property deviceToken 请求上报的推送设备标识。
     * @property sessionToken 请求发起时的登录令牌。
     */
    class Request internal constructor(
        internal val userId: String,
        internal val deviceToken: String,
        private val sessionToken: String
    ) {
        /**
         * 判断异步响应是否仍然匹配当前账号和本机推送票据。
         *
         * @param [context] 上下文，用于读取本地状态。
         * @return 当前请求仍然有效时为 `true`。
         */
        fun isCurrent(context: Context): Boolean {
            // All three must still match: a logout, account switch, new session token or refreshed
            // push token between begin and the response makes the request stale.
            return AuthManager.getUserId(context) == userId &&
                    AuthManager.getToken(context) == sessionToken &&
                    SharedPreferencesHelper.getString(context, "umeng_push_token") == deviceToken
        }
    }

    /**
     * 在已登录时开始一次推送设备绑定。
     *
     * @param [context] 上下文，用于读取登录状态。
     * @param [deviceToken] 待绑定的推送设备标识。
     * @return 已登录时返回请求快照，未登录时返回 `null`。
     */
    fun begin(context: Context, deviceToken: String): Request? {
        val userId = AuthManager.getUserId(context) ?: return null
        // An empty session token counts as logged out, so no request snapshot is made without
        // credentials.
        val sessionToken = AuthManager.getToken(context).takeIf { it.isNotEmpty() }
            ?: return null
        return Request(userId, deviceToken, sessionToken)
    }

    /**
     * 判断当前推送设备是否已通过后端绑定确认属于当前账号。
     *
     * @param [context] 上下文，用于读取本地状态。
     * @param [deviceToken] 当前从推送引擎读取到的设备标识。
     * @return 当前推送设备已完成账号确认时为 `true`。
     */
    fun isSynced(context: Context, deviceToken: String): Boolean {
        // The null check keeps a missing user ID from ever counting as synced.
        return AuthManager.isLoggedIn(context) &&
                AuthManager.getUserId(context) != null &&
                SharedPreferencesHelper.getString(context, USER) == AuthManager.getUserId(context) &&
                SharedPreferencesHelper.getString(context, DEVICE_TOKEN) == deviceToken
    }

    /**
     * 记录一次已被后端成功确认的现有推送绑定。
     *
     * @param [context] 上下文，用于写入本地状态。
     * @param [request] 已确认的绑定请求。
     */
    fun complete(context: Context, request: Request) {
        // A stale response writes nothing, so one account's binding is never recorded under
        // another.
        if (!request.isCurrent(context)) return
        SharedPreferencesHelper.putString(context, USER, request.userId)
        SharedPreferencesHelper.putString(context, DEVICE_TOKEN, request.deviceToken)
    }

    /**
     * 清除所有与账号有关的推送绑定状态。
     *
     * 推送设备标识本身不会被删除，因此下次成功登录仍然可以重新提交绑定。
     *
     * @param [context] 上下文，用于写入本地状态。
     */
    fun clear(context: Context) {
        // After this, isSynced returns false until complete runs again for a fresh request.
        SharedPreferencesHelper.remove(context, "umeng_push_token_synced")
        SharedPreferencesHelper.remove(context, USER)
        SharedPreferencesHelper.remove(context, DEVICE_TOKEN)
    }
}

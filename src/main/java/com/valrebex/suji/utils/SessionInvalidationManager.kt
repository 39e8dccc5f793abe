/*
 * Tracks whether the account was found gone on the server and a re-login prompt is owed.
 * invalidateAccount clears the session and account data, then sets the flag in preferences and in
 * pending. Pages claim the prompt through the gate, and resetForNewLogin, also reached through
 * completePrompt, clears the flag and reopens the gate.
 */
package com.valrebex.suji.utils

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 账号失效（服务端已无此账号）的处理：清除本地会话与账号数据，并让可见页面提示重新登录。
 * [pending] 持久化，应用重启后仍会提示；同一次失效只由一个页面认领提示（[SessionInvalidationGate]）。
 */
object SessionInvalidationManager {
    private const val KEY_PENDING = "session_invalidated_pending"

    private var gate = SessionInvalidationGate()
    private var _pending = MutableStateFlow(false)
    /**
     * Reads the current flow on each access; a reference taken before initialize keeps observing
     * the old flow.
     */
    val pending: StateFlow<Boolean> get() = _pending

    /** 每个 Application 一份新状态：先前 Application 的页面不再收到提示。 */
    fun initialize(context: Context) {
        gate = SessionInvalidationGate()
        // The flag is restored from preferences, so a prompt owed before a restart is still shown.
        _pending = MutableStateFlow(SharedPreferencesHelper.getBoolean(context, KEY_PENDING, false))
    }

    /**
     * The flag is written only after both clearing steps finish, so pages are told about it only
     * once the data is gone.
     */
    suspend fun invalidateAccount(context: Context, clearAccountData: suspend () -> Unit) {
        AuthManager.clearInvalidSessionPreferences(context)
        clearAccountData()
        SharedPreferencesHelper.putBoolean(context, KEY_PENDING, true)
        _pending.value = true
    }

    fun tryClaimPrompt(): Boolean = gate.tryClaim()

    fun releasePromptClaim() = gate.reset()

    fun completePrompt(activity: Activity) = resetForNewLogin(activity)

    fun resetForNewLogin(context: Context) {
        SharedPreferencesHelper.remove(context, KEY_PENDING)
        _pending.value = false
        gate.reset()
    }
}

// Plain stand-in for the Umeng push SDK (com.umeng.message; the version the app uses is not served here).
// register() gives this device a token — a random id made once and kept in the app's SharedPreferences, so it
// stays the same across launches — and reports it on the main thread. Nothing is sent anywhere.
package com.umeng.message

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.message.api.UPushRegisterCallback
import java.util.UUID

class PushAgent private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The device token once register() has run (kept across launches), else null. */
    val registrationId: String?
        get() = prefs.getString(KEY_TOKEN, null)

    val isPushCheck: Boolean
        get() = prefs.getBoolean(KEY_PUSH_CHECK, true)

    fun register(callback: UPushRegisterCallback?) {
        val token = registrationId ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(KEY_TOKEN, it).apply()
        }
        Handler(Looper.getMainLooper()).post { callback?.onSuccess(token) }
    }

    fun setPushCheck(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PUSH_CHECK, enabled).apply()
    }

    companion object {
        private const val PREFS = "umeng_push_agent"
        private const val KEY_TOKEN = "device_token"
        private const val KEY_PUSH_CHECK = "push_check"
        @Volatile private var instance: PushAgent? = null

        @JvmStatic
        fun getInstance(context: Context): PushAgent =
            instance ?: synchronized(this) { instance ?: PushAgent(context).also { instance = it } }
    }
}

// Plain stand-in for the Umeng common SDK (com.umeng.commonsdk; it is served, but its init reports to its maker's
// servers, which no run here may contact). Records the configuration locally and sends nothing. getOaid answers as a
// device with an OAID provider: a stable anonymous id derived from this device's ANDROID_ID (where the device has none,
// as under Robolectric, from a random id made once and kept in the app's SharedPreferences), later on the main thread.
package com.umeng.commonsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.umeng.commonsdk.listener.OnGetOaidListener
import java.util.UUID

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    const val DEVICE_TYPE_BOX = 2
    private const val TAG = "UMConfigure"

    @Volatile var appKey: String? = null
        private set
    @Volatile var channel: String? = null
        private set
    @Volatile var isInit = false
        private set
    @Volatile private var logEnabled = false

    @JvmStatic
    fun preInit(context: Context, appKey: String?, channel: String?) {
        this.appKey = appKey
        this.channel = channel
        log("preInit appKey=$appKey channel=$channel")
    }

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        isInit = true
        log("init deviceType=$deviceType")
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    @JvmStatic
    fun getOaid(context: Context, listener: OnGetOaidListener?) {
        val prefs = context.applicationContext.getSharedPreferences("umeng_common", Context.MODE_PRIVATE)
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
        val oaid = UUID.nameUUIDFromBytes("oaid:$deviceId".toByteArray()).toString()
        Handler(Looper.getMainLooper()).post { listener?.onGetOaid(oaid) }
    }

    private fun log(msg: String) {
        if (logEnabled) Log.d(TAG, msg)
    }
}

// Plain stand-in for the Umeng common SDK (com.umeng.commonsdk; the version the app uses is not served here).
// Records the configuration locally and sends nothing. There is no OAID provider on this device, so getOaid
// reports null, later on the main thread.
package com.umeng.commonsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.umeng.commonsdk.listener.OnGetOaidListener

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
        Handler(Looper.getMainLooper()).post { listener?.onGetOaid(null) }
    }

    private fun log(msg: String) {
        if (logEnabled) Log.d(TAG, msg)
    }
}

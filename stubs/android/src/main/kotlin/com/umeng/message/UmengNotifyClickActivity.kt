// Plain stand-in for the Umeng push SDK (com.umeng.message; the version the app uses is not served here): the activity
// in which a message that came through a vendor channel is opened. Once created, it hands its intent to onMessage,
// later on the main thread (after the subclass's onCreate has set its content).
package com.umeng.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

open class UmengNotifyClickActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Handler(Looper.getMainLooper()).post { onMessage(intent) }
    }

    open fun onMessage(intent: Intent) {}
}

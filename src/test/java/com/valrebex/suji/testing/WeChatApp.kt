package com.valrebex.suji.testing

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The WeChat app as the served OpenSDK sees it: installed with its signature, and sending responses to the app's entry activities. */
object WeChatApp {
    private val app get() = RuntimeEnvironment.getApplication()

    fun install() {
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(sig))
        })
    }

    /** Sends [resp] through the OpenSDK's own channel, as WeChat does, and runs [entry] with the intent; returns the finished entry activity. */
    fun <A : Activity> respond(resp: BaseResp, entry: Class<A>): A {
        var sent: Intent? = null
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
            override fun startActivity(intent: Intent) { sent = intent }
        }
        val extras = Bundle().apply {
            resp.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        check(MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = extras
            launchMode = 0 // a plain startActivity, which this wrapper catches
        }))
        val activity = Robolectric.buildActivity(entry, sent).create().get()
        idle()
        return activity
    }
}

/** Runs the main looper until [done] holds (at most about [seconds] s). */
fun awaitThat(seconds: Int = 10, done: () -> Boolean) {
    var rounds = seconds * 20 // idle(2) sleeps about 50 ms
    while (!done() && rounds-- > 0) idle(2)
}

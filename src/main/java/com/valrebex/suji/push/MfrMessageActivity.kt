/*
 * Opens when a push message arrives through a phone maker's channel: the base class hands it to
 * onMessage, which logs the body extra, starts HomeActivity and closes this page right away, so
 * the layout set in onCreate is shown only until finish runs.
 */
package com.valrebex.suji.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.umeng.message.UmengNotifyClickActivity
import com.valrebex.suji.databinding.ActivityMfrMessageBinding
import com.valrebex.suji.ui.home.HomeActivity

/**
 * 厂商通道推送消息打开页
 *
 * 说明：
 * 经小米、华为、魅族、OPPO、vivo 等厂商通道到达的消息由推送SDK在此Activity中打开（onMessage），
 * 与 PushClickActivity 一样跳转到主页
 */
class MfrMessageActivity : UmengNotifyClickActivity() {

    companion object {
        private const val TAG = "MfrMessageActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityMfrMessageBinding.inflate(layoutInflater).root)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        Log.d(TAG, "厂商通道消息 - body: ${intent.getStringExtra("body")}")
        // 与 PushClickActivity 相同：统一跳转到主页，并关闭本页
        val home = Intent(this, HomeActivity::class.java)
        // CLEAR_TOP reuses an existing HomeActivity by removing the pages above it, and NEW_TASK
        // makes the start behave as a task launch.
        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(home)
        finish()
    }
}

/*
 * Receives push messages delivered through the Umeng message service. It takes the "body" and
 * "custom" string extras from the intent and passes them to a handler that only logs them.
 */
package com.valrebex.suji.push

import android.content.Context
import android.content.Intent
import android.util.Log
import com.umeng.message.UmengMessageService

/**
 * 友盟推送消息处理服务
 * 
 * 说明：
 * 此类用于接收和处理推送消息
 */
class UmengPushService : UmengMessageService() {
    
    companion object {
        private const val TAG = "UmengPushService"
    }
    
    override fun onMessage(context: Context, intent: Intent) {
        try {
            // getStringExtra returns null for a missing key, and the logs then show the text
            // "null".
            val message = intent.getStringExtra("body")
            val custom = intent.getStringExtra("custom")
            
            Log.d(TAG, "收到推送消息 - body: $message, custom: $custom")
            
            handleCustomMessage(context, message, custom)
            
        } catch (e: Exception) {
            // Any exception while reading or handling is caught and logged, so a bad message never
            // escapes onMessage.
            Log.e(TAG, "处理推送消息失败", e)
        }
    }
    
    /**
     * 处理自定义消息，目前只记录日志
     */
    private fun handleCustomMessage(context: Context, message: String?, custom: String?) {
        Log.d(TAG, "处理自定义消息 - body: $message, custom: $custom")
    }
}

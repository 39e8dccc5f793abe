/*
 * Handles the launch that follows a tap on a push notification. It reads the "custom" and "body"
 * extras and logs them, then forwards to HomeActivity and closes itself. The destination is
 * HomeActivity whether or not extras exist, because navigateToTargetPage ignores its argument.
 */
package com.valrebex.suji.push

import android.content.Intent
import android.util.Log
import com.valrebex.suji.databinding.ActivityPushClickBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.home.HomeActivity

/**
 * 推送消息点击处理Activity
 * 
 * 说明：
 * 此Activity用于处理用户点击推送通知后的跳转逻辑
 */
class PushClickActivity : BaseActivity<ActivityPushClickBinding>() {
    
    companion object {
        private const val TAG = "PushClickActivity"
    }
    
    override fun createBinding(): ActivityPushClickBinding {
        return ActivityPushClickBinding.inflate(layoutInflater)
    }
    
    override fun initView() {
        // 处理推送点击逻辑
        handlePushClick()
    }
    
    override fun initData() {
        // 不需要加载数据
    }
    
    override fun initObservers() {
        // 不需要观察数据变化
    }
    
    /**
     * 处理推送点击逻辑
     */
    private fun handlePushClick() {
        val bundle = intent.extras
        if (bundle != null) {
            // The default only applies when the key is missing or maps to null, so custom and body
            // are never null here.
            val custom = bundle.getString("custom", "")
            val body = bundle.getString("body", "")
            
            Log.d(TAG, "推送消息点击 - custom: $custom, body: $body")
            
            navigateToTargetPage(custom)
        } else {
            // 默认跳转到主页
            navigateToHome()
        }
    }
    
    /**
     * 跳转到目标页面
     */
    private fun navigateToTargetPage(custom: String?) {
        // 目前统一跳转到主页
        navigateToHome()
    }
    
    /**
     * 跳转到主页
     */
    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TOP reuses an existing HomeActivity and removes the activities stacked above it.
        // NEW_TASK allows the start to happen from a notification launch.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        // Finishing here keeps this pass-through screen out of the back stack, so Back from home
        // does not return to it.
        finish()
    }
}

/*
 * Receives WeChat's reply to the login request in an Activity that the WeChat app opens in this
 * package. Both onCreate and onNewIntent hand the intent to this activity's own SDK handle, with
 * the activity as event handler, and the SDK then calls onReq or onResp. Only a SendAuth.Resp is
 * forwarded, with its state, to WeChatHelper.handleLoginResult. Every path ends in finish, so the
 * activity closes after one reply.
 */
package com.valrebex.suji.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valrebex.suji.utils.WeChatHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信授权登录回调Activity
 * 必须创建此Activity用于接收微信授权结果
 * 包名必须为: com.valrebex.suji.wxapi
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Own handle, set in onCreate so that it exists before onNewIntent reads the lateinit
        // field; false turns off the signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        
        try {
            // If the SDK throws while reading the intent, the activity closes instead of staying
            // open with nothing to show.
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent for any later reads.
        setIntent(intent)
        
        try {
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * 微信请求回调
     */
    override fun onReq(req: BaseReq?) {
        // 微信请求，直接关闭
        finish()
    }

    /**
     * 微信响应回调
     */
    override fun onResp(resp: BaseResp?) {
        // Other response types get no handling, and the activity just closes.
        if (resp is SendAuth.Resp) {
            handleLoginResponse(resp)
        } else {
            // 非登录响应，直接关闭
            finish()
        }
    }

    /**
     * 处理登录响应
     */
    private fun handleLoginResponse(resp: SendAuth.Resp) {
        android.util.Log.d("WXEntryActivity", "========== 微信授权返回数据 ==========")
        android.util.Log.d("WXEntryActivity", "errCode: ${resp.errCode}")
        android.util.Log.d("WXEntryActivity", "errStr: ${resp.errStr}")
        // Only whether a code is present is logged, not the code itself.
        android.util.Log.d("WXEntryActivity", "code present: ${!resp.code.isNullOrEmpty()}")
        android.util.Log.d("WXEntryActivity", "state: ${resp.state}")
        android.util.Log.d("WXEntryActivity", "lang: ${resp.lang}")
        android.util.Log.d("WXEntryActivity", "country: ${resp.country}")
        android.util.Log.d("WXEntryActivity", "type: ${resp.type}")
        android.util.Log.d("WXEntryActivity", "transaction: ${resp.transaction}")
        android.util.Log.d("WXEntryActivity", "openId: ${resp.openId}")
        android.util.Log.d("WXEntryActivity", "========================================")
        
        // Passing state selects the four-argument overload, so the reply is matched against the
        // state that login saved.
        WeChatHelper.handleLoginResult(
            errCode = resp.errCode,
            code = resp.code,
            errStr = resp.errStr,
            state = resp.state
        )
        
        // Closes after forwarding, whatever the outcome was.
        finish()
    }
}

/*
 * Receives WeChat's payment result the same way WXEntryActivity receives login replies. Each
 * incoming intent goes to this activity's own SDK handle, and a PayResp is forwarded to
 * WeChatHelper.handlePayResult, which answers the callback that pay saved. Every path finishes the
 * activity.
 */
package com.valrebex.suji.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valrebex.suji.utils.WeChatHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调Activity
 * 必须创建此Activity用于接收微信支付结果
 * 包名必须为: com.valrebex.suji.wxapi
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set in onCreate so the lateinit field exists before onNewIntent uses it; false turns off
        // signature checking.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        
        try {
            // If the SDK throws while reading the intent, the activity closes.
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        
        try {
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        // 微信请求，不处理
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Non-payment responses reach no callback.
        if (resp is PayResp) {
            handlePayResponse(resp)
        } else {
            finish()
        }
    }

    /**
     * 处理支付响应
     */
    private fun handlePayResponse(resp: PayResp) {
        // Only the code and message are forwarded: 0 becomes onSuccess, -2 becomes onCancel, and
        // anything else becomes onError.
        WeChatHelper.handlePayResult(
            errCode = resp.errCode,
            errStr = resp.errStr
        )
        
        finish()
    }
}

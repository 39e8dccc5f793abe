/*
 * Covers buying membership on SubscriptionActivity against TestBackend: plans and products come
 * from the server, and each Continue tap creates an order. The pay result decides whether the
 * local subscription_active flag turns on. WeChat results are delivered through WeChatApp.respond
 * to WXPayEntryActivity; Alipay completes no payment here. Each test logs in with its own mobile
 * number, so its orders can be filtered out of the shared store.
 */
package com.valrebex.suji

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.WeChatApp
import com.valrebex.suji.testing.awaitThat
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.ui.web.WebViewActivity
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.valrebex.suji.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Buying membership: plans and payment methods from the stand-in, trade-pay, WeChat Pay / Alipay results. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.server.store()

    /**
     * First text of the latest toast, or null.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.texts()?.firstOrNull()
    /**
     * The local membership flag, which only the successful pay result here sets.
     */
    private fun member() = SharedPreferencesHelper.getBoolean(app, "subscription_active", false)

    /**
     * Hands a PayResp to WXPayEntryActivity and requires that activity to finish. errCode 0 is
     * success, -2 is a user cancel, and -1 is an error carrying errStr.
     */
    private fun weChatPay(errCode: Int, errStr: String? = null) =
        assertTrue(WeChatApp.respond(PayResp().also { it.errCode = errCode; it.errStr = errStr }, WXPayEntryActivity::class.java).isFinishing)

    private fun open(mobile: String) = openController(mobile).get()

    /**
     * Logs in before building, so the screen loads that user's plans; idle lets them arrive. The
     * controller is returned so a test can pause and resume it.
     */
    private fun openController(mobile: String): ActivityController<SubscriptionActivity> {
        TestBackend.login(app, mobile)
        val controller = Robolectric.buildActivity(SubscriptionActivity::class.java).setup()
        idle()
        return controller
    }

    @Test
    fun buyingShowsTheServersPlansAndEndsUnpaid() {
        val activity = open("13900000901")
        val b = activity.binding
        assertEquals(listOf("终身会员", "年度会员", "月度会员"),
            listOf(b.planLifetime, b.planYearly, b.planMonthly).map { it.tvPlanName.text.toString() })
        // Products are cached in subscription_cache under the key products.
        assertTrue(app.getSharedPreferences("subscription_cache", 0).getString("products", "")!!.contains("diary_vip_yearly"))
        assertEquals(View.VISIBLE, b.layoutPaymentMethods.visibility)

        val terms = b.tvTerms.text as Spanned
        // The terms text has exactly one clickable span, and it opens the web view.
        terms.getSpans(0, terms.length, ClickableSpan::class.java).single().onClick(b.tvTerms)
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // WeChat is preselected but not installed here; Alipay's SDK stand-in completes no payment.
        b.btnContinue.performClick()
        idle()
        // WeChat is preselected; without the app installed, Continue shows an install prompt.
        assertEquals("请先安装微信", toast())
        b.planYearly.root.performClick()
        // Choosing yearly switches the one-time-purchase line to the yearly cancellation text.
        assertEquals(app.getString(R.string.subscription_plan_yearly_cancel), b.tvOneTimePurchase.text.toString())
        b.layoutAlipay.performClick()
        b.btnContinue.performClick()
        awaitThat { toast() == "支付宝支付未完成" }
        assertEquals("支付宝支付未完成", toast())
        // After the unfinished Alipay attempt, Continue is enabled again.
        assertTrue(b.btnContinue.isEnabled)

        val orders = store.orders().filter { it.userId == store.userByMobile("13900000901").userId }
        // Two NOTPAY orders, one per Continue tap: lifetime with WeChat, created even though
        // WeChat was missing, then yearly with Alipay.
        assertEquals(listOf("diary_vip_lifetime:WEIXIN_PAY", "diary_vip_yearly:ALI_PAY"), orders.map { "${it.productId}:${it.tradeMethod}" })
        assertTrue(orders.all { it.status == "NOTPAY" })
        // Both the server and the local flag stay unsubscribed, and the screen stays open.
        assertEquals("UNSUBSCRIBED", store.userByMobile("13900000901").subscribeStatus)
        assertFalse(member())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun onlyASuccessfulWeChatPayResultRefreshesTheMembership() {
        // WeChat counts as installed, so Continue goes on to the payment.
        WeChatApp.install()
        val controller = openController("13900000902")
        val activity = controller.get()
        // Test-only: the server holds the user as a member, as a completed payment would leave it.
        store.userByMobile("13900000902").subscribeStatus = "SUBSCRIBED"

        activity.binding.planMonthly.root.performClick()
        activity.binding.btnContinue.performClick()
        idle()
        // A cancel shows its toast and sets nothing.
        weChatPay(-2)
        assertEquals("已取消支付", toast())
        assertFalse(member())
        // Back from WeChat: the page keeps the chosen plan.
        controller.pause().resume()
        idle()

        activity.binding.btnContinue.performClick()
        idle()
        // A failure shows the errStr from the response.
        weChatPay(-1, "签名错误")
        assertEquals("签名错误", toast())
        assertFalse(member())

        activity.binding.btnContinue.performClick()
        idle()
        weChatPay(0)
        // Success refreshes membership from the server, sets the local flag, shows a toast and
        // closes the screen.
        awaitThat { activity.isFinishing }
        assertTrue(member())
        assertEquals("会员状态已更新", toast())
        assertTrue(activity.isFinishing)
        // Membership also turns cloud sync on at the server.
        assertEquals("true", store.userByMobile("13900000902").cloudSync)
        val orders = store.orders().filter { it.userId == store.userByMobile("13900000902").userId }
        // Three monthly orders, one per Continue tap, including the cancelled and the failed one.
        assertEquals(List(3) { "diary_vip_monthly" }, orders.map { it.productId })
    }
}

/*
 * Robolectric tests that launch real screens against the test backend and check several things:
 * the settings-to-about path, push-token registration and its binding to an account, both push
 * entry screens, once and daily event reporting, editing-time accounting and the WeChat login
 * state check. The tests share state through SharedPreferences and the backend store, both read
 * fresh through the `app` and `store` getters. Tests that need consent set the privacy flag first.
 * Tests that wait on background work poll with `awaitThat`. A few tests call reporter, binding and
 * usage-time objects directly with fakes, so that each branch can be traced.
 */
package com.valrebex.suji

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.drake.brv.utils.models
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.message.PushAgent
import com.valrebex.suji.data.model.SettingEntry
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.push.MfrMessageActivity
import com.valrebex.suji.push.PushClickActivity
import com.valrebex.suji.push.UmengPushService
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.WeChatApp
import com.valrebex.suji.testing.awaitThat
import com.valrebex.suji.testing.idle
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.settings.AboutActivity
import com.valrebex.suji.ui.settings.SettingsActivity
import com.valrebex.suji.ui.web.WebViewActivity
import com.valrebex.suji.utils.AppUsageTimeManager
import com.valrebex.suji.utils.PushTokenBinding
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.valrebex.suji.utils.TrackEventReporter
import com.valrebex.suji.utils.UmengPushHelper
import com.valrebex.suji.utils.WeChatHelper
import com.valrebex.suji.wxapi.WXEntryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** About, push registration, push message (app and vendor channel), events and usage time, WeChat login entry (pay entry: SubscriptionTest). */
@RunWith(RobolectricTestRunner::class)
class PushEventsTest {
    /**
     * Read on every access so that it always follows the application Robolectric built for the
     * current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.server.store()

    /**
     * The tests below expect push registration and event reporting to hold back until this flag is
     * true.
     */
    private fun consent() = SharedPreferencesHelper.putBoolean(app, "privacy_agreed", true)

    @Test
    fun settingsOpensAboutWhichShowsTheVersionAndOpensTermsAndPrivacy() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = settings.binding.recyclerViewSettings
        // The row is located by its model id rather than by position, so reordering the settings
        // list does not break this lookup.
        val row = list.models!!.indexOfFirst { (it as? SettingEntry)?.id == "about" }
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so the list
        // is scrolled and the looper idled before the click.
        list.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        val open = shadowOf(settings).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, open.component!!.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, open).setup().get()
        assertTrue(about.binding.tvVersionInfo.text.startsWith("版本 1.0.9"))
        // Each click is followed at once by reading its started intent, so the two intents come
        // back in the same order as the expected URL list.
        val pages = listOf(about.binding.itemTerms, about.binding.itemPrivacy).map { it.performClick(); shadowOf(about).nextStartedActivity }
        assertEquals(listOf("https://app.example/terms-of-use.html", "https://app.example/privacy-policy.html"), pages.map { it.getStringExtra("url") })
        val web = Robolectric.buildActivity(WebViewActivity::class.java, pages[1]).setup().get()
        assertEquals("隐私政策", web.binding.tvTitle.text.toString())
    }

    @Test
    fun homeRegistersPushAfterConsentAndBindsTheTokenToTheAccount() {
        consent()
        val userId = TestBackend.login(app, "13900000911")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        awaitThat { store.user(userId).umengToken != null }
        // The SDK's registration id must show up in three places: on the server user, in local
        // prefs and in the binding's synced record.
        val token = PushAgent.getInstance(app).registrationId!!
        assertEquals(token, store.user(userId).umengToken)
        assertEquals(token, UmengPushHelper.getSavedDeviceToken(app))
        awaitThat { PushTokenBinding.isSynced(app, token) }
        assertTrue(PushTokenBinding.isSynced(app, token))
    }

    @Test
    fun aTokenGotWhileLoggedOutIsBoundAtLoginAndAStaleBindingIsNotRecorded() {
        consent()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        awaitThat { UmengPushHelper.getSavedDeviceToken(app) != null }
        val token = UmengPushHelper.getSavedDeviceToken(app)!!
        // No account exists yet, so the saved token is expected to stay unbound until a login
        // happens.
        assertFalse(PushTokenBinding.isSynced(app, token))

        val userId = TestBackend.login(app, "13900000912")
        awaitThat { PushTokenBinding.isSynced(app, token) }
        assertEquals(token, store.user(userId).umengToken)

        // A binding whose push token was replaced before the server answered is not recorded.
        PushTokenBinding.clear(app)
        // begin is expected to return a pending request that complete checks against the token
        // saved at that moment.
        val request = PushTokenBinding.begin(app, token)!!
        // Stands in for a token refresh that lands between the request and the server's answer.
        SharedPreferencesHelper.putString(app, "umeng_push_token", "refreshed")
        PushTokenBinding.complete(app, request)
        assertFalse(PushTokenBinding.isSynced(app, token))
    }

    /** A push screen hands on to the one Home (CLEAR_TOP|NEW_TASK) and closes. */
    private fun assertOpenedHomeAndFinished(activity: android.app.Activity) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // The flags are compared for exact equality, so any added flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aClickedPushOpensHomeAndThePushServiceIsRegistered() {
        // getServiceInfo throws NameNotFoundException for a service the manifest does not declare,
        // so this call alone checks the registration.
        app.packageManager.getServiceInfo(ComponentName(app, UmengPushService::class.java), 0)
        val click = Intent(app, PushClickActivity::class.java).putExtra("custom", "{\"page\":\"home\"}").putExtra("body", "今天写日记了吗")
        val activity = Robolectric.buildActivity(PushClickActivity::class.java, click).setup().get()
        assertOpenedHomeAndFinished(activity)
    }

    @Test
    fun aVendorChannelMessageOpensTheMessageScreenThenHome() {
        val vendor = Intent(Intent.ACTION_VIEW, Uri.parse("agoo://${app.packageName}/thirdpush"))
            .addCategory(Intent.CATEGORY_BROWSABLE).putExtra("body", "{\"body\":{\"text\":\"今天写日记了吗\"}}")
        // Resolving through the package manager checks the manifest intent filter for the vendor
        // scheme, host and path.
        val target = app.packageManager.resolveActivity(vendor, 0)!!.activityInfo
        assertEquals(MfrMessageActivity::class.java.name, target.name)
        // The vendor channel delivers this intent from outside the app, so the activity has to be
        // exported for it to arrive.
        assertTrue(target.exported)
        val activity = Robolectric.buildActivity(MfrMessageActivity::class.java, vendor.setClassName(app, target.name)).setup().get()
        // The nested JSON body is not shown; the screen shows the placeholder string.
        assertEquals(app.getString(R.string.push_message_placeholder), activity.findViewById<TextView>(R.id.tvMessage).text.toString())
        // The hand-off to Home is posted, so the looper must run before the started intent exists.
        idle()
        assertOpenedHomeAndFinished(activity)
    }

    @Test
    fun homeReportsDailyActiveOnlyAfterConsentAndOnceADay() {
        val userId = TestBackend.login(app, "13900000913")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        // Without consent, a logged-in Home must send no event and must not get a push token.
        assertTrue(store.events().none { it.userId == userId })
        assertNull(UmengPushHelper.getSavedDeviceToken(app))

        consent()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The daily key ends in the local date, so a midnight rollover during this test would move
        // the key.
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        awaitThat { SharedPreferencesHelper.getBoolean(app, "track_daily_daily_active_$today", false) }
        // A second resume on the same day must not report again, which leaves exactly one event.
        home.pause().resume()
        idle()
        assertEquals(listOf("daily_active"), store.events().filter { it.userId == userId }.map { it.eventId })
    }

    @Test
    fun onceAndDailyEventsAreMarkedOnlyAfterASuccessfulReport() = runBlocking {
        val marks = mutableMapOf<String, Boolean>()
        val eventStore = object : TrackEventReporter.EventStore {
            override fun getBoolean(key: String, defaultValue: Boolean) = marks[key] ?: defaultValue
            override fun putBoolean(key: String, value: Boolean) { marks[key] = value }
        }
        var answer: Boolean? = null
        val sent = mutableListOf<String>()
        val api = object : TrackEventReporter.EventApi {
            // A null answer throws. This covers a failed request, while false covers a rejected
            // one.
            override suspend fun report(eventId: String): Boolean { sent += eventId; return answer ?: error("offline") }
        }
        assertFalse(TrackEventReporter.reportOnce(eventStore, api, "app_activate"))
        answer = false
        assertFalse(TrackEventReporter.reportOnce(eventStore, api, "app_activate"))
        answer = true
        assertTrue(TrackEventReporter.reportOnce(eventStore, api, "app_activate"))
        assertTrue(TrackEventReporter.reportOnce(eventStore, api, "app_activate"))
        // The three sends come from the throw, the false and the first true. The fourth call
        // returns true from the stored mark without sending.
        assertEquals(3, sent.size)

        sent.clear()
        listOf("20250101", "20250101", "20250102").forEach { TrackEventReporter.reportDaily(eventStore, api, "daily_active", it) }
        // Two calls for the same date send once, and a new date sends again, which gives two
        // sends.
        assertEquals(2, sent.size)
    }

    @Test
    fun editingTimeIsReportedAndShownInSettingsStats() {
        val userId = TestBackend.login(app, "13900000914")
        // 7198 + at least 2 edited seconds = 7200, exactly two hours.
        store.user(userId).useTimeSeconds = 7198 // test-only: two seconds short of two hours
        freshUsageTimeManager()
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java,
            Intent(app, DiaryEditorActivity::class.java).putExtra("year", 2025).putExtra("month", 3).putExtra("day", 8)).setup()
        Thread.sleep(2200) // AppUsageTimeManager reads the wall clock
        editor.pause()
        awaitThat { store.user(userId).useTimeSeconds >= 7200 }
        // The upper bound stays below 7260, so the settings header below shows no minute part.
        assertTrue(store.user(userId).useTimeSeconds in 7200..7257)
        // The local accumulator is expected to return to zero once the server has taken the
        // seconds.
        awaitThat { AppUsageTimeManager.getInstance()!!.getAccumulatedTime() == 0L }
        assertEquals(0L, AppUsageTimeManager.getInstance()!!.getAccumulatedTime())

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The trailing space after the hours means no minutes follow, which holds from 7200 up to
        // 7259 seconds.
        awaitThat { settings.binding.statsHeader.tvStatsContent.text.contains("共 2小时 ") }
        assertTrue(settings.binding.statsHeader.tvStatsContent.text.contains("共 2小时 "))
    }

    @Test
    fun usageTimeCountsWholeSecondsOfEachSessionAndStaysLocalWhileLoggedOut() {
        val usage = freshUsageTimeManager()
        usage.startEditing()
        usage.stopEditing()
        // An instant session rounds down to zero whole seconds.
        assertEquals(0L, usage.getAccumulatedTime())
        usage.startEditing()
        Thread.sleep(2500)
        usage.startEditing() // a second start closes the open session first
        Thread.sleep(1500)
        usage.stopEditing()
        val seconds = usage.getAccumulatedTime()
        // Whole seconds are counted per session: 2.5 s gives 2 and 1.5 s gives 1, so the total is
        // at least 3.
        assertTrue(seconds >= 3)
        // With no login, the count is stored only under the guest key.
        assertEquals(seconds, SharedPreferencesHelper.getLong(app, "accumulated_use_time_guest", 0L))
        usage.reset()
        // The default of -1 shows that reset writes 0 under the key rather than removing it.
        assertEquals(0L, SharedPreferencesHelper.getLong(app, "accumulated_use_time_guest", -1L))
    }

    @Test
    fun weChatLoginResultReachesTheHelperOnlyWithTheStateItSent() {
        WeChatApp.install()
        val results = mutableListOf<String>()
        val callback = object : WeChatHelper.WeChatLoginCallback {
            override fun onSuccess(code: String) { results += "ok:$code" }
            override fun onCancel() { results += "cancel" }
            override fun onError(errorCode: Int, errorMsg: String?) { results += "error:$errorMsg" }
        }
        listOf("forged" to "c1", "s2" to "c2").forEach { (state, code) ->
            WeChatHelper.login(callback, state = "s2")
            val entry = WeChatApp.respond(SendAuth.Resp().also { it.errCode = 0; it.code = code; it.state = state }, WXEntryActivity::class.java)
            // The entry screen closes whether the state matches or not.
            assertTrue(entry.isFinishing)
        }
        assertEquals(listOf("error:授权状态不匹配", "ok:c2"), results)
    }

    /** AppUsageTimeManager lives once per process; a test that needs it for this test's app starts it again. */
    private fun freshUsageTimeManager(): AppUsageTimeManager {
        // The private static instance is cleared by reflection so that initialize builds a new
        // manager bound to this test's application and API service.
        AppUsageTimeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppUsageTimeManager.initialize(app, DependencyProvider.apiService)
        return AppUsageTimeManager.getInstance()!!
    }
}

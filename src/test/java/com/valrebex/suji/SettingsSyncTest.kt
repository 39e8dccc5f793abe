/*
 * Robolectric tests for the settings screen and for the sync rules behind it. The screen tests
 * launch SettingsActivity against the test backend. They find rows by model id through `entry` and
 * `row`, click them, and poll with `waitFor` until both the server store and the local user match.
 * The row lookups lay the whole list out at a fixed size, so any row can be clicked without
 * scrolling. The last few tests call SyncEligibility, the two request gates, DiaryMergePolicy and
 * ContactMemberFormatter directly, so each rule is checked case by case.
 */
package com.valrebex.suji

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.contrarywind.view.WheelView
import com.drake.brv.utils.models
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiarySaveRequest
import com.valrebex.suji.data.model.SettingEntry
import com.valrebex.suji.data.sync.DiaryMergePolicy
import com.valrebex.suji.data.sync.DiaryQueueGate
import com.valrebex.suji.data.sync.SyncEligibility
import com.valrebex.suji.data.sync.SyncRequestGate
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.latestDialog
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.account.AccountActivity
import com.valrebex.suji.ui.calendar.CalendarActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.settings.ContactMemberFormatter
import com.valrebex.suji.ui.settings.SettingsActivity
import com.valrebex.suji.ui.splash.SplashActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.CloudSyncEnableHelper
import com.valrebex.suji.utils.SharedPreferencesHelper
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
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Locale
import java.util.TimeZone

/** Settings and stats, cloud sync, forced re-login, night mode, reminder, splash switch, contact. */
@RunWith(RobolectricTestRunner::class)
class SettingsSyncTest {
    /**
     * Read on every access so that it follows the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.server.store()

    /**
     * Each call builds and fully sets up a new settings screen, which reloads the rows from the
     * current login and membership.
     */
    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Returns null when the row is not in the list. The tests use this to wait for rows such as
     * "premium" that appear only once membership is known.
     */
    private fun SettingsActivity.entry(id: String) =
        binding.recyclerViewSettings.models?.filterIsInstance<SettingEntry>()?.find { it.id == id }

    /** Lays the whole list out and returns the row of [id]. */
    private fun SettingsActivity.row(id: String): View {
        val list = binding.recyclerViewSettings
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // EXACTLY specs of 1080 by 8000 px make the list bind every row at once. This works only
        // while all rows together fit in 8000 px.
        list.measure(spec(1080), spec(8000))
        list.layout(0, 0, 1080, 8000)
        return list.findViewHolderForAdapterPosition(list.models!!.indexOf(entry(id)!!))!!.itemView
    }

    private fun SettingsActivity.toggle(id: String) = row(id).findViewById<View>(R.id.switchToggle).performClick()

    /**
     * Consumes the next started intent, and gives null when nothing was started.
     */
    private fun SettingsActivity.started() = shadowOf(this).nextStartedActivity?.component?.className

    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline uses the wall clock. Between checks the looper is idled so that posted work
        // and callbacks run.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // check throws IllegalStateException with the given name once 15 s have passed.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(1)
        }
    }

    /**
     * Blocks on the DAO's suspend call. It returns null after the account is cleared.
     */
    private fun localUser() = runBlocking { DependencyProvider.userDao.getCurrentUser() }

    /**
     * Builds diary content as JSON with one left-aligned text segment. The string is placed as it
     * is, without escaping.
     */
    private fun text(s: String) = """{"alignment":"left","segments":[{"type":"text","content":"$s"}]}"""

    @Test
    fun settingsListsEveryRowAndTheHeaderShowsStatsAndOpensTheCalendar() {
        val userId = TestBackend.login(app, "13910000001")
        store.user(userId).useTimeSeconds = 3720
        runBlocking { DependencyProvider.diaryRepository.saveDiary(DiaryEntity(id = "d1", date = "2024-05-01", content = text("今天很好"))) }
        val settings = open()
        val header = settings.binding.statsHeader.tvStatsContent
        // 3720 s is 1 hour 2 minutes, one diary was saved, and its text is four characters, which
        // gives the three figures of the header.
        waitFor("stats") { header.text.toString() == "已写 1 篇 · 共 1小时2分鐘 · 4 字" }

        val entries = settings.binding.recyclerViewSettings.models!!.filterIsInstance<SettingEntry>()
        assertEquals(
            listOf("account", "upgrade", "cloud_sync", "password", "night_mode", "reminder", "splash_animation",
                "font", "diary_detail_style", "diary_style", "export", "contact", "about"),
            entries.map { it.id }
        )
        // Every row's title view must show the label from its model, which checks the binding for
        // each row id.
        entries.forEach { assertEquals(it.label, settings.row(it.id).findViewById<TextView>(R.id.tvTitle).text.toString()) }
        settings.row("account").performClick()
        assertEquals(AccountActivity::class.java.name, settings.started())
        settings.binding.statsHeader.root.performClick()
        assertEquals(CalendarActivity::class.java.name, settings.started())
    }

    @Test
    fun cloudSyncSwitchNeedsLoginAndMembershipThenTurnsSyncOnAndOff() {
        val guest = open()
        guest.toggle("cloud_sync")
        // A guest is sent to login before anything else is checked.
        assertEquals(LoginActivity::class.java.name, guest.started())

        val userId = TestBackend.login(app, "13910000002")
        val user = open()
        user.toggle("cloud_sync")
        assertEquals(SubscriptionActivity::class.java.name, user.started())
        // A logged-in non-member is sent to subscription, and the server flag stays "false".
        assertEquals("false", store.user(userId).cloudSync)

        TestBackend.makeMember("13910000002")
        val member = open()
        waitFor("member row") { member.entry("premium") != null }
        member.toggle("cloud_sync")
        // The switch must change both the server user and the local user row before the test goes
        // on.
        waitFor("sync on") { store.user(userId).cloudSync == "true" && localUser()?.cloudSync == "true" }
        member.row("cloud_sync").findViewById<View>(R.id.ivTips).performClick()
        // The tips icon on the row opens a popup window, found through the application shadow.
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)

        member.toggle("cloud_sync")
        waitFor("sync off") { store.user(userId).cloudSync == "false" && localUser()?.cloudSync == "false" }
        assertFalse(member.entry("cloud_sync")!!.isOn)
    }

    @Test
    fun memberSyncUploadsLocalDiariesPullsCloudOnesAndTheNewerCopyWins() {
        val userId = TestBackend.login(app, "13910000003")
        TestBackend.makeMember("13910000003")
        // Sync is switched on first, so that the coordinator run below is eligible.
        assertTrue(runBlocking { CloudSyncEnableHelper.enableAndTriggerSync(app) }.isSuccess)
        // recent days, inside the window of every pull
        val (d1, d2, d3) = (3L downTo 1L).map { LocalDate.now().minusDays(it).toString() }
        // Parses in the default time zone, so local times can be compared with the server's
        // date-time strings.
        val at = { s: String -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(s)!!.time }
        val dao = DependencyProvider.database.diaryDao()
        runBlocking {
            // another device saved d1 and a newer d2
            DependencyProvider.apiService.saveDiary(DiarySaveRequest(d1, text("云端"), "2", "0", "$d1 08:00:00", "$d1 08:00:00"))
            DependencyProvider.apiService.saveDiary(DiarySaveRequest(d2, text("云端较新"), "4", "0", "$d2 08:00:00", "$d2 22:00:00"))
            DependencyProvider.diaryRepository.saveDiary(DiaryEntity(id = "mine", date = d3, content = text("本机")))
            DependencyProvider.diaryRepository.saveDiary(
                DiaryEntity(id = "older", date = d2, content = text("本机较旧"), createdAt = at("$d2 08:00:00"), modifiedAt = at("$d2 09:00:00"))
            )
        }

        val result = runBlocking { DependencyProvider.cloudSyncCoordinator.runSync("test") }!!

        // Every local change must be uploaded in this single run.
        assertEquals(0, result.remainingPendingCount)
        assertEquals(text("本机"), store.diary(userId, d3).content)
        assertEquals(text("云端较新"), store.diary(userId, d2).content)
        runBlocking {
            assertEquals(text("云端"), dao.getDiaryByDate(d1, userId)!!.content)
            assertEquals(text("云端较新"), dao.getDiaryByDate(d2, userId)!!.content)
            // Pulled, kept and uploaded diaries all end marked as synced.
            assertTrue(listOf(d1, d2, d3).all { dao.getDiaryByDate(it, userId)!!.isSynced })
            // an edit goes up through the per-diary queue
            dao.updateDiaryContent("mine", userId, text("改过"))
        }
        DependencyProvider.getDiarySyncManager().enqueueDiary("mine", d3)
        // The per-diary queue uploads outside runSync, so the test polls the server.
        waitFor("queued upload") { store.diary(userId, d3).content == text("改过") }
    }

    @Test
    fun anAccountGoneOnTheServerIsClearedAndOnePageSendsToLogin() {
        TestBackend.login(app, "13910000004")
        // Two pages are open, so the test can check that only one of them shows the prompt and
        // starts login.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        idle()
        runBlocking { DependencyProvider.apiService.revokeAccount() } // deleted elsewhere
        settings.pause().resume() // resume asks the server for the user
        val title = app.getString(R.string.account_invalidated_title)
        // A prompt is recognised by its title text among the dialogs that are still showing.
        val prompts = { ShadowDialog.getShownDialogs().filter { it.isShowing && title in it.window!!.decorView.texts() } }
        waitFor("prompt") { prompts().isNotEmpty() }
        // The extra idle lets any second prompt appear before the count is checked.
        idle()
        assertEquals(1, prompts().size)
        assertFalse(AuthManager.isLoggedIn(app))
        // The login state and the local user are cleared before the user confirms the prompt.
        assertNull(localUser())

        prompts().single().findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        // Exactly one of the two pages must have started login.
        val login = listOf(home, settings.get()).mapNotNull { shadowOf(it).nextStartedActivity }.single()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TASK must be set, so the screens of the removed account do not stay in the back
        // stack.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun nightModeIsAMemberSwitch() {
        TestBackend.login(app, "13910000005")
        val user = open()
        user.toggle("night_mode")
        assertEquals(SubscriptionActivity::class.java.name, user.started())
        // A non-member's switch click must leave the night mode unchanged.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        TestBackend.makeMember("13910000005")
        val member = open()
        waitFor("member row") { member.entry("premium") != null }
        member.toggle("night_mode")
        assertTrue(SharedPreferencesHelper.getBoolean(app, "night_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // Screens opened now are dark, with light text. They are not made visible: that would idle the looper and run
        // the recreations that the switch posted for the screens already open, which Robolectric cannot do here.
        val home = Robolectric.buildActivity(HomeActivity::class.java).create().start().resume()
        val night = Robolectric.buildActivity(SettingsActivity::class.java).create().start().resume()
        // The cast to ColorDrawable throws if the root background is anything but a plain colour.
        val dark = { v: View -> Color.luminance((v.background as ColorDrawable).color) < 0.1f }
        assertTrue(dark(home.get().binding.root) && dark(night.get().binding.root))
        // The luminance limits are below 0.1 for the background and above 0.7 for the text.
        val light = { v: TextView -> Color.luminance(v.currentTextColor) > 0.7f }
        assertTrue(light(home.get().binding.tvYear) && light(night.get().binding.statsHeader.tvStatsTitle))
        // The screens are torn down in lifecycle order because they were never made visible.
        listOf(home, night).forEach { it.pause().stop().destroy() }
    }

    @Test
    fun reminderSwitchTurnsOffAndPicksANewTimeOnTheWheels() {
        // The notification permission is granted up front, so the switch does not stop at a
        // runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val userId = TestBackend.login(app, "13910000006")
        store.user(userId).diaryRemindTime = "21:00"
        val settings = open()
        // The time set on the server shows up as the row's status text once the user is loaded.
        waitFor("reminder on") { settings.entry("reminder")?.statusText == "21:00" }

        settings.toggle("reminder")
        // Turning the switch off stores an empty time on the server.
        waitFor("reminder off") { store.user(userId).diaryRemindTime == "" && settings.entry("reminder")?.isOn == false }

        settings.toggle("reminder")
        val picker = latestDialog()!!
        // The test expects wheel index 7 to give hour 07 and index 30 to give minute 30, so both
        // wheels count from 0 in steps of one.
        picker.findViewById<WheelView>(R.id.wheelHour).currentItem = 7
        picker.findViewById<WheelView>(R.id.wheelMinute).currentItem = 30
        picker.findViewById<View>(R.id.btnConfirm).performClick()
        waitFor("reminder 07:30") { store.user(userId).diaryRemindTime == "07:30" && settings.entry("reminder")?.statusText == "07:30" }
        // The picked time also reaches the local user row.
        assertEquals("07:30", localUser()!!.diaryRemindTime)
    }

    @Test
    fun splashSwitchTurnsTheLaunchAnimationOff() {
        // With consent set, the splash screen goes straight on rather than asking for it.
        SharedPreferencesHelper.putBoolean(app, "privacy_agreed", true)
        val settings = open()
        assertTrue(settings.entry("splash_animation")!!.isOn)
        settings.toggle("splash_animation")
        assertFalse(settings.entry("splash_animation")!!.isOn)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With the switch off, no animation callback is attached, and Home starts at once.
        assertNull(splash.binding.svgaView.callback)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun contactWritesAMailWithUidAndMembership() {
        val userId = TestBackend.login(app, "13910000007")
        // Only the date part of the expiry time is expected in the member line.
        store.user(userId).apply { subscribeType = "YEAR"; subscribeExpireTime = "2030-06-30 12:00:00" }
        TestBackend.makeMember("13910000007")
        val settings = open()
        waitFor("member row") { settings.entry("premium") != null }
        settings.row("contact").performClick()
        // The chooser may be started after posted work, so the test polls for it before consuming
        // it.
        waitFor("chooser") { shadowOf(settings).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val mail = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@mail.example", mail.dataString)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body is passed as the failure message, so a failed check prints the whole mail body.
        assertTrue(body, "UID: $userId" in body && "Member: 年会员(2030-06-30)" in body)
    }

    @Test
    fun syncEligibilityNeedsTheSameKnownAccountSubscribedAndSwitchedOn() {
        assertEquals(SyncEligibility("u1", true), SyncEligibility.resolve("u1", "u1", "SUBSCRIBED", "true"))
        // The result carries the second id even when the two ids differ, and it is then not
        // enabled.
        assertEquals(SyncEligibility("u2", false), SyncEligibility.resolve("u1", "u2", "SUBSCRIBED", "true"))
        assertFalse(SyncEligibility.resolve(null, null, "SUBSCRIBED", "true").enabled)
        // Null or empty ids are never enabled, even when they are equal.
        assertFalse(SyncEligibility.resolve("", "", "SUBSCRIBED", "true").enabled)
        assertFalse(SyncEligibility.resolve("u1", "u1", "UNSUBSCRIBED", "true").enabled)
        // The switch value is compared case-sensitively, so only "true" enables sync.
        assertFalse(SyncEligibility.resolve("u1", "u1", "SUBSCRIBED", "TRUE").enabled)
    }

    @Test
    fun gatesCollapseOverlappingRequestsIntoOneFollowUp() {
        val sync = SyncRequestGate()
        assertTrue(sync.trySchedule())
        // While a run is scheduled, further requests return false and collapse into one pending
        // follow-up.
        assertFalse(sync.trySchedule())
        assertFalse(sync.trySchedule())
        assertTrue(sync.finishRun(requestFollowUp = false)) // one rerun for both requests
        // This request arrives during the rerun, so it sets another follow-up, and the next
        // finishRun returns true again.
        assertFalse(sync.trySchedule()) // still scheduled during the rerun
        assertTrue(sync.finishRun(requestFollowUp = false))
        // No request came during the second rerun, so the gate goes idle.
        assertFalse(sync.finishRun(requestFollowUp = false))
        assertTrue(sync.trySchedule())
        // requestFollowUp = true asks for a rerun even when no other request came in.
        assertTrue(sync.finishRun(requestFollowUp = true))

        val queue = DiaryQueueGate()
        assertTrue(queue.tryEnqueue("a"))
        assertTrue(queue.tryEnqueue("b"))
        // Repeats for an id that is already queued are refused and leave one follow-up reserved.
        assertFalse(queue.tryEnqueue("a"))
        assertFalse(queue.tryEnqueue("a"))
        assertTrue(queue.finishAndReserveFollowUp("a"))
        assertFalse(queue.tryEnqueue("a")) // the follow-up keeps its place
        assertTrue(queue.finishAndReserveFollowUp("a"))
        // The last follow-up for "a" has finished, so "a" is free and the next enqueue is
        // accepted.
        assertFalse(queue.finishAndReserveFollowUp("a"))
        // "b" was never repeated, so it finishes with no follow-up.
        assertFalse(queue.finishAndReserveFollowUp("b"))
        assertTrue(queue.tryEnqueue("a"))
    }

    @Test
    fun onlyAStrictlyNewerCloudCopyReplacesTheLocalOne() {
        assertTrue(DiaryMergePolicy.shouldUseRemote(remoteModifiedAt = 2, localModifiedAt = 1))
        // Equal times keep the local copy.
        assertFalse(DiaryMergePolicy.shouldUseRemote(remoteModifiedAt = 2, localModifiedAt = 2))
        assertFalse(DiaryMergePolicy.shouldUseRemote(remoteModifiedAt = 1, localModifiedAt = 2))
    }

    @Test
    fun contactMemberTextNamesThePlanAndItsExpiry() {
        val shanghai = TimeZone.getTimeZone("Asia/Shanghai")
        val utc = TimeZone.getTimeZone("UTC")
        // Any status other than SUBSCRIBED gives the none text, whatever the plan.
        assertEquals("无", ContactMemberFormatter.format("UNSUBSCRIBED", "YEAR", "YEAR", "2030-01-01"))
        // WEEK names no plan.
        assertEquals("无", ContactMemberFormatter.format("SUBSCRIBED", "WEEK", null, "2030-01-01"))
        // A trimmed, case-ignored lifetime value in the third argument wins over the plan and
        // shows no date.
        assertEquals("永久会员", ContactMemberFormatter.format("SUBSCRIBED", "MONTH", " life_time ", "2030-01-01"))
        // The plan name ignores case, and the WEEK in the third argument does not override it. A
        // date-time expiry is cut to its date.
        assertEquals("月会员(2030-01-31)", ContactMemberFormatter.format("SUBSCRIBED", "month", "WEEK", "2030-01-31 23:59:59"))
        // 1700000000000 ms is 2023-11-14 22:13:20 UTC, which is 06:13:20 on the 15th in Shanghai,
        // so the zone argument picks the date.
        assertEquals("年会员(2023-11-15)", ContactMemberFormatter.format("SUBSCRIBED", "YEAR", null, "1700000000000", shanghai))
        assertEquals("年会员(2023-11-14)", ContactMemberFormatter.format("SUBSCRIBED", "YEAR", null, "1700000000000", utc))
        // Empty, zero, negative, non-numeric and impossible dates all drop the date and leave the
        // plan name alone.
        listOf("", "0", "-5", "soon", "2030-13-45").forEach {
            assertEquals("年会员", ContactMemberFormatter.format("SUBSCRIBED", "YEAR", null, it, utc))
        }
    }
}

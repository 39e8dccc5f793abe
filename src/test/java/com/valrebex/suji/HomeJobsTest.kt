/*
 * Robolectric tests for the Home screen's jobs: the calendar overview, search, soft delete with a
 * confirm dialog, and the safety, reminder and review prompts that Home shows. They also test the
 * trackers, DAO queries and stats those jobs rest on. Diaries are inserted straight through the
 * DAO, activities are built with Robolectric, and started intents are read from each activity's
 * shadow. Work that finishes on other threads is awaited with waitFor, which throws after its last
 * round. Tests that reach the server log in through TestBackend and then read its user and diary
 * store.
 */
package com.valrebex.suji

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.MonthRow
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.data.model.SearchResult
import com.valrebex.suji.data.model.YearHeader
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.calendar.CalendarActivity
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.search.SearchActivity
import com.valrebex.suji.ui.settings.SettingsActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.utils.AppReviewPromptTracker
import com.valrebex.suji.utils.AppStoreReviewLauncher
import com.valrebex.suji.utils.AppStoreReviewLauncher.StoreFamily
import com.valrebex.suji.utils.CloudSyncEnableHelper
import com.valrebex.suji.utils.DiarySafetyPromptTracker
import com.valrebex.suji.utils.DiarySafetyPromptType
import com.valrebex.suji.utils.DiaryYearStats
import com.valrebex.suji.utils.DiaryYearStatsCalculator
import com.drake.brv.utils.models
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
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate

/** Calendar, search, delete, Home prompts, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Read through a getter so each test gets the Application Robolectric made for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = DependencyProvider.database.diaryDao()

    /**
     * Content JSON with one left-aligned text segment holding [s]; [s] is inserted unescaped, so
     * it must not contain quotes.
     */
    private fun text(s: String) = """{"alignment":"left","segments":[{"type":"text","content":"$s"}]}"""

    /**
     * Inserts through the DAO, bypassing any repository logic. The default userId "" is the one
     * the logged-out queries below use.
     */
    private fun save(id: String, date: String, content: String = text("今天去海边散步"), userId: String = "", title: String? = null, deleted: Boolean = false) =
        runBlocking { dao.insertDiary(DiaryEntity(id = id, userId = userId, date = date, title = title, content = content, isDeleted = deleted)) }

    private fun homeController() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }
    private fun home() = homeController().get()

    /**
     * Scrolls, then measures and lays the list out at a fixed 1080×1920 by hand instead of running
     * the looper, so the row's holder exists. The !! fails if it does not.
     */
    private fun RecyclerView.rowAt(position: Int): View {
        scrollToPosition(position)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Idles until [done] holds (background work and the backend stand-in answer on other threads). */
    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds of the shared idle helper, then an AssertionError, so a missed
        // condition fails here rather than at a later assertion.
        repeat(100) { if (done()) return; idle(5) }
        throw AssertionError("timed out")
    }

    /** Waits for the shown dialog whose texts contain [s] and clicks its button [id]. */
    private fun clickInDialogWith(s: String, id: Int = R.id.tvConfirm) {
        // Matches only dialogs still showing whose view tree contains [s], so older dismissed
        // dialogs with the same text are skipped.
        fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.window!!.decorView.texts().any { t -> t.contains(s) } }
        waitFor { dialog() != null }
        dialog()!!.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun overviewAndSettingsHeaderOpenTheCalendarWhoseMonthOpensHomeOnIt() {
        save("a", "2023-03-05")
        save("b", "2023-03-06", text("风"))
        // A deleted diary whose date is in the same month must not count in the stats or mark its
        // day.
        save("c", "2023-03-09", deleted = true)
        val controller = homeController()
        val home = controller.get()
        home.binding.layoutYear.performClick()
        // The year label opens a popup; the option is found by its text.
        val options = ArrayList<View>().also { shadowOf(app).latestPopupWindow.contentView.findViewsWithText(it, "总览", View.FIND_VIEWS_WITH_TEXT) }
        options.single().performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(CalendarActivity::class.java.name, opened.component!!.className)

        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, opened).setup().get()
        idle()
        val rv = calendar.binding.recyclerViewMonths
        val models = rv.models!!
        val year = models.filterIsInstance<YearHeader>().single { it.year == 2023 }
        // Deleted c is left out, so 2 articles. Words: the default text has 7 characters and b's
        // has 1, giving 8.
        assertEquals(2 to 8, year.articleCount to year.wordCount)
        val rowIndex = models.indexOfFirst { it is MonthRow && it.leftMonth?.year == 2023 && it.leftMonth?.month == 3 }
        assertEquals(setOf(5, 6), (models[rowIndex] as MonthRow).leftMonth!!.diaryDays)

        val monthView = rv.rowAt(rowIndex).findViewById<View>(R.id.monthViewLeft)
        // Drawing first gives the month view its size and day layout, so the ACTION_UP at (1, 1)
        // lands inside it.
        monthView.draw(Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)))
        monthView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        val back = shadowOf(calendar).nextStartedActivity
        assertTrue(calendar.isFinishing)
        assertEquals(HomeActivity::class.java.name, back.component!!.className)
        // The calendar's intent is fed back to the existing Home as a new intent; Home then shows
        // March 2023.
        controller.newIntent(back)
        idle()
        val march = home.binding.recyclerView.models!!
        assertEquals(listOf("a", "b"), march.filterIsInstance<DiaryItem>().map { it.id })
        // One model per day of March: 31 in all, of which only a and b are diary rows.
        assertEquals(31, march.size)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The stats header in Settings opens the same calendar.
        settings.binding.statsHeader.root.performClick()
        assertEquals(CalendarActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchMatchesOwnDiariesAndOpensTheEditorOnAResult() {
        save("mine", "2024-05-01")
        save("titled", "2024-05-02", content = text("无关"), title = "海边")
        save("other", "2024-05-03", userId = "someone-else")
        save("gone", "2024-05-04", deleted = true)
        save("plain", "2024-05-05", content = text("山里"))
        val home = home()
        home.binding.btnSearch.performClick()
        val opened = shadowOf(home).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, opened).setup().get()

        search.binding.etSearch.setText("海边")
        idle()
        val results = search.binding.recyclerView.models!!.map { (it as SearchResult).id }
        // Matches come from the title (titled) and the content (mine). Another user's row, the
        // deleted row and the row without the word are all excluded; titled (05-02) comes before
        // mine (05-01).
        assertEquals(listOf("titled", "mine"), results)
        assertEquals(View.VISIBLE, search.binding.btnClear.visibility)
        // Row 1 is "mine"; its id is passed to the editor as diary_id.
        search.binding.recyclerView.rowAt(1).findViewById<View>(R.id.layoutItem).performClick()
        val editor = shadowOf(search).nextStartedActivity
        assertEquals(DiaryEditorActivity::class.java.name, editor.component!!.className)
        assertEquals("mine", editor.getStringExtra("diary_id"))

        search.binding.etSearch.setText("沙漠")
        idle()
        assertEquals(View.VISIBLE, search.binding.tvEmpty.visibility)
        // A whitespace-only query counts as empty: no results, no empty text and no clear button.
        search.binding.etSearch.setText("  ")
        idle()
        assertEquals(View.GONE, search.binding.tvEmpty.visibility)
        assertEquals(View.GONE, search.binding.recyclerView.visibility)
        assertEquals(View.GONE, search.binding.btnClear.visibility)
    }

    @Test
    fun deleteAsksFirstThenSoftDeletesTheDiaryAndLeavesItsDayPending() {
        val today = LocalDate.now().toString()
        save("d1", today)
        val home = home()
        val rv = home.binding.recyclerView
        val position = rv.models!!.indexOfFirst { it is DiaryItem }
        rv.rowAt(position).findViewById<View>(R.id.btnDelete).performClick()
        val title = app.getString(R.string.home_delete_confirm_title)
        // Cancel leaves the row in place.
        clickInDialogWith(title, R.id.tvCancel)
        assertEquals(1, runBlocking { dao.getAllDiaries("") }.size)

        rv.rowAt(position).findViewById<View>(R.id.btnDelete).performClick()
        clickInDialogWith(title)
        // After confirming, the row is gone from normal reads but is still returned as unsynced,
        // marked deleted, so sync can carry the deletion.
        assertTrue(runBlocking { dao.getAllDiaries("") }.isEmpty())
        val row = runBlocking { dao.getUnsyncedDiaries("") }.single()
        assertTrue(row.isDeleted)
        assertFalse(row.isSynced)
        // The same position now holds a pending entry for the emptied day.
        assertTrue(rv.models!![position] is PendingDateItem)
        assertTrue(rv.models!!.none { it is DiaryItem })
    }

    @Test
    fun homeResumeRequestsASyncAndAMembersDeletionReachesTheServer() {
        val userId = TestBackend.login(app, "13800000054")
        TestBackend.makeMember("13800000054")
        // Cloud sync must be enabled before Home opens, so the resume triggers a sync run and the
        // later delete is pushed.
        runBlocking { CloudSyncEnableHelper.enableAndTriggerSync(app).getOrThrow() }
        val today = LocalDate.now().toString()
        save("d1", today, userId = userId)
        val home = home()
        // The coordinator's log line is the only signal that Home's resume asked for a sync.
        waitFor { ShadowLog.getLogsForTag("CloudSyncCoordinator").any { it.msg.endsWith("reason=home_resumed") } }
        val rv = home.binding.recyclerView
        rv.rowAt(rv.models!!.indexOfFirst { it is DiaryItem }).findViewById<View>(R.id.btnDelete).performClick()
        clickInDialogWith(app.getString(R.string.home_delete_confirm_title))
        waitFor { TestBackend.server.store().diary(userId, today)?.isDeleted == true }
    }

    @Test
    fun safetyPromptAfterThreeNewDiariesSendsALoggedOutUserToLogin() {
        save("a", "2024-01-01")
        save("b", "2024-01-02")
        // Three recorded saves cross the prompt threshold. The dialog text carries the stored
        // diary count: 2 here, 0 in the next test.
        repeat(3) { DiarySafetyPromptTracker.recordManualNewDiarySaved(app) }
        val home = home()
        clickInDialogWith("你已经写下 2篇日记了")
        // A logged-out user is sent to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun safetyPromptSendsALoggedInNonMemberToSubscriptionAndAMemberTurnsOnCloudSync() {
        TestBackend.login(app, "13800000051")
        repeat(3) { DiarySafetyPromptTracker.recordManualNewDiarySaved(app) }
        val home = home()
        clickInDialogWith("你已经写下 0篇日记了")
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        TestBackend.makeMember("13800000051")
        // Three more saves after becoming a member bring up the cloud-sync prompt. Confirming it
        // turns sync on both on the server and locally, and starts no activity.
        repeat(3) { DiarySafetyPromptTracker.recordManualNewDiarySaved(app) }
        val again = home()
        clickInDialogWith("自动同步还未开启")
        assertEquals("true", TestBackend.server.store().userByMobile("13800000051").cloudSync)
        assertEquals("true", runBlocking { DependencyProvider.userDao.getCurrentUser() }!!.cloudSync)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun reviewPromptForASyncingMemberOpensTheStore() {
        TestBackend.login(app, "13800000052")
        TestBackend.makeMember("13800000052")
        runBlocking { CloudSyncEnableHelper.enableAndTriggerSync(app).getOrThrow() }
        // Two saves by a syncing member reach the review prompt's threshold; confirming opens a
        // market link.
        repeat(2) { AppReviewPromptTracker.recordManualNewDiarySaved(app) }
        val home = home()
        clickInDialogWith("您的鼓励很重要")
        assertEquals("market://details?id=com.valrebex.suji", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun firstReminderDialogSetsTheDefaultReminderAt21() {
        val userId = TestBackend.login(app, "13800000053")
        save("a", LocalDate.now().toString(), userId = userId)
        home()
        // Confirming the first reminder dialog sets the reminder to 21:00, both locally and on the
        // server.
        clickInDialogWith("打开日记提醒")
        waitFor { runBlocking { DependencyProvider.userDao.getCurrentUser() }!!.diaryRemindTime == "21:00" }
        assertEquals("21:00", TestBackend.server.store().userByMobile("13800000053").diaryRemindTime)
    }

    @Test
    fun safetyPromptCountsPendingDiariesPerStateAndCarriesTheSurplus() {
        val store = DiarySafetyPromptTracker.InMemoryCounterStore()
        fun saved(n: Int) = repeat(n) { DiarySafetyPromptTracker.recordManualNewDiarySaved(store) }
        fun resolve(sub: Boolean, sync: Boolean) = DiarySafetyPromptTracker.consumePendingEventsAndResolvePrompt(store, sub, sync)
        // Two saves stay below the threshold and are carried. Three more make 5, which prompts.
        // Marking it shown leaves 2, so a single further save reaches 3 and prompts again.
        saved(2)
        assertNull(resolve(false, false))
        saved(3)
        assertEquals(DiarySafetyPromptType.MEMBERSHIP, resolve(false, false))
        DiarySafetyPromptTracker.markPromptShown(store, DiarySafetyPromptType.MEMBERSHIP)
        assertNull(resolve(false, false))
        saved(1)
        assertEquals(DiarySafetyPromptType.MEMBERSHIP, resolve(false, false))
        // a member's leftover membership count is ignored; sync-off saves go to the cloud-sync counter
        saved(3)
        assertEquals(DiarySafetyPromptType.CLOUD_SYNC, resolve(true, false))
        DiarySafetyPromptTracker.markPromptShown(store, DiarySafetyPromptType.CLOUD_SYNC)
        saved(5)
        // Saves made while syncing are consumed with no prompt and are not held back for a later
        // sync-off call.
        assertNull(resolve(true, true))
        assertNull(resolve(true, false))
    }

    @Test
    fun reviewPromptShowsOnEachNewEvenCountForSyncingMembersOnly() {
        val store = AppReviewPromptTracker.InMemoryStore()
        fun saved(n: Int) = repeat(n) { AppReviewPromptTracker.recordManualNewDiarySaved(store) }
        fun show(sub: Boolean = true, sync: Boolean = true) = AppReviewPromptTracker.consumePendingAndShouldShow(store, sub, sync)
        // The running count prompts at 2. Saves 3–4 are consumed while sync is off. 5 does not
        // prompt; 6 does. After the review is completed, further saves never prompt.
        saved(1)
        assertFalse(show())
        saved(1)
        assertTrue(show())
        assertFalse(show())
        saved(2)
        assertFalse(show(sync = false))
        saved(1)
        assertFalse(show())
        saved(1)
        assertTrue(show())
        AppReviewPromptTracker.markReviewCompleted(store)
        saved(2)
        assertFalse(show())
    }

    @Test
    fun reviewStoreFamilyPrefersHonorOverHuawei() {
        // The second argument decides the family when it names one, and the first is used when the
        // second is null. Anything else falls to OTHER.
        assertEquals(StoreFamily.HONOR, AppStoreReviewLauncher.resolveStoreFamily("HUAWEI", "HONOR"))
        assertEquals(StoreFamily.HUAWEI, AppStoreReviewLauncher.resolveStoreFamily("HUAWEI", null))
        assertEquals(StoreFamily.OPPO, AppStoreReviewLauncher.resolveStoreFamily(null, "OnePlus"))
        assertEquals(StoreFamily.OTHER, AppStoreReviewLauncher.resolveStoreFamily("Google", "Pixel"))
    }

    @Test
    fun yearStatsSkipDeletedEmptyAndUndatedDiaries() {
        // Year 2022 keeps diary 1 (three characters, the space not counted) and diary 2 (one
        // character and one image). Deleted 3, blank 4 and undated 5 are skipped, and 6's
        // unparseable content leaves no 2021 entry.
        val stats = DiaryYearStatsCalculator.calculate(
            listOf(
                DiaryEntity(id = "1", date = "2022-01-01", content = text("一二 三")),
                DiaryEntity(id = "2", date = "2022-05-01", content = """{"segments":[{"type":"image","url":"x"},{"type":"text","content":"四"}]}"""),
                DiaryEntity(id = "3", date = "2022-06-01", content = text("很多字"), isDeleted = true),
                DiaryEntity(id = "4", date = "2022-07-01", content = text("   ")),
                DiaryEntity(id = "5", date = "xx-07-01", content = text("字")),
                DiaryEntity(id = "6", date = "2021-12-31", content = "not json"),
            )
        )
        assertEquals(mapOf(2022 to DiaryYearStats(articleCount = 2, wordCount = 4, imageCount = 1)), stats)
    }

    @Test
    fun searchAndSoftDeleteStayWithinTheCurrentUser() = runBlocking {
        save("mine", "2024-05-01", userId = "u1")
        save("theirs", "2024-05-01", userId = "u2")
        // Search is limited to the given user's rows; a word in neither diary finds nothing.
        assertEquals(listOf("mine"), dao.searchDiaries("海", "u1").map { it.id })
        assertTrue(dao.searchDiaries("沙", "u1").isEmpty())
        // A soft delete with the wrong user id leaves the other user's diary in place; only the
        // owner's call removes it from search.
        dao.softDeleteDiary("theirs", "u1")
        assertEquals(listOf("theirs"), dao.getAllDiaries("u2").map { it.id })
        dao.softDeleteDiary("mine", "u1")
        assertTrue(dao.searchDiaries("海", "u1").isEmpty())
    }
}

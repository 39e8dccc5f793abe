/*
 * Robolectric tests that drive the diary editor end to end. They build the real home, editor,
 * picker and preview activities, type into the current pager page's rich editor, and advance the
 * paused main looper so delayed saves and background work finish. Results are then read back from
 * the repository in DependencyProvider or from the test backend's store. An editor must be opened
 * with open or openDate before page or type is used, and each action is followed by later or until
 * so posted work lands before any assertion. Picture tests first write photo() to the cache and
 * register Media under the "media" authority, because every provider row points at that file.
 */
package com.valrebex.suji

import android.Manifest
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.SystemClock
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drake.brv.utils.models
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.editor.DiaryEditorActivity
import com.valrebex.suji.ui.editor.DiaryPageFragment
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.picker.ImagePickerActivity
import com.valrebex.suji.ui.picker.ImagePickerHelper
import com.valrebex.suji.ui.picker.ImagePreviewActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.ui.viewmodel.DiarySaveSyncPipeline
import com.valrebex.suji.ui.viewmodel.DiaryViewModel
import com.valrebex.suji.ui.widget.DiaryImageBlockMetrics
import com.valrebex.suji.ui.widget.DiaryImageBlockSpan
import com.valrebex.suji.ui.widget.DiaryTextLayoutPolicy
import com.valrebex.suji.ui.widget.LayoutOnlySeparatorSpan
import com.valrebex.suji.ui.widget.LegacyImageSpacerSpan
import com.valrebex.suji.ui.widget.calculateImageBlockMetrics
import com.valrebex.suji.utils.DiaryContentLimit
import com.valrebex.suji.utils.ImageUploader
import com.valrebex.suji.utils.SharedPreferencesHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.LocalDate
import javax.imageio.ImageIO

/** Editor, pictures, picture preview, paper. */
@RunWith(RobolectricTestRunner::class)
class WritingTest {
    /**
     * A getter, so it is read again on each access rather than kept in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fixed once per test instance, so every date key used within one test agrees.
     */
    private val today = LocalDate.now()

    /**
     * Moves the main looper's clock forward by ms so delayed posts fire, then lets idle() run
     * whatever those posts queued. The default of 600 ms is enough for the editor's delayed saves
     * in these tests.
     */
    private fun later(ms: Long = 600) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        idle()
    }

    /** Runs the main looper until [done] holds (background work and the stand-in answer in between). */
    private fun until(done: () -> Boolean) {
        // Checks before each step. Each round advances the looper 100 ms and then idle() sleeps 41
        // × 25 ms of real time, so 150 rounds allow about 15 s of looper time and roughly 150 s of
        // wall time before "timed out" fails.
        repeat(150) { if (done()) return; later(100) }
        assertTrue("timed out", done())
    }

    private fun open(intent: Intent.() -> Unit): DiaryEditorActivity {
        // setup() runs the editor through create, start and resume. The later() that follows lets
        // its first load and the creation of a new diary finish.
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, Intent(app, DiaryEditorActivity::class.java).apply(intent)).setup().get()
        later()
        return editor
    }

    /**
     * Month is passed as monthValue, which runs from 1 to 12.
     */
    private fun openDate(date: LocalDate) = open { putExtra("year", date.year); putExtra("month", date.monthValue); putExtra("day", date.dayOfMonth) }

    private fun page(editor: DiaryEditorActivity): DiaryPageFragment {
        val pager = editor.findViewById<ViewPager2>(R.id.viewPager)
        // Finds the page by the tag "f" followed by the current item, which is how
        // FragmentStateAdapter tags a fragment when item ids equal positions. Any other tag makes
        // the cast fail.
        return editor.supportFragmentManager.findFragmentByTag("f${pager.currentItem}") as DiaryPageFragment
    }

    /** Types at the end of the page, as after a tap below the text. */
    private fun type(editor: DiaryEditorActivity, text: String) {
        val input = page(editor).getRichEditor()
        // Focus comes before setSelection, so the caret at the end is the one the editor keeps.
        // Appending to the Editable fires the text watchers just as typing would.
        input.requestFocus()
        input.setSelection(input.length())
        input.text!!.append(text)
    }

    /**
     * Blocks on the repository. It returns null when no diary exists for the ISO date string that
     * LocalDate.toString gives.
     */
    private fun stored(date: LocalDate) = runBlocking { DependencyProvider.diaryRepository.getDiaryByDate(date.toString()) }

    /**
     * Segments must already be JSON objects built by text() or image(); they are only joined with
     * commas inside a left-aligned document.
     */
    private fun save(id: String, date: LocalDate, vararg segments: String) = runBlocking {
        DependencyProvider.diaryRepository.saveDiary(
            DiaryEntity(id = id, date = date.toString(), content = """{"alignment":"left","segments":[${segments.joinToString(",")}]}""")
        )
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes quotes and newlines, so any text
     * gives a valid JSON string.
     */
    private fun text(s: String) = """{"type":"text","content":${JSONObject.quote(s)}}"""
    /**
     * The path is inserted without escaping, and the fixed id and 64×48 size match photo().
     */
    private fun image(path: String) = """{"type":"image","id":"img1","path":"$path","width":64,"height":48}"""

    /** A noisy 64×48 PNG: PictureSelector skips files under 1 KB. */
    private fun photo(): File = File(app.cacheDir, "photo.png").apply {
        // A fixed seed gives the same pixels on every run. Random noise keeps the PNG from
        // compressing below the 1 KB limit: 64 × 48 = 3072 pixels at 3 bytes each is about 9 KB
        // raw.
        val random = java.util.Random(6)
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, random.nextInt())
        ImageIO.write(image, "png", this)
    }

    /**
     * Pops the next intent the activity started. It returns null when nothing was started, which
     * the member paper test relies on.
     */
    private fun started(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    private fun click(view: View?) {
        // The !! makes a missing view fail here, and the 200 ms after it lets the click's posted
        // work run.
        view!!.performClick()
        later(200)
    }

    @Test
    fun homeWriteButtonCreatesTodaysDiaryAndTypingIsSavedWithTheCaretKept() {
        // idle() lets home finish loading before anything is clicked.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // Clearing earlier starts means started(home) returns only the intent fired by the write
        // button.
        shadowOf(home).clearNextStartedActivities()
        home.binding.btnWrite.performClick()
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, started(home)).setup().get()
        later()
        // Opening the editor for today creates an empty diary right away, before anything is
        // typed.
        assertEquals("""{"alignment":"left","segments":[]}""", stored(today)!!.content)

        type(editor, "今天去了海边")
        later()
        val saved = stored(today)!!
        assertEquals("今天去了海边", JSONObject(saved.content).getJSONArray("segments").getJSONObject(0).getString("content"))
        assertFalse(saved.isSynced)
        // Six characters were typed, so the caret must still be at 6 after the save; a reload that
        // reset the text would move it.
        assertEquals(6, page(editor).getRichEditor().selectionStart)

        // The action button saves and finishes the screen. Because this is the diary's first
        // manual save, the pending counter reaches 1.
        click(editor.findViewById(R.id.btnAction))
        assertTrue(editor.isFinishing)
        assertTrue(stored(today)!!.content.contains("今天去了海边"))
        // The first manual save of a new diary counts toward the safety prompt.
        assertEquals(1, SharedPreferencesHelper.getInt(app, "diary_safety_pending_new_diary_events", 0))
    }

    @Test
    fun leavingANewPastDiaryFromHomesPendingRowNeverWritesItIntoAnotherDiary() {
        // Today's diary "t" exists beforehand, so any write into the wrong diary shows up as a
        // change in it.
        save("t", today, text("今天的日记已经写好了"))
        val day = today.minusDays(1)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)
            .putExtra(HomeActivity.EXTRA_YEAR, day.year).putExtra(HomeActivity.EXTRA_MONTH, day.monthValue)).setup().get()
        idle()
        val rows = home.binding.recyclerView
        // The pending row for the chosen day exists only because the month is passed through the
        // EXTRA_YEAR and EXTRA_MONTH extras.
        val row = rows.models!!.indexOfFirst { it is PendingDateItem && it.day == day.dayOfMonth }
        rows.scrollToPosition(row)
        // The RecyclerView is measured and laid out at 1080×1920 so the view holder for the
        // scrolled-to row is actually bound.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.tvPending).performClick()
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, started(home)).setup().get()
        later()
        type(editor, "补写${day}：下午在图书馆读书。")
        later()

        @Suppress("DEPRECATION") editor.onBackPressed()
        assertTrue(editor.isFinishing)
        // Runs the callbacks one by one until another diary is loaded, if ever; then the action button, pressed while the screen closes, saves the page.
        val loaded = ViewModelProvider(editor, DependencyProvider.provideViewModelFactory())[DiaryViewModel::class.java].currentDiary
        val looper = shadowOf(Looper.getMainLooper())
        // Up to 200 steps. While "t" is not loaded, it runs one queued task, or sleeps 5 ms if the
        // queue is empty. Once "t" is current, the remaining steps do nothing, so the click below
        // happens with the other diary loaded.
        repeat(200) { if (loaded.value?.id != "t") if (looper.isIdle) Thread.sleep(5) else looper.runOneTask() }
        click(editor.findViewById(R.id.btnAction))
        // Today's content must match the original exactly, while the typed text must end up only
        // in the past day's diary.
        assertEquals("""{"alignment":"left","segments":[${text("今天的日记已经写好了")}]}""", stored(today)!!.content)
        assertTrue(stored(day)!!.content.contains("补写${day}：下午在图书馆读书。"))
    }

    @Test
    fun anUntouchedNewDiaryIsRemovedOnLeave() {
        val day = today.minusDays(3)
        // Opening a date with no diary stores one at once, which the next assertion checks.
        val editor = openDate(day)
        assertTrue(stored(day) != null)
        // Nothing was typed, so leaving through the action button deletes that stored row.
        click(editor.findViewById(R.id.btnAction))
        assertTrue(editor.isFinishing)
        assertNull(stored(day))
    }

    @Test
    fun swipingShowsTheNeighbourDiaryAndTypingSavesIntoIt() {
        save("a", today.minusDays(2), text("前天写下的第一篇日记"))
        save("b", today.minusDays(1), text("昨天写下的第二篇日记"))
        // With "a", two days back, at item 1, the newer diary "b" sits at item 0, so the older
        // diary has the higher index.
        val editor = open { putExtra("diary_id", "a") }
        val pager = editor.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        assertEquals("前天写下的第一篇日记", page(editor).getPlainText())

        // Passing false jumps to the page without a smooth scroll.
        pager.setCurrentItem(0, false)
        later()
        assertEquals("昨天写下的第二篇日记", page(editor).getPlainText())
        type(editor, "，补一句")
        later()
        assertTrue(stored(today.minusDays(1))!!.content.contains("昨天写下的第二篇日记，补一句"))
        // The diary that was left keeps its single segment unchanged.
        assertEquals(text("前天写下的第一篇日记"), JSONObject(stored(today.minusDays(2))!!.content).getJSONArray("segments").getJSONObject(0).toString())
    }

    @Test
    fun aSwipeThatSettlesBeforeTheNewPageIsLoadedSavesNothingIntoTheDiaryLeft() {
        save("a", today.minusDays(2), text("前天写下的第一篇日记"))
        save("b", today.minusDays(1), text("昨天写下的第二篇日记"))
        val pager = open { putExtra("diary_id", "a") }.findViewById<ViewPager2>(R.id.viewPager)
        // A drag of exactly one page settles at once on release, before the new page's diary has been read.
        fun drag(pages: Int) {
            pager.beginFakeDrag()
            pager.fakeDragBy(pages * pager.width.toFloat())
            pager.endFakeDrag()
            later()
        }
        drag(1)
        drag(-1)
        drag(1)
        assertEquals(0, pager.currentItem)
        // Both diaries must still hold only their original segment after the fast swipes.
        assertEquals(text("前天写下的第一篇日记"), JSONObject(stored(today.minusDays(2))!!.content).getJSONArray("segments").getJSONObject(0).toString())
        assertEquals(text("昨天写下的第二篇日记"), JSONObject(stored(today.minusDays(1))!!.content).getJSONArray("segments").getJSONObject(0).toString())
    }

    @Test
    fun theEditorStyleHeaderShowsTheWholeChineseDate() {
        save("d", LocalDate.of(2024, 6, 7), text("端午前"))
        val header = page(open { putExtra("diary_id", "d") }).requireView().findViewById<android.widget.TextView>(R.id.tvDate)
        // The header spells the whole date in Chinese numerals, one digit at a time for the year.
        assertEquals("二零二四年六月七日", header.text.toString())
    }

    @Test
    fun contentOverTheLimitIsNotSavedAndWarns() {
        // One character repeated MAX_WORD_COUNT times sits exactly at the limit.
        val words = "字".repeat(DiaryContentLimit.MAX_WORD_COUNT)
        // Trailing whitespace and an image segment on top of the limit still count as within it.
        assertFalse(DiaryContentLimit.isOverLimit("""{"segments":[${text("$words \n ")},${image("x")}]}"""))
        // A single extra character in a second segment goes over the limit.
        assertTrue(DiaryContentLimit.isOverLimit("""{"segments":[${text(words)},${text("多")}]}"""))

        val editor = openDate(today)
        // Typing limit + 1 characters must leave the stored content empty and show the limit
        // message as a toast.
        type(editor, "${words}多")
        later()
        assertEquals("""{"alignment":"left","segments":[]}""", stored(today)!!.content)
        assertTrue(ShadowToast.getLatestToast().view!!.texts().contains(DiaryContentLimit.LIMIT_EXCEEDED_MESSAGE))
    }

    @Test
    fun savedDiaryIsUploadedWhenCloudSyncIsOnAndNotQueuedWhenTheWriteFails() {
        var scheduled = false
        // When persist returns false, run returns false and scheduleUpload is never called.
        assertFalse(runBlocking { DiarySaveSyncPipeline(persist = { false }, scheduleUpload = { scheduled = true }).run() })
        assertFalse(scheduled)

        // Uploading needs a logged-in member whose cloudSync is on in the server's store.
        val userId = TestBackend.login(app, "13900060001")
        TestBackend.server.store().user(userId).cloudSync = "true"
        TestBackend.makeMember("13900060001")
        val editor = openDate(today)
        type(editor, "同步到云端的一天")
        later()
        // Polls the server's store until the typed text arrives there.
        until { TestBackend.server.store().diary(userId, today.toString())?.content?.contains("同步到云端的一天") == true }
        editor.finish()
    }

    @Test
    fun imageBlockMetricsLeaveTheGapAroundThePicture() {
        // With a base of 40, a multiplier of 1 and no extra spacing, a 100 px picture with a 10 px
        // gap gives a line height of 120, which is 100 + 10 + 10.
        val plain = DiaryTextLayoutPolicy(baseTextHeightPx = 40, multiplier = 1f, extraPx = 0f)
        assertEquals(DiaryImageBlockMetrics(-120, 0, 10, 120), calculateImageBlockMetrics(100, 10, plain))
        // After a text line the native line spacing already counts toward the gap above.
        val spaced = DiaryTextLayoutPolicy(baseTextHeightPx = 40, multiplier = 1.5f, extraPx = 0f)
        // After a text line the top offset drops to 0, and the line still holds at least the 100
        // px picture.
        val afterText = calculateImageBlockMetrics(100, 10, spaced, hasTextLineBefore = true)
        assertEquals(0, afterText.drawTopOffset)
        assertTrue(afterText.finalLineHeight >= 100)
        // A picture of zero height yields all-zero metrics.
        assertEquals(DiaryImageBlockMetrics(0, 0, 0, 0), calculateImageBlockMetrics(0, 10, plain))
    }

    @Test
    fun richContentRoundTripsThroughTheEditorWithItsLayoutSpans() {
        // Center alignment, a path that does not exist and text with two leading newlines together
        // test that the round trip keeps each part as it is.
        val content = """{"alignment":"center","segments":[${text("第一段")},${image("missing.jpg")},${text("\n\n第二段")}]}"""
        runBlocking { DependencyProvider.diaryRepository.saveDiary(DiaryEntity(id = "r", date = today.toString(), content = content, alignment = "center")) }
        val editor = open { putExtra("diary_id", "r") }
        val input = page(editor).getRichEditor()
        // The JSON the page produces must equal the stored string character for character.
        assertEquals(content, page(editor).getContentJson())
        val shown = input.text!!
        // The image appears in the text as the object replacement character U+FFFC.
        val imageAt = shown.indexOf('\uFFFC')
        // There is exactly one separator, starting one character before the image, and one legacy
        // spacer, starting two characters after it.
        assertEquals(imageAt - 1, shown.getSpanStart(shown.getSpans(0, shown.length, LayoutOnlySeparatorSpan::class.java).single()))
        assertEquals(imageAt + 2, shown.getSpanStart(shown.getSpans(0, shown.length, LegacyImageSpacerSpan::class.java).single()))
        assertTrue(shown.getSpans(0, shown.length, ImageSpan::class.java).single() is DiaryImageBlockSpan)
    }

    /** MediaStore as PictureSelector queries it: [count] pictures, each [photo], a page at a time when asked. */
    class Media : ContentProvider() {
        /**
         * A var, so a test can add rows after the provider is registered.
         */
        var count = 1
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, args: Bundle?, cancel: CancellationSignal?): MatrixCursor {
            val file = File(context!!.cacheDir, "photo.png")
            // Ids run from 1 to count, and every row points at the same cached file.
            val rows = (1L..count).map { id ->
                mapOf(
                    "_id" to id, "_data" to file.path, "mime_type" to "image/png", "width" to 64, "height" to 48,
                    "_size" to file.length(), "bucket_id" to 7L, "bucket_display_name" to "Camera", "_display_name" to "photo.png"
                )
            }
            // With no projection, all keys of the first row become the columns.
            val columns = projection ?: rows[0].keys.toTypedArray()
            // Reads a limit in the form "N offset M". For example, with count 70, "60 offset 60"
            // returns the last 10 rows. With no argument, it returns all rows.
            val (limit, offset) = args?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)?.split(" offset ")?.map { it.toInt() } ?: listOf(count, 0)
            val page = rows.drop(offset).take(limit)
            // Any column the map lacks is filled with 1.
            return MatrixCursor(columns).apply { page.forEach { row -> addRow(columns.map { row[it] ?: 1 }) } }
        }
        /**
         * The older query overload forwards to the Bundle version, ignoring selection and sort
         * order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) = query(uri, projection, null, null)
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun pickThePhoto(editor: DiaryEditorActivity, maxSelect: Int) {
        // The image button must open the picker with the expected max_select.
        click(editor.findViewById(R.id.btnImage))
        val request = started(editor)
        assertEquals(ImagePickerActivity::class.java.name, request.component!!.className)
        assertEquals(maxSelect, request.getIntExtra("max_select", 0))
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, request).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 holds the camera cell, so the one photo is at position 1 and the grid has two
        // items.
        until { grid.adapter!!.itemCount == 2 && grid.findViewHolderForAdapterPosition(1) != null }
        click(grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.layoutImage))
        // Done returns the choice to the editor and finishes the picker.
        click(picker.findViewById(R.id.btnDone))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun nonMemberAddsOnePictureThroughThePickerAndTheUploadThenIsSentToSubscribe() {
        TestBackend.login(app, "13900060002")
        photo()
        // The provider is registered under the "media" authority, and the permission is granted so
        // the picker can read it.
        Robolectric.setupContentProvider(Media::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val editor = openDate(today)
        type(editor, "今天")

        // A non-member may pick only one picture.
        pickThePhoto(editor, 1)
        // The image segment is saved only after the upload finishes.
        until { stored(today)!!.content.contains("\"image\"") }
        // Exactly one file reached the server, and its URL must become the segment's path.
        val url = TestBackend.server.store().files().single().url
        val segments = JSONObject(stored(today)!!.content).getJSONArray("segments")
        val imageSegment = (0 until segments.length()).map { segments.getJSONObject(it) }.single { it.getString("type") == "image" }
        assertEquals(url, imageSegment.getString("path"))
        assertEquals(64, imageSegment.getInt("width"))
        assertTrue(segments.getJSONObject(0).getString("content").startsWith("今天"))

        // With the one free picture used, the image button now sends the user to subscribe.
        click(editor.findViewById(R.id.btnImage))
        assertEquals(SubscriptionActivity::class.java.name, started(editor).component!!.className)
    }

    @Test
    fun aPhotoTakenInThePickerLeavesTheWholeLibraryInTheGrid() {
        val file = photo()
        // Seventy photos plus the camera cell make 71 grid items.
        val media = Robolectric.setupContentProvider(Media::class.java, "media").apply { count = 70 }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val editor = openDate(today)
        click(editor.findViewById(R.id.btnImage))
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, started(editor)).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        until { grid.adapter!!.itemCount == 71 && grid.findViewHolderForAdapterPosition(0) != null }

        click(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.layoutCamera))
        // There is no camera here: the shot lands in MediaStore and PictureSelector hands it on.
        media.count = 71
        val shot = LocalMedia.create().apply { path = "content://media/external/images/media/71"; realPath = file.path; mimeType = "image/png"; bucketId = 7 }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(shot))
        later()
        until { grid.adapter!!.itemCount == 72 }
    }

    @Test
    fun aPreSelectedPictureTheUserUnchecksStaysUncheckedInAnotherAlbum() {
        val path = photo().path
        Robolectric.setupContentProvider(Media::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val editor = openDate(today)
        var picked: List<LocalMedia>? = null
        // Opens with room for 9 and the photo already selected; the callback keeps the final
        // choice.
        ImagePickerHelper.openGallery(editor, 9, listOf(path)) { picked = it }
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, started(editor)).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        until { grid.findViewHolderForAdapterPosition(1) != null }
        // Tapping the preselected photo unchecks it.
        click(grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.layoutImage))

        click(picker.findViewById(R.id.layoutAlbumSelector))
        val albums = picker.findViewById<RecyclerView>(R.id.recyclerViewAlbum)
        // All provider rows share one bucket, and the list shows two albums.
        assertEquals(2, albums.adapter!!.itemCount)
        click(albums.findViewHolderForAdapterPosition(1)!!.itemView)
        click(picker.findViewById(R.id.btnDone))
        // After switching albums the photo must stay unchecked, so Done returns an empty list.
        assertEquals(emptyList<LocalMedia>(), picked)
    }

    @Test
    fun memberMayPickUpToTwentyPicturesPerDiary() {
        TestBackend.login(app, "13900060003")
        TestBackend.makeMember("13900060003")
        // The diary already holds one image.
        save("m", today, text("有图"), image("/missing/a.jpg"))
        val editor = open { putExtra("diary_id", "m") }
        click(editor.findViewById(R.id.btnImage))
        val request = started(editor)
        assertEquals(ImagePickerActivity::class.java.name, request.component!!.className)
        // 19 equals the limit of 20 minus the one image already in the diary.
        assertEquals(19, request.getIntExtra("max_select", 0))
    }

    @Test
    fun tappingAPictureOpensThePreviewThatSharesAndRemovesIt() {
        TestBackend.login(app, "13900060004")
        // A real upload gives the cloud URL that the preview shares and deletes.
        val uploaded = runBlocking { ImageUploader.upload(app, photo().path) } as ImageUploader.UploadResult.Success
        save("p", today, text("海边的照片"), image(uploaded.cloudUrl))
        val editor = open { putExtra("diary_id", "p") }
        later()

        val input = page(editor).getRichEditor()
        val shown = input.text!!
        val span = shown.getSpans(0, shown.length, ImageSpan::class.java).single() as DiaryImageBlockSpan
        val start = shown.getSpanStart(span)
        val bounds = span.drawable.bounds
        // x is the span's start position plus left padding plus a quarter of the picture's width,
        // so the point lies inside the picture.
        val x = input.layout.getPrimaryHorizontal(start) + input.totalPaddingLeft + bounds.width() / 4f
        // y is the line top plus the span's draw offset and top padding, minus scroll, plus half
        // the height: the vertical middle of the drawn picture.
        val y = input.layout.getLineTop(input.layout.getLineForOffset(start)) + span.drawTopOffset(input.paint, shown, start) +
            input.totalPaddingTop - input.scrollY + bounds.height() / 2f
        // A down event followed by an up event at the same point makes a tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        }
        val request = started(editor)
        assertEquals(ImagePreviewActivity::class.java.name, request.component!!.className)

        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, request).setup().get()
        preview.findViewById<View>(R.id.btnShare).performClick()
        var chooser: Intent? = null
        // Sharing starts the chooser after background work, so the test polls until an intent is
        // started.
        until { chooser = started(preview); chooser != null }
        // The chooser wraps the actual ACTION_SEND intent, and its stream must come from the app's
        // file provider.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.valrebex.suji.fileprovider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)

        // Delete finishes the preview and removes the image segment, leaving only the text.
        click(preview.findViewById(R.id.btnDelete))
        assertTrue(preview.isFinishing)
        later()
        assertEquals("""{"alignment":"left","segments":[${text("海边的照片")}]}""", stored(today)!!.content)
    }

    /**
     * Each paper view is tagged with its id; single fails if zero or more than one child matches.
     */
    private fun paper(editor: DiaryEditorActivity, id: Int): View {
        val items = editor.findViewById<ViewGroup>(R.id.layoutPaperItems)
        return (0 until items.childCount).map { items.getChildAt(it) }.single { it.tag == id }
    }

    @Test
    fun nonMemberChoosesAFreePaperButPapersFromThreeSendToSubscribe() {
        val editor = openDate(today)
        click(editor.findViewById(R.id.btnPaper))
        // The paper strip shows 21 papers once it is opened.
        assertEquals(21, editor.findViewById<ViewGroup>(R.id.layoutPaperItems).childCount)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.scrollViewPaper).visibility)

        // Paper 2 is free, so it applies to the diary and also becomes the default.
        click(paper(editor, 2))
        assertEquals(2, stored(today)!!.backgroundId)
        assertEquals(2, SharedPreferencesHelper.getInt(app, "default_diary_background_id", 1))

        // Paper 3 sends a non-member to subscribe, and the diary keeps paper 2.
        click(paper(editor, 3))
        assertEquals(SubscriptionActivity::class.java.name, started(editor).component!!.className)
        assertEquals(2, stored(today)!!.backgroundId)
    }

    @Test
    fun memberChoosesAnyPaperAndItBecomesTheDefaultForNewDiaries() {
        TestBackend.login(app, "13900060005")
        TestBackend.makeMember("13900060005")
        val editor = openDate(today)
        click(editor.findViewById(R.id.btnPaper))
        click(paper(editor, 3))
        // A member sees no subscription screen.
        assertNull(started(editor))
        assertEquals(3, stored(today)!!.backgroundId)

        // A newly created diary takes the default paper 3 that was just chosen.
        openDate(today.minusDays(1))
        assertEquals(3, stored(today.minusDays(1))!!.backgroundId)
    }
}

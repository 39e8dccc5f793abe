/*
 * Drives the share, export and import screens under Robolectric against TestBackend and the app's
 * DependencyProvider database. Each test then checks what ends up on disk, in started intents, in
 * toasts and in the server store. Diaries are seeded with save(), using segment JSON built by
 * text(), and backup() writes ZIPs in the export format for the import tests. Asynchronous work is
 * awaited with waitFor() and confirm(), which idle until a condition holds, so every assertion
 * after them runs on settled state.
 */
package com.valrebex.suji

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.contrarywind.view.WheelView
import com.itextpdf.text.pdf.PdfDictionary
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.latestDialog
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.export.ExportActivity
import com.valrebex.suji.ui.export.ImportConflictActivity
import com.valrebex.suji.ui.export.ImportExportActivity
import com.valrebex.suji.ui.share.ShareActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.ExportManager
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.ImportManager
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Share as image, export ZIP (membership gate, date range), export PDF, import with conflicts. */
@RunWith(RobolectricTestRunner::class)
class ShareExportTest {
    /**
     * Re-read on each access rather than stored, so each use gets the application of the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * DAO of the app's database, used to read diaries back and to wipe them in the round-trip
     * test.
     */
    private val dao get() = DependencyProvider.database.diaryDao()

    /**
     * Builds content JSON with one left-aligned text segment. extra is spliced into the segments
     * array right after that segment, so it must start with a comma. t goes in unescaped and must
     * hold no quote or backslash. Example: text("hi") gives
     * {"alignment":"left","segments":[{"type":"text","content":"hi"}]}.
     */
    private fun text(t: String, extra: String = "") = """{"alignment":"left","segments":[{"type":"text","content":"$t"}$extra]}"""

    /**
     * Saves through the repository and blocks until done. userId defaults to empty; in the export
     * test such diaries count for the logged-in member, while one saved under another userId is
     * left out.
     */
    private fun save(id: String, date: String, content: String, userId: String = "") = runBlocking {
        DependencyProvider.diaryRepository.saveDiary(DiaryEntity(id = id, userId = userId, date = date, content = content))
    }

    /** Each test logs in under its own number: the backend stand-in (and its members) outlive a test. */
    private fun login(n: Int) = TestBackend.login(app, "1390070000$n")
    /**
     * Logs in, then marks that same number a member on TestBackend, and returns what login
     * returned; member(4) works with the number ending in 4.
     */
    private fun member(n: Int) = login(n).also { TestBackend.makeMember("1390070000$n") }

    /**
     * Text of the latest toast, or null when none has been shown; single() requires the toast view
     * to hold exactly one text.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.texts()?.single()

    /** FileProvider keeps its roots in a static cache that would still hold an earlier test's directories. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Pops the next started intent, so each call consumes one start and a second call sees the
     * next one.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** The file an ACTION_SEND chooser hands on through the FileProvider (Robolectric cannot open its descriptors). */
    private fun shared(chooser: Intent, type: String, dir: File): File {
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; it is unwrapped so its
        // action and MIME type can be checked as one pair.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to type, send.action to send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.valrebex.suji.fileprovider", uri.authority)
        // Maps the content URI back to a file by its last path segment. This holds only when the
        // provider path ends in the file name and dir is the directory it was shared from. The
        // file must be non-empty.
        return File(dir, uri.lastPathSegment!!).also { assertTrue(it.length() > 0) }
    }

    /**
     * The dialog must already be showing: this taps its confirm button, then idles until done
     * holds.
     */
    private fun confirm(done: () -> Boolean) {
        latestDialog()!!.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor(done)
    }

    /**
     * Idles one step at a time, for up to 500 rounds, until done returns true. It returns quietly
     * when the rounds run out, so callers assert the condition afterwards.
     */
    private fun waitFor(done: () -> Boolean) = repeat(500) { if (!done()) idle(1) }

    /**
     * exports/ under the app's external files dir; the tests expect exactly one file there after
     * an export.
     */
    private fun exportsDir() = File(app.getExternalFilesDir(null), "exports")

    /** A backup as another device writes it (file name and format of ExportManager). */
    private fun backup(vararg diaries: Pair<String, String>, version: String = "1.2", format: String = "suji-diary-export",
                       name: String = "suji_diary_all_20250101_120000.zip", entry: String = "diaries.json"): Uri {
        // Each text segment's content key is renamed to value, the key the export writes (see the
        // export assertions), and each id is imp- plus the date.
        val json = JSONObject().put("version", version).put("format", format).put("diaries", JSONArray().apply {
            diaries.forEach { (date, t) ->
                put(JSONObject().put("id", "imp-$date").put("date", date).put("createdAt", "2025-01-01 12:00:00")
                    .put("content", JSONObject(text(t).replace("\"content\"", "\"value\""))))
            }
        })
        // Written under cacheDir with the given name because the importer also checks file names.
        // The default name follows the export naming; the names tried in the file-name test do
        // not.
        val file = File(app.cacheDir, name)
        // A single ZIP entry, named by entry, holds the JSON; use closes the stream so the archive
        // is complete before anything reads it.
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry(entry)); it.write(json.toString().toByteArray()) }
        // A file URI, handed to the importer as if the ZIP picker had returned it.
        return Uri.fromFile(file)
    }

    /**
     * Walks the style, watermark and export tabs for one diary, checking preview texts, the saved
     * PNG with its media-scan broadcast, and the shared image.
     */
    @Test
    fun shareShowsTheDiaryInEachStyleSavesItAsPictureAndSharesIt() {
        save("d1", "2024-05-07", text("今天很好"))
        // The editor's share button starts this intent (extra diary_id).
        val share = Robolectric.buildActivity(ShareActivity::class.java,
            Intent(app, ShareActivity::class.java).putExtra(ShareActivity.EXTRA_DIARY_ID, "d1")).setup().get()
        // The preview is filled asynchronously; preview is a lambda so each check reads whatever
        // child is current.
        waitFor { share.binding.framePreview.childCount > 0 }
        val preview = { share.binding.framePreview.getChildAt(0) }
        // The date appears in Chinese numerals, not digits.
        assertTrue(preview().texts().containsAll(listOf("今天很好", "二零二四年五月七日")))
        val styles = share.binding.layoutStyleContent.layoutStyleItems
        // Clicks style items 4 down to 1, so style 1 ends up selected; every one of them keeps
        // layoutContent to the diary text alone.
        for (i in 4 downTo 1) {
            styles.getChildAt(i).performClick()
            assertEquals(listOf("今天很好"), preview().findViewById<View>(R.id.layoutContent).texts())
        }
        // Style 1, selected last, shows month.day and the weekday.
        assertTrue(preview().texts().containsAll(listOf("5.7", "周二"))) // calendar

        share.binding.tvTabWatermark.performClick()
        share.binding.layoutWatermarkContent.layoutRemoveWatermark.performClick()
        share.binding.layoutWatermarkContent.layoutRemoveDate.performClick()
        // After both toggles, the footer and date layouts are GONE.
        assertEquals(View.GONE, preview().findViewById<View>(R.id.layoutFooter).visibility)
        assertEquals(View.GONE, preview().findViewById<View>(R.id.layoutDate).visibility)

        share.binding.tvTabExport.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a frame: the preview gets laid out
        share.binding.layoutExportContent.btnDownload.performClick()
        // The picture goes into a Suji folder under the public Pictures directory and must be the
        // only file there.
        val png = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Suji").listFiles()!!.single()
        // Name pattern: Suji_, eight digits, underscore, six digits, .png.
        assertTrue(png.name.matches(Regex("Suji_\\d{8}_\\d{6}\\.png")) && png.length() > 0)
        // Exactly one media-scanner broadcast is sent, and it carries this file's URI.
        assertEquals(Uri.fromFile(png), shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.data)

        share.binding.layoutExportContent.btnShare.performClick()
        // Sharing hands the image through the provider from cacheDir/share.
        shared(started(share), "image/png", File(app.cacheDir, "share"))
    }

    /**
     * Membership is checked on each tap: the same screen, never recreated, redirects before the
     * upgrade and proceeds after it.
     */
    @Test
    fun importAndExportAreForMembersOnly() {
        // Logged in but not a member yet, so both entries lead to the subscription screen.
        login(0)
        val screen = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        screen.binding.layoutExportDiary.performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(screen).component!!.className)
        screen.binding.layoutImportDiary.performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(screen).component!!.className)

        // The number login(0) used, now made a member.
        TestBackend.makeMember("13900700000")
        screen.binding.layoutExportDiary.performClick()
        assertEquals(ExportActivity::class.java.name, started(screen).component!!.className)
        screen.binding.layoutImportDiary.performClick()
        // Import asks for a ZIP through a picker started for a result; the import tests answer it
        // with receiveResult.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "application/zip", pick.action to pick.type)
    }

    @Test
    fun exportAllWritesTheUsersDiariesAsJsonInAZipAndSharesIt() {
        // userId is compared with the userId field the export writes.
        val userId = member(1)
        save("a", "2024-05-07", text("hello"))
        // b carries one remote and one local image; c has only a local image; x belongs to another
        // user.
        save("b", "2024-06-07", text("world", """,{"type":"image","id":"i1","path":"https://img.example/1.jpg","width":4,"height":3},{"type":"image","id":"i2","path":"/local/2.jpg"}"""))
        save("c", "2024-06-08", """{"alignment":"left","segments":[{"type":"image","id":"i3","path":"/local/3.jpg"}]}""")
        save("x", "2024-06-09", text("not mine"), userId = "someone-else")
        val export = Robolectric.buildActivity(ExportActivity::class.java).setup().get()
        export.binding.btnExportZip.performClick()
        assertTrue(latestDialog()!!.window!!.decorView.texts().contains("确定要导出所有日记为压缩包吗？"))
        // The export finishes the activity once the ZIP is written and shared.
        confirm { export.isFinishing }

        // Exactly one file in exports, named suji_diary_all_ with the same digit pattern as the
        // PNG.
        val zip = exportsDir().listFiles()!!.single()
        assertTrue(zip.name.matches(Regex("suji_diary_all_\\d{8}_\\d{6}\\.zip")))
        assertTrue(export.isFinishing)
        // The shared file is the ZIP itself.
        assertEquals(zip, shared(started(export), "application/zip", exportsDir()))
        val json = JSONObject(ZipFile(zip).use { z ->
            assertEquals(listOf("diaries.json"), z.entries().toList().map { it.name })
            String(z.getInputStream(z.getEntry("diaries.json")).readBytes())
        })
        assertEquals("suji-diary-export" to "1.2", json.getString("format") to json.getString("version"))
        assertEquals(userId, json.getString("userId"))
        // totalCount 2: x belongs to another user, and c, whose only segment is a local image, is
        // not among the exported diaries.
        assertEquals(2, json.getJSONObject("exportInfo").getInt("totalCount"))
        val diaries = json.getJSONArray("diaries")
        // Newest date first: b, then a.
        assertEquals(listOf("b", "a"), (0 until diaries.length()).map { diaries.getJSONObject(it).getString("id") })
        val b = diaries.getJSONObject(0)
        // imageCount 1: of b's two images only the remote one is kept.
        assertEquals(1, b.getInt("imageCount"))
        // Text segments carry value instead of content, and the remote image's path becomes
        // remoteUrl, with width and height kept.
        assertEquals(
            JSONArray("""[{"type":"text","value":"world"},{"type":"image","id":"i1","remoteUrl":"https://img.example/1.jpg","width":4,"height":3}]""").toString(),
            b.getJSONObject("content").getJSONArray("segments").toString()
        )
    }

    @Test
    fun exportByTimeKeepsTheRangeInOrderAndExportsOnlyDiariesInIt() {
        member(2)
        save("may", "2024-05-31", text("may"))
        save("june", "2024-06-01", text("june"))
        val export = Robolectric.buildActivity(ExportActivity::class.java).setup().get()
        // Choosing export by time reveals the range fields.
        export.binding.layoutExportByTime.performClick()
        assertEquals(View.VISIBLE, export.binding.layoutTimeRange.visibility)
        // Sets a date through the wheel dialog. The year wheel starts at 1900 and month and day
        // are zero-based, so pick(field, 2024, 6, 1) sets items 124, 5 and 0.
        fun pick(field: View, year: Int, month: Int, day: Int) {
            field.performClick()
            // Idles so the dialog is showing before it is looked up, and again after confirming so
            // the field shows the new date.
            idle()
            val dialog = latestDialog()!!
            dialog.findViewById<WheelView>(R.id.wheelYear).currentItem = year - 1900
            dialog.findViewById<WheelView>(R.id.wheelMonth).currentItem = month - 1
            dialog.findViewById<WheelView>(R.id.wheelDay).currentItem = day - 1
            dialog.findViewById<View>(R.id.btnConfirm).performClick()
            idle()
        }
        pick(export.binding.tvStartTime, 2024, 6, 1)
        assertEquals("2024-06-01", export.binding.tvStartTime.text.toString())
        // The end field is left untouched and still admits the later diary; only the diary on the
        // start day is exported, not the one the day before.
        export.binding.btnExportZip.performClick()
        confirm { export.isFinishing }
        val json = ZipFile(exportsDir().listFiles()!!.single()).use { z -> String(z.getInputStream(z.getEntry("diaries.json")).readBytes()) }
        assertEquals(listOf("june"), JSONObject(json).getJSONArray("diaries").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } })

        // An end before the start pulls the start back to it; nothing is in [05-20, 05-20].
        val again = Robolectric.buildActivity(ExportActivity::class.java).setup().get()
        again.binding.layoutExportByTime.performClick()
        pick(again.binding.tvStartTime, 2024, 6, 1)
        pick(again.binding.tvEndTime, 2024, 5, 20)
        assertEquals("2024-05-20" to "2024-05-20", again.binding.tvStartTime.text.toString() to again.binding.tvEndTime.text.toString())
        again.binding.btnExportZip.performClick()
        // With nothing in range the wait ends on a toast rather than on finishing, and the screen
        // stays open.
        confirm { toast() != null }
        assertEquals("该时间段没有日记", toast())
        assertFalse(again.isFinishing)
    }

    @Test
    fun exportPdfEmbedsTheChosenFontAndThePicturesOnePagePerDiary() {
        member(3)
        // The font check on the PDF below follows this choice.
        FontManager.setFontType(app, FontManager.FontType.HANZI_PEN)
        val picture = File(app.filesDir, "p.png")
        // A 40x30 RGB PNG written with the JVM's ImageIO, used as b's local picture.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture)
        save("a", "2024-05-07", text("Teachers Day letter. 教师节快乐"))
        save("b", "2024-06-07", text("Second day", """,{"type":"image","id":"i1","path":"${picture.absolutePath}"}"""))
        // c holds only spaces.
        save("c", "2024-06-08", text("   "))
        val export = Robolectric.buildActivity(ExportActivity::class.java).setup().get()
        export.binding.btnExportPdf.performClick()
        confirm { export.isFinishing }
        val pdf = PdfReader(shared(started(export), "application/pdf", exportsDir()).readBytes())
        // Two pages for three diaries: the whitespace-only c gets none.
        assertEquals(2, pdf.numberOfPages)
        val firstPage = PdfTextExtractor.getTextFromPage(pdf, 1)
        // Page 1 is the newest diary with text, b, with its date in Chinese numerals.
        assertTrue(firstPage.contains("Second day"))
        assertTrue(firstPage.contains("二〇二四年六月七日"))
        assertTrue(PdfTextExtractor.getTextFromPage(pdf, 2).contains("Teachers Day letter. 教师节快乐"))
        // The first font in page 1's resources is a composite font. Its descendant's BaseFont has
        // a subset prefix before the plus sign, followed by the chosen font's name.
        val fonts = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT)
        val descendant = fonts.getAsDict(fonts.keys.first()).getAsArray(PdfName.DESCENDANTFONTS).getAsDict(0)
        assertTrue(descendant.getAsName(PdfName.BASEFONT).toString().endsWith("+LXGWWenKai-Regular"))
        // FontFile2 in the descriptor means the TrueType font program is embedded in the PDF.
        assertTrue(descendant.getAsDict(PdfName.FONTDESCRIPTOR).contains(PdfName.FONTFILE2))
        // The first XObject on page 1 is an Image: b's picture.
        val xobjects = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT)
        assertEquals(PdfName.IMAGE, (PdfReader.getPdfObject(xobjects.get(xobjects.keys.first())) as PdfDictionary).getAsName(PdfName.SUBTYPE))
    }

    @Test
    fun importWithoutConflictsAddsTheDiariesAndRequestsSync() {
        val userId = member(4)
        // Cloud sync is switched on at the server, and fetchAndSaveUserInfo copies it to the local
        // user, so uploads follow the import.
        TestBackend.server.store().user(userId).cloudSync = "true"
        runBlocking { DependencyProvider.userRepository.fetchAndSaveUserInfo() }
        val screen = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        screen.binding.layoutImportDiary.performClick()
        // Answers the picker with a backup holding two dates, neither of which exists locally.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(backup("2024-05-07" to "导入一", "2024-06-07" to "导入二")))
        waitFor { screen.isFinishing }
        // The toast reports the imported count, then the screen closes.
        assertEquals("导入成功：2 篇日记", toast())
        assertTrue(screen.isFinishing)
        val diary = runBlocking { dao.getDiaryByDate("2024-05-07", userId) }!!
        // The id from the backup is kept.
        assertEquals("imp-2024-05-07", diary.id)
        // On import the value key is turned back into content.
        assertEquals("""{"alignment":"left","segments":[{"type":"text","content":"导入一"}]}""", diary.content)
        // Uploads run asynchronously after the import; both diaries arrive, in date order.
        waitFor { TestBackend.server.store().diaries(userId).size == 2 }
        assertEquals(listOf("2024-05-07", "2024-06-07"), TestBackend.server.store().diaries(userId).map { it.diaryDate })
    }

    @Test
    fun conflictsLetTheUserKeepTheLocalOrTheImportedDiaries() {
        val userId = member(5)
        TestBackend.server.store().user(userId).cloudSync = "true"
        runBlocking { DependencyProvider.userRepository.fetchAndSaveUserInfo() }
        // A local diary on the backup's first date creates one conflict.
        save("local", "2024-05-07", text("本机"))
        val screen = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        screen.binding.layoutImportDiary.performClick()
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(backup("2024-05-07" to "导入一", "2024-06-07" to "导入二")))
        // The conflict check is asynchronous; this waits until some start is queued, and peeks so
        // the start is not consumed.
        waitFor { shadowOf(screen).peekNextStartedActivity()?.component != null }
        val intent = started(screen)
        assertEquals(ImportConflictActivity::class.java.name, intent.component!!.className)
        // Only the shared date is listed; the other date imports without asking.
        assertEquals(listOf("2024-05-07"), intent.getStringArrayListExtra("conflict_dates"))
        // id and first-segment text of the stored diary for a date, or null when there is none.
        fun content(date: String) = runBlocking { dao.getDiaryByDate(date, userId) }?.let { it.id to JSONObject(it.content).getJSONArray("segments").getJSONObject(0).getString("content") }

        // Both choices run from the same intent, one after the other, on the same database.
        val keep = Robolectric.buildActivity(ImportConflictActivity::class.java, intent).setup().get()
        assertTrue(keep.binding.layoutConflictDates.texts().containsAll(listOf("2024-05-07", "重复")))
        // With no choice made, Next keeps the local diary: one imported, one skipped.
        keep.binding.btnNext.performClick()
        waitFor { keep.isFinishing }
        assertEquals("导入成功：1 篇日记（已跳过 1 篇冲突）", toast())
        assertEquals("local" to "本机", content("2024-05-07"))
        assertEquals("imp-2024-06-07" to "导入二", content("2024-06-07"))

        val overwrite = Robolectric.buildActivity(ImportConflictActivity::class.java, intent).setup().get()
        // Choosing the imported side replaces the content but keeps the local diary's id.
        overwrite.binding.layoutImported.performClick()
        overwrite.binding.btnNext.performClick()
        waitFor { overwrite.isFinishing }
        assertEquals("local" to "导入一", content("2024-05-07"))
        assertTrue(overwrite.isFinishing)
        // The replaced content reaches the server asynchronously.
        waitFor { TestBackend.server.store().diary(userId, "2024-05-07")?.content?.contains("导入一") == true }
        assertTrue(TestBackend.server.store().diary(userId, "2024-05-07")!!.content.contains("导入一"))
    }

    @Test
    fun importChecksFileNameVersionAndFormatAndReadsBackWhatExportWrote() {
        member(6)
        // Calls ImportManager directly with the app DAO, without any screen.
        val manager = ImportManager(app, dao)
        fun check(uri: Uri) = runBlocking { manager.checkImportConflicts(uri) }
        // Version 1.1 is accepted.
        assertTrue(check(backup("2024-05-07" to "x", version = "1.1")).success)
        // Version 2.0, a foreign format, and diaries.json inside a folder all fail with the same
        // not-found-or-bad-format message.
        for (bad in listOf(backup(version = "2.0"), backup(format = "other-app"), backup(entry = "backup/diaries.json"))) {
            assertEquals("ZIP 文件中未找到 diaries.json 或格式不正确", check(bad).errorMessage)
        }
        // Names that do not follow the export pattern fail with a message that starts with the
        // file-name prefix.
        for (bad in listOf(backup(name = "suji_diary_backup.zip"), backup(name = "notes_20250101_120000.zip"))) {
            assertTrue(check(bad).errorMessage!!.startsWith("ZIP 文件名格式不正确"))
        }
        // What ExportManager writes imports again unchanged.
        save("a", "2024-05-07", text("hello", """,{"type":"image","id":"i1","path":"https://img.example/1.jpg"}"""))
        // filePath names the ZIP that the export wrote.
        val exported = runBlocking { ExportManager(app, dao).exportAllDiaries() }
        val before = runBlocking { dao.getDiaryById("a", AuthManager.getUserId(app)!!) }!!
        // The database is emptied so the import adds the diary instead of reporting a conflict.
        runBlocking { dao.deleteAll() }
        val result = runBlocking { manager.performImport(Uri.fromFile(File(exported.filePath!!))) }
        assertEquals(1, result.importedCount)
        val after = runBlocking { dao.getDiaryById("a", AuthManager.getUserId(app)!!) }!!
        // before.content is reparsed and reserialized by JSONObject so its formatting matches what
        // the import stores; the remote image survives the round trip.
        assertEquals(JSONObject(before.content).toString(), after.content)
    }
}

/*
 * Packs the current user's diaries into a ZIP holding one diaries.json file, and can pass that
 * file to the system share sheet. Both public export methods read rows from the DAO on the IO
 * dispatcher and hand them to exportDiaries. That method writes the archive from
 * generateExportJson, which runs each diary through convertDiaryToJson and drops diaries whose
 * cleaned content has no segments. Failures come back as an ExportResult with an error message,
 * not as thrown exceptions. shareExportFile takes the filePath of a successful result and exposes
 * it through a FileProvider URI.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.entity.DiaryEntity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 数据导出管理器
 * 负责将本地日记打包为 ZIP 文件（包含 diaries.json）
 */
class ExportManager(
    private val context: Context,
    private val diaryDao: DiaryDao
) {

    /**
     * Day-precision format used both for the DAO range query strings and for the file name suffix,
     * so the range in the name always matches the range queried.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Formats createdAt, modifiedAt and exportedAt inside the JSON; Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /**
     * Carries how many diaries survived filtering next to the serialized text, so exportDiaries
     * can refuse an empty archive without parsing the JSON again.
     */
    private data class ExportJson(val content: String, val diaryCount: Int)

    companion object {
        // Written at the root of diaries.json as "format" and "version", so a reader can recognise
        // the file and its layout.
        private const val EXPORT_FORMAT = "suji-diary-export"
        private const val EXPORT_VERSION = "1.2"
    }

    /**
     * 导出结果
     */
    data class ExportResult(
        val success: Boolean,
        val filePath: String? = null,
        val errorMessage: String? = null
    )

    /**
     * 导出所有日记为 ZIP 文件（包含 diaries.json）
     */
    suspend fun exportAllDiaries(): ExportResult = withContext(Dispatchers.IO) {
        try {
            // With no signed-in user the id falls back to an empty string instead of failing the
            // export.
            val diaries = diaryDao.getAllDiaries(AuthManager.getUserId(context) ?: "")
            if (diaries.isEmpty()) {
                // Returning from the withContext block here ends the export before any directory
                // or file is created.
                return@withContext ExportResult(
                    success = false,
                    errorMessage = "没有可导出的日记"
                )
            }

            // exportDiaries catches its own errors, so the catch below only sees failures from the
            // DAO or from the user-id lookup.
            exportDiaries(diaries, "all")

        } catch (e: Exception) {
            e.printStackTrace()
            ExportResult(
                success = false,
                errorMessage = "导出失败：${e.message}"
            )
        }
    }

    /**
     * 导出指定时间段的日记为 ZIP 文件（包含 diaries.json）
     */
    suspend fun exportDiariesByDateRange(
        startDate: Date,
        endDate: Date
    ): ExportResult = withContext(Dispatchers.IO) {
        try {
            // Both bounds are cut to yyyy-MM-dd strings, so any time of day in startDate or
            // endDate has no effect on the query.
            val startStr = dateFormat.format(startDate)
            val endStr = dateFormat.format(endDate)

            val diaries = diaryDao.getDiariesByDateRange(startStr, endStr, AuthManager.getUserId(context) ?: "")
            if (diaries.isEmpty()) {
                return@withContext ExportResult(
                    success = false,
                    errorMessage = "该时间段没有日记"
                )
            }

            // Gives file names of the form suji_diary_<start>_to_<end>_<timestamp>.zip.
            val filenameSuffix = "${startStr}_to_${endStr}"
            exportDiaries(diaries, filenameSuffix)

        } catch (e: Exception) {
            e.printStackTrace()
            ExportResult(
                success = false,
                errorMessage = "导出失败：${e.message}"
            )
        }
    }

    private fun exportDiaries(diaries: List<DiaryEntity>, filenameSuffix: String): ExportResult {
        try {
            val exportDir = File(context.getExternalFilesDir(null), "exports")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }

            // The second-precision timestamp keeps repeated exports of the same range under
            // separate file names.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val zipFileName = "suji_diary_${filenameSuffix}_${timestamp}.zip"
            val zipFile = File(exportDir, zipFileName)

            // 生成 JSON 内容
            val jsonResult = generateExportJson(diaries)
            // The DAO may return rows that convertDiaryToJson drops entirely, for example diaries
            // holding only local images, so this second empty check is needed before a file is
            // written.
            if (jsonResult.diaryCount == 0) {
                return ExportResult(
                    success = false,
                    errorMessage = "没有可导出的日记"
                )
            }

            // 创建 ZIP，仅包含 diaries.json
            ZipOutputStream(FileOutputStream(zipFile)).use { zipOut ->
                zipOut.putNextEntry(ZipEntry("diaries.json"))
                // Encoded as UTF-8 so Chinese text round-trips; use closes both streams even if
                // the write throws.
                zipOut.write(jsonResult.content.toByteArray(Charsets.UTF_8))
                zipOut.closeEntry()
            }

            // The absolute path is what shareExportFile later expects.
            return ExportResult(
                success = true,
                filePath = zipFile.absolutePath
            )

        } catch (e: Exception) {
            e.printStackTrace()
            return ExportResult(
                success = false,
                errorMessage = "创建导出文件失败：${e.message}"
            )
        }
    }

    /**
     * 生成导出 JSON（v1.2：缺失远程图片不写入 diary JSON；空白快照不导出）
     */
    private fun generateExportJson(diaries: List<DiaryEntity>): ExportJson {
        val rootJson = JSONObject()

        // mapNotNull removes diaries with no kept segments, so totalCount and the array length
        // count exported entries, not DAO rows.
        val diariesArray = diaries
            .mapNotNull { convertDiaryToJson(it) }

        // 根元数据
        rootJson.put("version", EXPORT_VERSION)
        rootJson.put("format", EXPORT_FORMAT)
        rootJson.put("exportInfo", JSONObject().apply {
            put("exportedAt", dateTimeFormat.format(Date()))
            put("appVersion", getAppVersion())
            put("totalCount", diariesArray.size)
        })
        // The id here comes from the stored "user_id" preference, not from AuthManager as in the
        // queries.
        rootJson.put("userId", com.valrebex.suji.utils.SharedPreferencesHelper.getString(context, "user_id", ""))

        // 日记内容数组
        rootJson.put("diaries", JSONArray().also { array ->
            for (json in diariesArray) array.put(json)
        })

        // Pretty-printed with a two-space indent.
        return ExportJson(rootJson.toString(2), diariesArray.size)
    }

    /**
     * 将日记实体转换为 JSON 对象
     */
    private fun convertDiaryToJson(diary: DiaryEntity): JSONObject? {
        val json = JSONObject().apply {
            put("id", diary.id)
            put("date", diary.date)
            put("createdAt", dateTimeFormat.format(Date(diary.createdAt)))
            put("modifiedAt", dateTimeFormat.format(Date(diary.modifiedAt)))
        }

        // 解析内容 JSON，解析失败时使用仅含对齐方式的空内容
        val contentRoot = try {
            // When the stored content is not valid JSON, the fallback has an empty segments array,
            // so this diary is later dropped by the hasContent check.
            JSONObject(diary.content)
        } catch (_: Exception) {
            JSONObject().apply {
                put("alignment", diary.alignment)
                put("segments", JSONArray())
            }
        }

        val cleanedContent = JSONObject().apply {
            // getAlignmentString receives both the parsed root and the entity's own alignment.
            put("alignment", RichTextJsonUtils.getAlignmentString(contentRoot, diary.alignment))
        }

        val segments = JSONArray()
        val oldSegments = contentRoot.optJSONArray("segments") ?: JSONArray()
        for (i in 0 until oldSegments.length()) {
            val oldSeg = oldSegments.getJSONObject(i)
            // optString gives "" for a missing type; that and any type other than text or image
            // match no branch, so such segments are left out.
            val type = oldSeg.optString("type")

            when (type) {
                "text" -> segments.put(JSONObject().apply {
                    put("type", "text")
                    put("value", RichTextJsonUtils.getTextValue(oldSeg))
                })

                "image" -> {
                    val imageId = oldSeg.optString("id")
                    val imageUrl = RichTextJsonUtils.getImageSource(oldSeg)
                    // 缺失或本地路径的图片不写入
                    if (imageUrl.startsWith("http")) {
                        segments.put(JSONObject().apply {
                            put("type", "image")
                            put("id", imageId)
                            put("remoteUrl", imageUrl)
                            // Size keys are copied only when present; a non-numeric value becomes
                            // 0.
                            if (oldSeg.has("width")) put("width", oldSeg.optInt("width", 0))
                            if (oldSeg.has("height")) put("height", oldSeg.optInt("height", 0))
                        })
                    }
                }
            }
        }

        cleanedContent.put("segments", segments)

        val hasContent = segments.length() > 0
        if (!hasContent) return null

        // 统计字数和图片数
        var wordCount = 0
        var imageCount = 0
        // Counts come from the cleaned segments, so skipped local images never add to imageCount.
        for (i in 0 until segments.length()) {
            val segment = segments.getJSONObject(i)
            when (segment.optString("type")) {
                "text" -> {
                    val text = RichTextJsonUtils.getTextValue(segment)
                    wordCount += DiaryStatsUtils.countWords(text)
                }
                "image" -> imageCount++
            }
        }
        json.put("wordCount", wordCount)
        json.put("imageCount", imageCount)
        // JSONObject.NULL writes an explicit null; putting a Kotlin null would remove the key
        // instead.
        json.put("backgroundId", diary.backgroundId ?: JSONObject.NULL)
        json.put("content", cleanedContent)

        return json
    }

    /**
     * 获取应用版本
     */
    private fun getAppVersion(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Falls back to "1.0.0" both when versionName is null and when the package lookup
            // throws.
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    /**
     * 分享导出的文件
     */
    fun shareExportFile(filePath: String) {
        try {
            val file = File(filePath)
            // A missing file returns silently, giving the caller no sign that nothing was shared.
            if (!file.exists()) return

            // The authority must match a FileProvider declared as <package>.fileprovider whose
            // paths cover the exports directory; otherwise this throws and the catch below
            // swallows it.
            val uri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/zip"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(Intent.createChooser(shareIntent, "分享日记"))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

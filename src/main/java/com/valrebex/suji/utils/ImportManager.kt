/*
 * Imports diary entries from a ZIP export into the local diary database for the current user. Both
 * public suspend entry points run on the IO dispatcher and first check the display name of the
 * file against the expected export pattern before opening the archive. checkImportConflicts reads
 * diaries.json straight from the ZIP stream and only reports which dates already exist, while
 * performImport unpacks the archive into a temporary cache folder, validates the JSON and writes
 * each entry. Each entry is turned into a DiaryEntity with normalized rich-text content.
 * Conflicting entries are then either skipped or overwritten.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.entity.DiaryEntity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 日记导入管理器
 * 从 ZIP 文件导入日记
 */
class ImportManager(
    private val context: Context,
    private val diaryDao: DiaryDao
) {
    companion object {
        private const val TAG = "ImportManager"
        /**
         * The export's top-level "version" string must be one of these exactly; a JSON number
         * would not pass this set check.
         */
        private val SUPPORTED_VERSIONS = setOf("1.1", "1.2")
        private const val REQUIRED_FORMAT = "suji-diary-export"
        private const val JSON_FILE_NAME = "diaries.json"
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Parses each entry's "createdAt" in the device's default locale; other formats make
     * convertJsonToDiary fall back to the current time.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * 导入结果
     */
    data class ImportResult(
        val success: Boolean,
        val importedCount: Int = 0,
        val conflictCount: Int = 0,
        val conflictDates: List<String> = emptyList(),
        val errorMessage: String? = null
    )

    /**
     * 验证 ZIP 文件名格式
     * 预期格式：suji_diary_..._yyyyMMdd_HHmmss.zip
     */
    fun validateZipFileName(fileName: String): Boolean {
        // The extension check also guarantees that lastIndexOf('.') below finds a dot, so the
        // substring call cannot get -1.
        if (!fileName.endsWith(".zip", ignoreCase = true)) {
            Log.w(TAG, "Invalid file extension: $fileName")
            return false
        }

        val nameWithoutExt = fileName.substring(0, fileName.lastIndexOf('.'))
        val parts = nameWithoutExt.split("_")

        // At least prefix, prefix, date and time are needed, so "suji_diary_11112222_333444.zip"
        // (4 parts) passes with no middle part, and "suji_diary_x_11112222_333444.zip" gives 5
        // parts.
        if (parts.size < 4) {
            Log.w(TAG, "Invalid filename format: $fileName, parts=${parts.size}")
            return false
        }

        if (parts[0] != "suji" || parts[1] != "diary") {
            Log.w(TAG, "Invalid filename prefix: ${parts[0]}_${parts[1]}")
            return false
        }

        // The timestamp is taken from the last two parts whatever sits between them and the
        // prefix.
        val datePart = parts[parts.size - 2]
        val timePart = parts[parts.size - 1]

        val dateTimeStr = datePart + timePart
        // Only the combined 14 digits are checked, so an 8+6 split such as "11112222" and "333444"
        // matches, and any other split that still totals 14 digits also matches.
        if (!dateTimeStr.matches(Regex("\\d{8}\\d{6}"))) {
            Log.w(TAG, "Invalid timestamp format: $dateTimeStr")
            return false
        }

        Log.d(TAG, "Valid ZIP filename: $fileName")
        return true
    }

    /**
     * 检查导入是否有冲突
     * @param uri ZIP 文件的 URI
     * @return ImportResult 包含冲突信息
     */
    suspend fun checkImportConflicts(uri: Uri): ImportResult = withContext(Dispatchers.IO) {
        // Any exception, including JSON errors from getJSONArray or getString, becomes a failed
        // result carrying the exception message instead of propagating to the caller.
        try {
            val fileName = getFileNameFromUri(uri) ?: return@withContext ImportResult(
                success = false,
                errorMessage = "无法获取文件名"
            )

            if (!validateZipFileName(fileName)) {
                return@withContext ImportResult(
                    success = false,
                    errorMessage = "ZIP 文件名格式不正确，应为：suji_diary_xxx.zip"
                )
            }

            // Every early return inside the inner try still runs the finally block, so this folder
            // is removed on every path that reaches it.
            val tempDir = File(context.cacheDir, "import_temp_${System.currentTimeMillis()}")
            tempDir.mkdirs()

            try {
                val jsonObject = extractAndValidateJson(uri, tempDir) ?: return@withContext ImportResult(
                    success = false,
                    errorMessage = "ZIP 文件中未找到 $JSON_FILE_NAME 或格式不正确"
                )

                // Safe to call after extractAndValidateJson, which only returns objects whose
                // "diaries" key holds an array.
                val diariesArray = jsonObject.getJSONArray("diaries")
                val conflictDates = mutableListOf<String>()

                for (i in 0 until diariesArray.length()) {
                    val diaryJson = diariesArray.getJSONObject(i)
                    // getString throws if an entry lacks "date", which ends the whole check
                    // through the outer catch.
                    val date = diaryJson.getString("date")
                    
                    // 检查是否存在冲突
                    val userId = AuthManager.getUserId(context) ?: ""
                    // The user id is looked up again for every entry. A date repeated in the file
                    // is added to the list once per occurrence, so conflictCount can exceed the
                    // number of distinct dates.
                    val existingDiary = diaryDao.getDiaryByDate(date, userId)

                    if (existingDiary != null) {
                        conflictDates.add(date)
                    }
                }

                // Nothing is written here, and importedCount stays 0. The caller reads
                // conflictCount and conflictDates to choose skipConflicts for performImport.
                return@withContext ImportResult(
                    success = true,
                    conflictCount = conflictDates.size,
                    conflictDates = conflictDates
                )
            } finally {
                tempDir.deleteRecursively()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check import conflicts", e)
            return@withContext ImportResult(
                success = false,
                errorMessage = "检查导入冲突失败：${e.message}"
            )
        }
    }

    /**
     * 执行导入
     * @param uri ZIP 文件的 URI
     * @param skipConflicts 是否跳过冲突的日记
     * @return ImportResult 包含导入结果
     */
    suspend fun performImport(
        uri: Uri,
        skipConflicts: Boolean = false
    ): ImportResult = withContext(Dispatchers.IO) {
        // Unlike the conflict check, this path unpacks the whole archive to disk and reads
        // diaries.json from the extracted folder.
        try {
            val fileName = getFileNameFromUri(uri) ?: return@withContext ImportResult(
                success = false,
                errorMessage = "无法获取文件名"
            )

            if (!validateZipFileName(fileName)) {
                return@withContext ImportResult(
                    success = false,
                    errorMessage = "ZIP 文件名格式不正确"
                )
            }

            val tempDir = File(context.cacheDir, "import_temp_${System.currentTimeMillis()}")
            tempDir.mkdirs()

            try {
                // If the URI cannot be opened, nothing is extracted, and validateJsonFormat below
                // returns null because the file is absent.
                extractZipFile(uri, tempDir)

                val jsonFile = File(tempDir, JSON_FILE_NAME)
                val jsonObject = validateJsonFormat(jsonFile) ?: return@withContext ImportResult(
                    success = false,
                    errorMessage = "JSON 格式验证失败"
                )

                val diariesArray = jsonObject.getJSONArray("diaries")
                var importedCount = 0
                var skippedCount = 0

                for (i in 0 until diariesArray.length()) {
                    val diaryJson = diariesArray.getJSONObject(i)
                    val date = diaryJson.getString("date")
                    // Conversion runs before the conflict lookup. A malformed entry throws and
                    // aborts the loop, and entries already inserted earlier in the loop are not
                    // undone here.
                    val diaryEntity = convertJsonToDiary(diaryJson)

                    // 检查是否存在冲突
                    val userId = AuthManager.getUserId(context) ?: ""
                    val existingDiary = diaryDao.getDiaryByDate(date, userId)

                    if (existingDiary != null) {
                        // A conflict is decided per entry against the database as it stands at
                        // that moment, so a date repeated in the file conflicts with the copy
                        // inserted earlier in the same loop.
                        if (skipConflicts) {
                            Log.d(TAG, "Skipping conflicting diary: $date")
                            skippedCount++
                            continue
                        }
                        
                        // 覆盖模式：保留原有日记的id
                        val newModifiedAt = System.currentTimeMillis()
                        Log.d(TAG, "Overwriting existing diary: $date, keeping id=${existingDiary.id}")
                        val updatedEntity = diaryEntity.copy(
                            id = existingDiary.id, // 保留原有ID
                            modifiedAt = newModifiedAt // 使用当前时间
                        )
                        diaryDao.insertDiary(updatedEntity)
                        importedCount++
                        Log.d(TAG, "Imported diary (overwrite): $date, modifiedAt=${updatedEntity.modifiedAt}")
                        continue
                    }

                    diaryDao.insertDiary(diaryEntity)
                    importedCount++
                    Log.d(TAG, "Imported diary: $date")
                }

                Log.d(TAG, "Import completed: imported=$importedCount, skipped=$skippedCount")

                // conflictCount reports only skipped entries. In overwrite mode it stays 0 even
                // when existing diaries were replaced.
                return@withContext ImportResult(
                    success = true,
                    importedCount = importedCount,
                    conflictCount = skippedCount
                )
            } finally {
                tempDir.deleteRecursively()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Import failed", e)
            return@withContext ImportResult(
                success = false,
                errorMessage = "导入失败：${e.message}"
            )
        }
    }

    /**
     * 解压 ZIP 文件
     */
    private fun extractZipFile(uri: Uri, destDir: File) {
        // The trailing separator stops a sibling folder such as "import_temp_1x" from passing a
        // prefix test meant for "import_temp_1".
        val destPath = destDir.canonicalPath + File.separator
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            ZipInputStream(inputStream).use { zipInputStream ->
                var entry = zipInputStream.nextEntry
                while (entry != null) {
                    val entryFile = File(destDir, entry.name)
                    
                    // Entry names like "../x" resolve outside destDir and are dropped, while the
                    // loop continues with the next entry.
                    if (!entryFile.canonicalPath.startsWith(destPath)) {
                        // 跳过指向解压目录之外的条目
                        Log.w(TAG, "Skipping unsafe zip entry: ${entry.name}")
                    } else if (entry.isDirectory) {
                        entryFile.mkdirs()
                    } else {
                        entryFile.parentFile?.mkdirs()
                        // copyTo reads only up to the end of the current entry, because
                        // ZipInputStream signals end-of-stream at each entry boundary.
                        FileOutputStream(entryFile).use { outputStream ->
                            zipInputStream.copyTo(outputStream)
                        }
                    }
                    
                    zipInputStream.closeEntry()
                    entry = zipInputStream.nextEntry
                }
            }
        }
        Log.d(TAG, "Extracted ZIP to: ${destDir.absolutePath}")
    }

    /**
     * 从 ZIP 文件中提取并验证 JSON
     * @param uri ZIP 文件的 URI
     * @return 验证通过的 JSONObject，验证失败返回 null
     */
    private fun extractAndValidateJson(uri: Uri, destDir: File): JSONObject? {
        // The destDir argument is not read here. The JSON is parsed directly from the stream, with
        // no temporary file.
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                ZipInputStream(inputStream).use { zipInputStream ->
                    var entry = zipInputStream.nextEntry
                    while (entry != null) {
                        // Only an entry named exactly "diaries.json" at the archive root matches.
                        // A copy inside a subfolder is ignored.
                        if (entry.name == JSON_FILE_NAME) {
                            val jsonContent = zipInputStream.bufferedReader().use { it.readText() }
                            val json = JSONObject(jsonContent)
                            if (validateJsonStructure(json)) {
                                // The first matching entry decides the result. These returns leave
                                // the function from inside the inline use blocks, which still
                                // close both streams.
                                return json
                            }
                            return null
                        }
                        zipInputStream.closeEntry()
                        entry = zipInputStream.nextEntry
                    }
                }
            }
            // Reached when the archive has no matching entry or when openInputStream returned
            // null.
            null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to extract and validate JSON", e)
            null
        }
    }

    /**
     * 验证 JSON 格式
     */
    private fun validateJsonFormat(jsonFile: File): JSONObject? {
        // A missing file is reported separately so that it is not logged as a parse error.
        if (!jsonFile.exists()) {
            Log.e(TAG, "JSON file not found: ${jsonFile.absolutePath}")
            return null
        }

        try {
            val jsonContent = jsonFile.readText()
            val jsonObject = JSONObject(jsonContent)
            
            if (!validateJsonStructure(jsonObject)) {
                return null
            }

            return jsonObject
        } catch (e: Exception) {
            Log.e(TAG, "Invalid JSON format", e)
            return null
        }
    }

    /**
     * 验证 JSON 结构
     */
    private fun validateJsonStructure(jsonObject: JSONObject): Boolean {
        // Missing keys fall back to an empty string, which fails both the version check and the
        // format check.
        val version = jsonObject.optString("version", "")
        if (version !in SUPPORTED_VERSIONS) {
            Log.w(TAG, "Unsupported version: $version (supported: $SUPPORTED_VERSIONS)")
            return false
        }

        val format = jsonObject.optString("format", "")
        if (format != REQUIRED_FORMAT) {
            Log.w(TAG, "Invalid format: $format (required: $REQUIRED_FORMAT)")
            return false
        }

        // has() and optJSONArray() are checked separately, so the log can tell a missing key apart
        // from a value that is not an array.
        if (!jsonObject.has("diaries")) {
            Log.w(TAG, "Missing diaries array")
            return false
        }

        val diariesArray = jsonObject.optJSONArray("diaries")
        if (diariesArray == null) {
            Log.w(TAG, "diaries is not an array")
            return false
        }

        Log.d(TAG, "JSON structure is valid")
        return true
    }

    /**
     * 将 JSON 转换为 DiaryEntity
     */
    private fun convertJsonToDiary(diaryJson: JSONObject): DiaryEntity {
        // getString and getJSONObject throw on missing keys, which callers turn into a failed
        // import.
        val id = diaryJson.getString("id")
        val date = diaryJson.getString("date")
        val createdAtStr = diaryJson.getString("createdAt")
        val content = diaryJson.getJSONObject("content")
        // isNull is true both for an absent key and for an explicit JSON null. A non-numeric value
        // becomes 0 through optInt.
        val backgroundId = if (diaryJson.isNull("backgroundId")) null else diaryJson.optInt("backgroundId")

        val createdAt = try {
            // A failed parse (exception) or a null result both fall back to the import time.
            dateTimeFormat.parse(createdAtStr)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }

        // The exported modification time is discarded, so every imported entry counts as modified
        // at import.
        val modifiedAt = System.currentTimeMillis()

        val normalizedContent = normalizeContent(content)
        // The alignment is taken from the normalized object, which copies it from the original
        // content in normalizeContent.
        val alignment = RichTextJsonUtils.getAlignmentString(normalizedContent)
        val contentStr = normalizedContent.toString()

        return DiaryEntity(
            id = id,
            userId = AuthManager.getUserId(context) ?: "",
            date = date,
            content = contentStr,
            alignment = alignment,
            createdAt = createdAt,
            modifiedAt = modifiedAt,
            backgroundId = backgroundId
        )
    }

    /**
     * 规范化内容：仅保留文本和图片片段
     */
    private fun normalizeContent(contentJson: JSONObject): JSONObject {
        // Content without a segments array still yields a valid object with the original alignment
        // and no segments.
        val segments = contentJson.optJSONArray("segments")
        if (segments == null) {
            return JSONObject().apply {
                put("alignment", RichTextJsonUtils.getAlignmentString(contentJson))
                put("segments", JSONArray())
            }
        }

        val normalizedSegments = JSONArray()
        for (i in 0 until segments.length()) {
            val segment = segments.getJSONObject(i)
            val type = segment.optString("type", "")

            // Segments of any type other than "text" and "image", or with no type, are dropped
            // without logging.
            when (type) {
                "text" -> {
                    val value = RichTextJsonUtils.getTextValue(segment)
                    normalizedSegments.put(JSONObject().apply {
                        put("type", "text")
                        put("content", value)
                    })
                }
                "image" -> {
                    val id = segment.optString("id", "")
                    // "remoteUrl" is preferred and "url" is the fallback. For example, a segment
                    // with only "url":"u" gets "path":"u", and one with neither gets no path key.
                    val remoteUrl = segment.optString("remoteUrl", segment.optString("url", ""))
                    // A present but non-numeric width or height becomes 0, while an absent one is
                    // left out of the output.
                    val width = if (segment.has("width")) segment.optInt("width", 0) else null
                    val height = if (segment.has("height")) segment.optInt("height", 0) else null

                    normalizedSegments.put(JSONObject().apply {
                        put("type", "image")
                        put("id", id)
                        if (width != null) {
                            put("width", width)
                        }
                        if (height != null) {
                            put("height", height)
                        }
                        if (remoteUrl.isNotBlank()) {
                            put("path", remoteUrl)
                        }
                    })
                }
            }
        }

        return JSONObject().apply {
            put("alignment", RichTextJsonUtils.getAlignmentString(contentJson))
            put("segments", normalizedSegments)
        }
    }

    /**
     * Uses the provider's DISPLAY_NAME for content URIs, and otherwise the text after the last '/'
     * in the path, so "/a/b/c.zip" gives "c.zip".
     */
    private fun getFileNameFromUri(uri: Uri): String? {
        var fileName: String? = null
        
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex)
                    }
                }
            }
        }
        
        // Also covers content URIs whose query returns no row or no name column. A null path
        // leaves the result null, which callers report as an unreadable file name.
        if (fileName == null) {
            fileName = uri.path
            val cut = fileName?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                fileName = fileName?.substring(cut + 1)
            }
        }
        
        return fileName
    }
}

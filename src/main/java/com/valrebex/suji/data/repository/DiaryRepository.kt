/*
 * Keeps diaries and their images in the local database and builds a display-only JSON export from
 * them. Most diary queries and deletes look up the current user id from AuthManager on every call,
 * so they follow whoever is signed in at that moment. Image methods work by image or diary id
 * alone. The export path is exportDiariesToJson calling convertDiaryToExportJson for each diary,
 * which reads each image row again and keeps only uploaded images. canExportDiary reports image
 * readiness before an export. The sync-status methods count diaries and sum word counts through
 * DiaryStatsUtils.
 */
package com.valrebex.suji.data.repository

import android.content.Context
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.local.entity.DiaryImageEntity
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.DiaryStatsUtils
import com.valrebex.suji.utils.RichTextJsonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

/**
 * 日记仓库类
 * 负责日记数据的本地存取和导出
 */
class DiaryRepository(
    private val context: Context,
    private val diaryDao: DiaryDao
) {
    
    /**
     * Uses ASCII digits and the device's default time zone, so every exported timestamp is local
     * wall-clock time with no offset recorded.
     */
    private val exportDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    
    /**
     * When AuthManager returns null, an empty id is passed on to the DAO instead of an exception
     * being thrown.
     */
    private fun getCurrentUserId(): String = AuthManager.getUserId(context) ?: ""
    
    suspend fun saveDiary(diary: DiaryEntity) {
        // The id is filled in only when the caller left it empty; a non-empty userId is kept as
        // given, even if it differs from the current user.
        val effectiveDiary = if (diary.userId.isEmpty()) {
            diary.copy(userId = getCurrentUserId())
        } else {
            diary
        }
        diaryDao.insertDiary(effectiveDiary)
    }

    suspend fun updateDiary(diary: DiaryEntity) {
        // Every update overwrites the caller's modifiedAt with the current time and clears
        // isSynced, so an edited diary is picked up by getUnsyncedDiaries again.
        val updatedDiary = diary.copy(modifiedAt = System.currentTimeMillis(), isSynced = false)
        diaryDao.updateDiary(updatedDiary)
    }

    suspend fun deleteDiary(diaryId: String) {
        // Unlike hardDeleteDiary, this leaves the diary's image rows alone.
        diaryDao.softDeleteDiary(diaryId, getCurrentUserId())
    }

    suspend fun hardDeleteDiary(diaryId: String) {
        // Image rows are removed before the diary row, and this image delete takes only the diary
        // id, with no user filter.
        diaryDao.deleteImagesByDiaryId(diaryId)
        diaryDao.deleteDiaryById(diaryId, getCurrentUserId())
    }

    suspend fun getDiaryById(diaryId: String): DiaryEntity? {
        return diaryDao.getDiaryById(diaryId, getCurrentUserId())
    }

    suspend fun getDiaryByDate(date: String): DiaryEntity? {
        return diaryDao.getDiaryByDate(date, getCurrentUserId())
    }

    suspend fun getDiariesByMonth(year: Int, month: Int): List<DiaryEntity> {
        // Zero-pads to the month prefix the DAO receives, e.g. year 5 and month 9 become
        // "0005-09"; Locale.US keeps the digits ASCII.
        val monthStr = String.format(Locale.US, "%04d-%02d", year, month)
        return diaryDao.getDiariesByMonth(monthStr, getCurrentUserId())
    }

    fun getDiariesByMonthFlow(year: Int, month: Int): Flow<List<DiaryEntity>> {
        val monthStr = String.format(Locale.US, "%04d-%02d", year, month)
        // The user id is read once, when the flow is created, so a later change of user does not
        // change what this flow queries.
        return diaryDao.getDiariesByMonthFlow(monthStr, getCurrentUserId())
    }

    suspend fun getAllDiaries(): List<DiaryEntity> {
        return diaryDao.getAllDiaries(getCurrentUserId())
    }

    suspend fun getAllNonEmptyDiaries(): List<DiaryEntity> {
        return diaryDao.getAllNonEmptyDiaries(getCurrentUserId())
    }

    suspend fun getUnsyncedDiaries(): List<DiaryEntity> {
        return diaryDao.getUnsyncedDiaries(getCurrentUserId())
    }

    /**
     * 同步获取所有日记（非协程场景）
     * ⚠️ 警告：必须在后台线程调用，不能在主线程执行
     * 在主线程执行数据库查询可能导致 ANR
     */
    fun getAllDiariesSync(): List<DiaryEntity> {
        return diaryDao.getAllDiariesSync(getCurrentUserId())
    }

    suspend fun searchDiaries(keyword: String): List<DiaryEntity> {
        return diaryDao.searchDiaries(keyword, getCurrentUserId())
    }

    suspend fun getDiaryDatesByMonth(year: Int, month: Int): List<String> {
        val monthStr = String.format(Locale.US, "%04d-%02d", year, month)
        return diaryDao.getDiaryDatesByMonth(monthStr, getCurrentUserId())
    }

    suspend fun getDiaryCount(): Int {
        return diaryDao.getDiaryCount(getCurrentUserId())
    }

    // ==================== Image Operations ====================

    suspend fun saveImage(image: DiaryImageEntity) {
        // Images carry no user scope here; the caller supplies every field of the entity.
        diaryDao.insertImage(image)
    }

    suspend fun getImagesByDiaryId(diaryId: String): List<DiaryImageEntity> {
        return diaryDao.getImagesByDiaryId(diaryId)
    }

    suspend fun getPendingUploadImages(): List<DiaryImageEntity> {
        return diaryDao.getPendingUploadImages()
    }

    /**
     * When progress is omitted, 0 is written along with the status.
     */
    suspend fun updateImageUploadStatus(imageId: String, status: String, progress: Int = 0) {
        diaryDao.updateImageUploadStatus(imageId, status, progress)
    }

    suspend fun markImageUploaded(imageId: String, cloudUrl: String) {
        diaryDao.updateImageCloudUrl(imageId, cloudUrl)
    }

    suspend fun markImageUploadFailed(imageId: String) {
        diaryDao.markImageUploadFailed(imageId)
    }

    suspend fun getPendingImageCount(): Int {
        return diaryDao.getPendingImageCount()
    }

    // ==================== Export Operations ====================
    //
    // 导出格式说明（v1.2）：
    //
    // 轻量级纯展示格式，不包含云端同步相关字段：
    // - createdAt/modifiedAt 为人类可读格式
    // - 不包含云端同步相关字段：status、cloudUrl、retryCount、localPath 等
    // - 只导出已上传的图片
    // - 富文本格式：alignment 字段存储对齐方式，segments 数组模型存储文本和图片
    //

    /**
     * 将日记导出为 v1.2 纯展示格式的 JSON 字符串
     * 只包含图片 ID（id）和远程地址（remoteUrl），不包含云端同步相关字段
     *
     * 导出的 JSON 格式说明：
     * {
     *   "version": "1.2",
     *   "format": "suji-diary-export",
     *   "exportInfo": { ... },
     *   "userId": "用户ID",
     *   "diaries": [
     *     {
     *       "id": "日记ID",
     *       "date": "日期",
     *       "createdAt": "创建时间（可读格式）",
     *       "modifiedAt": "修改时间",
     *       "content": {
     *         "alignment": "left/center/right",
     *         "segments": [
     *           { "type": "text", "value": "文本内容" },
     *           { "type": "image", "id": "图片ID", "remoteUrl": "远程URL", "width": 宽, "height": 高 }
     *         ]
     *       }
     *     }
     *   ]
     * }
     *
     * @param diaries 要导出的日记列表
     * @param userId 导出用户ID
     * @param appVersion 应用版本号
     * @return JSON 格式的字符串
     */
    suspend fun exportDiariesToJson(
        diaries: List<DiaryEntity>,
        userId: String,
        appVersion: String
    ): String {
        val root = JSONObject()
        // Version and format are fixed strings that mark the export layout described above.
        root.put("version", "1.2")
        root.put("format", "suji-diary-export")
        
        // Export metadata
        val exportInfo = JSONObject()
        // Records the time of this call in device-local time.
        exportInfo.put("exportedAt", exportDateTimeFormat.format(Date()))
        exportInfo.put("appVersion", appVersion)
        // The count comes from the input list; each diary adds exactly one entry, so it matches
        // the array length even when image segments inside a diary are dropped.
        exportInfo.put("totalCount", diaries.size)
        root.put("exportInfo", exportInfo)
        
        // 用户ID信息
        root.put("userId", userId)
        
        // Diaries array
        val diariesArray = JSONArray()
        for (diary in diaries) {
            val diaryJson = convertDiaryToExportJson(diary)
            diariesArray.put(diaryJson)
        }
        root.put("diaries", diariesArray)
        
        // Pretty print with indentation (2 spaces)
        return root.toString(2)
    }
    
    /**
     * Rebuilds one diary as a new object rather than copying the stored content, so stored-only
     * segment fields are left out of the export.
     */
    private suspend fun convertDiaryToExportJson(diary: DiaryEntity): JSONObject {
        val diaryJson = JSONObject()
        diaryJson.put("id", diary.id)
        diaryJson.put("date", diary.date)
        // 使用可读格式的时间
        diaryJson.put("createdAt", exportDateTimeFormat.format(Date(diary.createdAt)))
        diaryJson.put("modifiedAt", exportDateTimeFormat.format(Date(diary.modifiedAt)))
        
        // 解析富文本内容
        val contentObj = try {
            // Content that is not a JSON object falls back to an empty object. Alignment then
            // comes from diary.alignment, and the segments array ends up empty.
            JSONObject(diary.content)
        } catch (e: Exception) {
            // 非 JSON 格式，创建默认结构
            JSONObject()
        }
        
        // 内容对象结构
        // 提取当前的 alignment，如果没有则使用日记的默认 alignment
        val currentAlignment = RichTextJsonUtils.getAlignmentString(contentObj, diary.alignment)
        
        val newContentObj = JSONObject()
        newContentObj.put("alignment", currentAlignment)
        
        // 使用 segments 数组模型
        val segmentsArray = contentObj.optJSONArray("segments") ?: JSONArray()
        
        val newSegmentsArray = JSONArray()
        for (i in 0 until segmentsArray.length()) {
            // Unlike the content parse above, these lookups are not inside a try, so an entry that
            // is not an object or has no string "type" throws out of exportDiariesToJson.
            val segment = segmentsArray.getJSONObject(i)
            val segmentType = segment.getString("type")
            
            // Segments whose type is neither "text" nor "image" are skipped without notice.
            when (segmentType) {
                "text" -> {
                    val textSegment = JSONObject()
                    textSegment.put("type", "text")
                    textSegment.put("value", RichTextJsonUtils.getTextValue(segment))
                    newSegmentsArray.put(textSegment)
                }
                "image" -> {
                    val imageId = segment.getString("id")
                    // Each image segment costs one DAO query, so the number of lookups grows with
                    // the image count.
                    val image = diaryDao.getImageById(imageId)
                    
                    // 只有已上传到云端的图片才导出
                    if (image != null && image.status == "uploaded" && image.cloudUrl != null) {
                        val imageSegment = JSONObject()
                        imageSegment.put("type", "image")
                        imageSegment.put("id", imageId)
                        
                        // remoteUrl：图片地址
                        imageSegment.put("remoteUrl", image.cloudUrl)
                        
                        // 添加尺寸信息（如果有）
                        if (image.width > 0) {
                            imageSegment.put("width", image.width)
                        }
                        if (image.height > 0) {
                            imageSegment.put("height", image.height)
                        }
                        
                        newSegmentsArray.put(imageSegment)
                    }
                }
            }
        }
        newContentObj.put("segments", newSegmentsArray)
        
        diaryJson.put("content", newContentObj)
        
        return diaryJson
    }
    
    /**
     * 检查日记图片就绪状态
     * 只检查图片是否上传完成，不检查笔记同步
     */
    suspend fun canExportDiary(diaryId: String): ExportStatus {
        // Precedence is uploading, then failed, then local. With 1 uploading and 2 failed images,
        // the result is Uploading(1), and the failed count is not reported until no image is
        // uploading. Images with any other status count toward none of these, so a diary with no
        // images, or with only uploaded ones, gives Ready.
        val images = diaryDao.getImagesByDiaryId(diaryId)
        val uploadingImages = images.filter { it.status == "uploading" }
        val failedImages = images.filter { it.status == "failed" }
        val localImages = images.filter { it.status == "local" }
        
        return when {
            uploadingImages.isNotEmpty() -> ExportStatus.Uploading(uploadingImages.size)
            failedImages.isNotEmpty() -> ExportStatus.HasFailed(failedImages.size)
            localImages.isNotEmpty() -> ExportStatus.HasLocal(localImages.size)
            else -> ExportStatus.Ready
        }
    }
    
    /**
     * Every non-Ready case carries the number of images in that state for the first matching
     * check.
     */
    sealed class ExportStatus {
        object Ready : ExportStatus()
        data class Uploading(val count: Int) : ExportStatus()
        data class HasFailed(val count: Int) : ExportStatus()
        data class HasLocal(val count: Int) : ExportStatus()
    }
    
    // ==================== Sync Status ====================

    /**
     * 获取本地非空白日记数量
     */
    suspend fun getLocalDiaryCount(): Int {
        // Uses the DAO's own non-empty count, not isNonEmptyDiary, so the two ways of judging
        // emptiness live in separate places.
        return diaryDao.getNonEmptyDiaryCount(getCurrentUserId())
    }
    
    /**
     * 获取本地日记总字数
     */
    suspend fun getLocalTotalWordCount(): Int {
        val diaries = diaryDao.getAllNonEmptyDiaries(getCurrentUserId())
        // isDeleted is passed through to calculate, which receives it for each diary returned by
        // the non-empty query.
        return diaries.sumOf { diary ->
            DiaryStatsUtils.calculate(diary.content, diary.isDeleted).wordCount
        }
    }
    
    /**
     * 获取待同步的日记数量（排除空白日记且未删除）
     */
    suspend fun getUnsyncedDiaryCount(): Int {
        // All unsynced rows are loaded, and then deleted and blank diaries are filtered in memory.
        // Each remaining diary runs DiaryStatsUtils.calculate once.
        val diaries = diaryDao.getUnsyncedDiaries(getCurrentUserId())
        return diaries.count { diary ->
            !diary.isDeleted && isNonEmptyDiary(diary)
        }
    }
    
    /**
     * 获取待同步日记的总字数（排除已删除日记）
     */
    suspend fun getUnsyncedTotalWordCount(): Int {
        val diaries = diaryDao.getUnsyncedDiaries(getCurrentUserId())
        // Deleted diaries add 0. Blank ones are not filtered out here, unlike
        // getUnsyncedDiaryCount; they add whatever wordCount calculate reports.
        return diaries.sumOf { diary ->
            if (!diary.isDeleted) {
                DiaryStatsUtils.calculate(diary.content, diary.isDeleted).wordCount
            } else {
                0
            }
        }
    }
    
    /**
     * 判断日记是否为非空白日记
     */
    private fun isNonEmptyDiary(diary: DiaryEntity): Boolean {
        // Emptiness is decided by DiaryStatsUtils from the content and the deleted flag, not by
        // checking the string length here.
        return DiaryStatsUtils.calculate(diary.content, diary.isDeleted).hasContent
    }
}

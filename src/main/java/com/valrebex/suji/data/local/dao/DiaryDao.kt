/*
 * Room DAO for the diary and diary_image tables, covering a user's diaries, their sync state and
 * the upload state of attached images. Most diary queries are scoped by user_id, and most reads
 * skip rows with deleted set, because softDeleteDiary only flags the row. The content and delete
 * updates stamp modified_at and reset synced to 0, which is how getUnsyncedDiaries finds work, and
 * the markDiaryAsSynced methods clear it after an upload. Month and year lookups match date by
 * string prefix, so stored dates must begin in the argument's format. Image rows move through
 * upload_status values 'pending', 'uploading', 'success' and 'failed'.
 */
package com.valrebex.suji.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.local.entity.DiaryImageEntity
import kotlinx.coroutines.flow.Flow

/**
 * 日记 DAO 接口
 */
@Dao
interface DiaryDao {

    /**
     * 插入日记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDiary(diary: DiaryEntity)

    /**
     * 批量插入日记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDiaries(diaries: List<DiaryEntity>)

    /**
     * 更新日记
     */
    @Update
    suspend fun updateDiary(diary: DiaryEntity)

    /**
     * 更新日记内容，并更新修改时间
     */
    @Query("UPDATE diary SET content = :content, modified_at = :modifiedAt, synced = 0 WHERE id = :diaryId AND user_id = :userId")
    suspend fun updateDiaryContent(diaryId: String, userId: String, content: String, modifiedAt: Long = System.currentTimeMillis())

    /**
     * 删除日记（软删除）
     * 将 deleted 标记为 true，并更新修改时间
     */
    @Query("UPDATE diary SET deleted = 1, modified_at = :modifiedAt, synced = 0 WHERE id = :diaryId AND user_id = :userId")
    suspend fun softDeleteDiary(diaryId: String, userId: String, modifiedAt: Long = System.currentTimeMillis())

    /**
     * 删除日记（物理删除）
     */
    @Delete
    suspend fun deleteDiary(diary: DiaryEntity)

    /**
     * 根据 ID 删除日记（物理删除）
     */
    @Query("DELETE FROM diary WHERE id = :diaryId AND user_id = :userId")
    suspend fun deleteDiaryById(diaryId: String, userId: String)

    /**
     * 根据 ID 查询日记（仅未删除的）
     */
    @Query("SELECT * FROM diary WHERE id = :diaryId AND user_id = :userId AND deleted = 0")
    suspend fun getDiaryById(diaryId: String, userId: String): DiaryEntity?

    /**
     * 根据 ID 查询日记（包括已删除的）
     */
    @Query("SELECT * FROM diary WHERE id = :diaryId AND user_id = :userId")
    suspend fun getDiaryByIdIncludingDeleted(diaryId: String, userId: String): DiaryEntity?

    /**
     * 根据日期查询日记
     */
    @Query("SELECT * FROM diary WHERE date = :date AND user_id = :userId AND deleted = 0")
    suspend fun getDiaryByDate(date: String, userId: String): DiaryEntity?

    /**
     * 查询某月的所有日记
     */
    @Query("SELECT * FROM diary WHERE date LIKE :yearMonth || '%' AND user_id = :userId AND deleted = 0 ORDER BY date DESC")
    suspend fun getDiariesByMonth(yearMonth: String, userId: String): List<DiaryEntity>

    /**
     * 查询某月的所有日记（响应式）
     */
    @Query("SELECT * FROM diary WHERE date LIKE :yearMonth || '%' AND user_id = :userId AND deleted = 0 ORDER BY date DESC")
    fun getDiariesByMonthFlow(yearMonth: String, userId: String): Flow<List<DiaryEntity>>

    /**
     * 查询所有日记（按日期降序）
     */
    @Query("SELECT * FROM diary WHERE user_id = :userId AND deleted = 0 ORDER BY date DESC")
    suspend fun getAllDiaries(userId: String): List<DiaryEntity>

    /**
     * 获取所有日记（同步版本，用于在协程中直接获取数据）
     */
    @Query("SELECT * FROM diary WHERE user_id = :userId AND deleted = 0 ORDER BY date DESC")
    fun getAllDiariesSync(userId: String): List<DiaryEntity>

    /**
     * 获取有内容的日记（非空日记）
     * 条件：内容或标题长度 >= 10，或有图片
     */
    @Query("""
        SELECT * FROM diary
        WHERE user_id = :userId
        AND deleted = 0
        AND (LENGTH(content) >= 10 OR LENGTH(title) >= 10 OR has_images = 1)
        ORDER BY date DESC
    """)
    /**
     * A diary counts as non-empty if its content or title is at least 10 characters long (SQLite
     * LENGTH counts characters of text) or has_images is 1. For example, a 9-character content
     * with a 10-character title qualifies, but both under 10 with no images is left out. A NULL
     * title or content makes its LENGTH test not true, so that column alone cannot qualify the
     * row.
     */
    suspend fun getAllNonEmptyDiaries(userId: String): List<DiaryEntity>

    /**
     * 获取非空日记数量
     */
    @Query("""
        SELECT COUNT(*) FROM diary
        WHERE user_id = :userId
        AND deleted = 0
        AND (LENGTH(content) >= 10 OR LENGTH(title) >= 10 OR has_images = 1)
    """)
    /**
     * Uses the same predicate as getAllNonEmptyDiaries. Keep both WHERE clauses identical so this
     * count always equals the size of that list for the same user.
     */
    suspend fun getNonEmptyDiaryCount(userId: String): Int

    /**
     * 查询日期范围内的日记
     */
    @Query("SELECT * FROM diary WHERE date BETWEEN :startDate AND :endDate AND user_id = :userId AND deleted = 0 ORDER BY date DESC")
    suspend fun getDiariesByDateRange(startDate: String, endDate: String, userId: String): List<DiaryEntity>

    /**
     * 查询某个月有日记的日期列表
     */
    @Query("SELECT DISTINCT date FROM diary WHERE date LIKE :yearMonth || '%' AND user_id = :userId AND deleted = 0 ORDER BY date")
    suspend fun getDiaryDatesByMonth(yearMonth: String, userId: String): List<String>

    /**
     * 搜索日记（按标题或内容）
     */
    @Query("SELECT * FROM diary WHERE (title LIKE '%' || :keyword || '%' OR content LIKE '%' || :keyword || '%') AND user_id = :userId AND deleted = 0 ORDER BY date DESC")
    suspend fun searchDiaries(keyword: String, userId: String): List<DiaryEntity>

    /**
     * 获取未同步的日记
     */
    @Query("SELECT * FROM diary WHERE user_id = :userId AND synced = 0 ORDER BY created_at ASC")
    suspend fun getUnsyncedDiaries(userId: String): List<DiaryEntity>

    /**
     * 获取未同步的日记（响应式）
     */
    @Query("SELECT * FROM diary WHERE synced = 0 ORDER BY created_at ASC")
    fun getUnsyncedDiariesFlow(): Flow<List<DiaryEntity>>

    /**
     * 标记日记为已同步
     */
    @Query("""
        UPDATE diary
        SET synced = 1,
            last_synced_word_count = :lastSyncedWordCount,
            last_synced_non_empty = :lastSyncedNonEmpty
        WHERE id = :diaryId AND user_id = :userId
    """)
    /**
     * Unconditional version: it sets synced = 1 and writes the snapshot even if the row was edited
     * after the upload began, and it ignores the deleted flag. The snapshot columns hold -1 until
     * a call like this one writes real values.
     */
    suspend fun markDiaryAsSynced(diaryId: String, userId: String, lastSyncedWordCount: Int, lastSyncedNonEmpty: Int)

    /**
     * 仅当本地记录在上传快照后未变更时，才标记为已同步。
     */
    @Query(
        """
        UPDATE diary
        SET synced = 1,
            last_synced_word_count = :lastSyncedWordCount,
            last_synced_non_empty = :lastSyncedNonEmpty
        WHERE id = :diaryId
          AND user_id = :userId
          AND modified_at = :uploadedModifiedAt
        """
    )
    /**
     * Returns the number of rows changed. It is 1 when modified_at still equals the value captured
     * with the upload, and 0 when an edit came in between. For example, an upload sends a row with
     * modified_at 1000; the user edits it, updateDiaryContent sets modified_at to 1500 and synced
     * to 0; this call with 1000 then matches nothing. The row stays unsynced, so
     * getUnsyncedDiaries returns it again and the newer content is uploaded on the next pass.
     */
    suspend fun markDiaryAsSyncedIfUnchanged(
        diaryId: String,
        userId: String,
        uploadedModifiedAt: Long,
        lastSyncedWordCount: Int,
        lastSyncedNonEmpty: Int,
    ): Int

    /**
     * 仅更新同步快照（字数/非空标记），不改变 synced 状态。
     */
    @Query(
        """
        UPDATE diary
        SET last_synced_word_count = :lastSyncedWordCount,
            last_synced_non_empty = :lastSyncedNonEmpty
        WHERE id = :diaryId
          AND user_id = :userId
        """
    )
    /**
     * Writes only the two snapshot columns and leaves synced as it is, so a row still waiting to
     * upload stays in getUnsyncedDiaries.
     */
    suspend fun updateDiarySyncSnapshot(
        diaryId: String,
        userId: String,
        lastSyncedWordCount: Int,
        lastSyncedNonEmpty: Int,
    )

    /**
     * 获取日记总数
     */
    @Query("SELECT COUNT(*) FROM diary WHERE user_id = :userId AND deleted = 0")
    suspend fun getDiaryCount(userId: String): Int

    /**
     * 获取某年的日记总数
     */
    @Query("SELECT COUNT(*) FROM diary WHERE date LIKE :year || '%' AND user_id = :userId AND deleted = 0")
    suspend fun getDiaryCountByYear(year: String, userId: String): Int

    /**
     * 插入图片
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImage(image: DiaryImageEntity)

    /**
     * 批量插入图片
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImages(images: List<DiaryImageEntity>)

    /**
     * 更新图片
     */
    @Update
    suspend fun updateImage(image: DiaryImageEntity)

    /**
     * 更新图片上传状态
     */
    @Query("UPDATE diary_image SET upload_status = :status, upload_progress = :progress WHERE id = :imageId")
    suspend fun updateImageUploadStatus(imageId: String, status: String, progress: Int = 0)

    /**
     * 更新图片URL并清除本地文件路径
     * 当图片上传成功后调用，保存云端URL并清除本地路径
     */
    @Query("UPDATE diary_image SET cloud_url = :cloudUrl, upload_status = 'success', upload_progress = 100, local_path = '' WHERE id = :imageId")
    suspend fun updateImageCloudUrl(imageId: String, cloudUrl: String)

    /**
     * 更新图片压缩信息
     */
    @Query("UPDATE diary_image SET is_compressed = :isCompressed, compressed_path = :compressedPath WHERE id = :imageId")
    suspend fun updateImageCompressInfo(imageId: String, isCompressed: Boolean, compressedPath: String?)

    /**
     * 获取待上传的图片
     */
    @Query("SELECT * FROM diary_image WHERE upload_status = 'pending' ORDER BY created_at ASC")
    suspend fun getPendingUploadImages(): List<DiaryImageEntity>

    /**
     * 获取上传中的图片
     */
    @Query("SELECT * FROM diary_image WHERE upload_status = 'uploading' ORDER BY created_at DESC")
    suspend fun getUploadingImages(): List<DiaryImageEntity>

    /**
     * 标记图片上传失败
     */
    @Query("UPDATE diary_image SET upload_status = 'failed' WHERE id = :imageId")
    suspend fun markImageUploadFailed(imageId: String)

    /**
     * 根据日记ID获取图片
     */
    @Query("SELECT * FROM diary_image WHERE diary_id = :diaryId ORDER BY sort_order")
    suspend fun getImagesByDiaryId(diaryId: String): List<DiaryImageEntity>

    /**
     * 删除图片
     */
    @Delete
    suspend fun deleteImage(image: DiaryImageEntity)

    /**
     * 根据日记ID删除所有图片
     */
    @Query("DELETE FROM diary_image WHERE diary_id = :diaryId")
    suspend fun deleteImagesByDiaryId(diaryId: String)

    /**
     * 获取图片信息
     */
    @Query("SELECT * FROM diary_image WHERE id = :imageId")
    suspend fun getImageById(imageId: String): DiaryImageEntity?

    /**
     * 获取待上传图片总数（pending 与 uploading）
     */
    @Query("SELECT COUNT(*) FROM diary_image WHERE upload_status IN ('pending', 'uploading')")
    suspend fun getPendingImageCount(): Int

    /**
     * 获取特定日记下待处理的未同步图片数
     */
    @Query("SELECT COUNT(*) FROM diary_image WHERE diary_id = :diaryId AND upload_status IN ('pending', 'uploading')")
    suspend fun getPendingImageCountByDiaryId(diaryId: String): Int

    /**
     * 清空指定用户的所有日记
     */
    @Query("DELETE FROM diary WHERE user_id = :userId")
    suspend fun deleteAllByUserId(userId: String)

    /**
     * 清空所有日记（通用）
     */
    @Query("DELETE FROM diary")
    suspend fun deleteAll()
}

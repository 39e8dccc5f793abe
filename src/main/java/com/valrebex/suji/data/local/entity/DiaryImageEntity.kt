package com.valrebex.suji.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 日记图片实体，表 diary_image（图片上传队列）。
 */
@Entity(tableName = "diary_image")
data class DiaryImageEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "diary_id") val diaryId: String,
    @ColumnInfo(name = "local_path") val localFilePath: String,
    @ColumnInfo(name = "cloud_url") val cloudUrl: String? = null,
    @ColumnInfo(name = "upload_status") val status: String = "pending",
    @ColumnInfo(name = "upload_progress") val uploadProgress: Int = 0,
    @ColumnInfo(name = "storage_type") val storageType: String = "local",
    val width: Int = 0,
    val height: Int = 0,
    @ColumnInfo(name = "file_size") val fileSize: Long = 0L,
    @ColumnInfo(name = "is_compressed", defaultValue = "0") val isCompressed: Boolean = false,
    @ColumnInfo(name = "compressed_path") val compressedPath: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "sort_order") val sortOrder: Int = 0
)

package com.valrebex.suji.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 日记实体，表 diary。content 为富文本 JSON：{"alignment","segments":[…]}，date 为 yyyy-MM-dd。
 * wordCount/hasContent 是上次上传完成时的内容快照（-1 表示尚无快照）。
 */
@Entity(tableName = "diary")
data class DiaryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "user_id", defaultValue = "") val userId: String = "",
    val date: String,
    val title: String? = null,
    val content: String = "",
    val alignment: String = "left",
    @ColumnInfo(name = "background_id") val backgroundId: Int? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "modified_at") val modifiedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced") val isSynced: Boolean = false,
    @ColumnInfo(name = "deleted") val isDeleted: Boolean = false,
    @ColumnInfo(name = "has_images") val hasImages: Boolean = false,
    @ColumnInfo(name = "last_synced_word_count", defaultValue = "-1") val wordCount: Int = -1,
    @ColumnInfo(name = "last_synced_non_empty", defaultValue = "-1") val hasContent: Int = -1
)

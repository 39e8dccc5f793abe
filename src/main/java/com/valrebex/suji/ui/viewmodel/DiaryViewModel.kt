/*
 * Exposes diary data to the UI as read-only StateFlows, loading from DiaryRepository and writing
 * edits back to it. Loading a month starts one cancellable collection that keeps diaries and
 * diaryDates in step, and hasDiaryOnDate reads the latter. Single-diary loads, creates and saves
 * publish into currentDiary. Content saves run through DiarySaveSyncPipeline, which persists first
 * and then may enqueue an upload, while deletes remove locally before enqueuing a sync entry.
 * getDiarySummary turns the stored JSON content into preview text and an image flag.
 */
package com.valrebex.suji.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.local.entity.DiaryImageEntity
import com.valrebex.suji.data.repository.DiaryRepository
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.utils.RichTextJsonUtils
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class DiaryViewModel(
    private val repository: DiaryRepository
) : ViewModel() {

    private val _diaries = MutableStateFlow<List<DiaryEntity>>(emptyList())
    val diaries: StateFlow<List<DiaryEntity>> = _diaries.asStateFlow()

    private val _currentDiary = MutableStateFlow<DiaryEntity?>(null)
    val currentDiary: StateFlow<DiaryEntity?> = _currentDiary.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _diaryDates = MutableStateFlow<Set<String>>(emptySet())
    val diaryDates: StateFlow<Set<String>> = _diaryDates.asStateFlow()

    private val _nonEmptyDiaries = MutableStateFlow<List<DiaryEntity>>(emptyList())
    val nonEmptyDiaries: StateFlow<List<DiaryEntity>> = _nonEmptyDiaries.asStateFlow()

    /**
     * Holds the running month collection so that a new month request cancels the old one;
     * otherwise two collectors would keep overwriting _diaries with different months.
     */
    private var flowJob: Job? = null

    fun loadDiariesByMonth(year: Int, month: Int) {
        flowJob?.cancel()
        flowJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                // collect suspends for as long as the flow lives, so each emission replaces both
                // the list and its date set, and the loading flag clears on the first emission.
                repository.getDiariesByMonthFlow(year, month).collect { diariesList ->
                    _diaries.value = diariesList
                    _diaryDates.value = diariesList.map { it.date }.toSet()
                    _isLoading.value = false
                }
            } catch (e: Exception) {
                // Any error lands here, including the cancellation raised when a newer month
                // request cancels this job.
                _isLoading.value = false
            }
        }
    }

    fun loadDiaryByDate(date: String) {
        viewModelScope.launch {
            _currentDiary.value = repository.getDiaryByDate(date)
        }
    }

    fun loadDiaryById(diaryId: String) {
        viewModelScope.launch {
            _currentDiary.value = repository.getDiaryById(diaryId)
        }
    }

    fun loadAllNonEmptyDiaries() {
        Log.d("DiaryViewModel", "loadAllNonEmptyDiaries: start loading")
        viewModelScope.launch {
            val diaries = repository.getAllNonEmptyDiaries()
            Log.d("DiaryViewModel", "loadAllNonEmptyDiaries: loaded ${diaries.size} diaries")
            _nonEmptyDiaries.value = diaries
        }
    }

    suspend fun getOrCreateDiary(year: Int, month: Int, day: Int, initialBackgroundId: Int? = null): DiaryEntity {
        // Zero-pads each part, so (5, 3, 7) becomes "0005-03-07"; Locale.US keeps the digits ASCII
        // so the string matches stored dates.
        val dateStr = String.format(Locale.US, "%04d-%02d-%02d", year, month, day)

        val existingDiary = repository.getDiaryByDate(dateStr)
        if (existingDiary != null) {
            _currentDiary.value = existingDiary
            return existingDiary
        }

        // The empty content uses the same alignment/segments JSON shape that getDiarySummary
        // parses, so a fresh diary summarises to an empty string.
        val newDiary = DiaryEntity(
            id = UUID.randomUUID().toString(),
            date = dateStr,
            content = "{\"alignment\":\"left\",\"segments\":[]}",
            alignment = "left",
            backgroundId = initialBackgroundId,
            createdAt = System.currentTimeMillis(),
            modifiedAt = System.currentTimeMillis()
        )
        repository.saveDiary(newDiary)
        _currentDiary.value = newDiary
        return newDiary
    }

    suspend fun getDiaryByDateSync(date: String): DiaryEntity? {
        return repository.getDiaryByDate(date)
    }

    fun saveDiaryContent(diaryId: String, content: String, alignment: String) {
        Log.d("DiaryViewModel", "saveDiaryContent: diaryId=$diaryId, alignment=$alignment")
        viewModelScope.launch {
            // Shared between both lambdas: persist fills it and scheduleUpload reads it, so upload
            // scheduling depends on persist having run first.
            var saved: DiaryEntity? = null
            val pipeline = DiarySaveSyncPipeline(
                persist = { ->
                    val existing = repository.getDiaryById(diaryId)
                    Log.d("DiaryViewModel", "saveDiaryContent: found=${existing != null}")
                    if (existing != null) {
                        val updated = existing.copy(
                            content = content,
                            alignment = alignment,
                            modifiedAt = System.currentTimeMillis(),
                            isSynced = false
                        )
                        // After the update, the entity is read again, so the value published to
                        // currentDiary and later uploaded is what the repository holds, not the
                        // local copy.
                        repository.updateDiary(updated)
                        // 重新读取持久化后的最新实体
                        saved = repository.getDiaryById(diaryId)
                        _currentDiary.value = saved
                        Log.d("DiaryViewModel", "saveDiaryContent: diary updated successfully")
                    }
                    saved != null
                },
                scheduleUpload = { ->
                    val diary = saved ?: return@DiarySaveSyncPipeline
                    val syncManager = DependencyProvider.getDiarySyncManager()
                    val currentUserId = diary.userId
                    if (syncManager.isCloudSyncEnabled(currentUserId)) {
                        syncManager.enqueueDiary(diary.id, diary.date)
                    }
                }
            )
            // Catching Throwable means a failed save is only logged, and currentDiary keeps
            // whatever value it had.
            try {
                pipeline.run()
            } catch (e: Throwable) {
                Log.e("DiaryViewModel", "saveDiaryContent failed", e)
            }
        }
    }

    /**
     * Unlike the content save, this publishes the local copy without re-reading it and enqueues no
     * sync.
     */
    fun saveDiaryBackground(diaryId: String, backgroundId: Int?) {
        viewModelScope.launch {
            val existing = repository.getDiaryById(diaryId)
            if (existing != null) {
                val updated = existing.copy(
                    backgroundId = backgroundId,
                    modifiedAt = System.currentTimeMillis(),
                    isSynced = false
                )
                repository.updateDiary(updated)
                _currentDiary.value = updated
            }
        }
    }

    fun deleteDiary(diaryId: String, date: String) {
        viewModelScope.launch {
            // Deletes locally first, then enqueues the id and date for sync. A failure to enqueue
            // is logged, and the local delete still stands.
            repository.deleteDiary(diaryId)
            
            // 触发删除日记的云同步
            try {
                val syncManager = DependencyProvider.getDiarySyncManager()
                syncManager.enqueueDiary(diaryId, date)
                Log.d("DiaryViewModel", "已触发删除日记的云同步: $diaryId")
            } catch (e: Exception) {
                Log.e("DiaryViewModel", "触发删除日记的云同步失败", e)
            }
        }
    }

    /**
     * Suspending form of deleteDiary, so the caller can wait for completion. Neither form updates
     * currentDiary or the loaded lists.
     */
    suspend fun deleteDiarySync(diaryId: String, date: String) {
        Log.d("DiaryViewModel", "deleteDiarySync called: diaryId=$diaryId, date=$date")
        // Passing a freshly created Exception makes the log record the call stack that led here.
        Log.d("DiaryViewModel", "deleteDiarySync stack trace:", Exception("Stack trace"))
        repository.deleteDiary(diaryId)
        
        // 触发删除日记的云同步
        try {
            val syncManager = DependencyProvider.getDiarySyncManager()
            syncManager.enqueueDiary(diaryId, date)
            Log.d("DiaryViewModel", "已触发删除日记的云同步: $diaryId")
        } catch (e: Exception) {
            Log.e("DiaryViewModel", "触发删除日记的云同步失败", e)
        }
    }

    suspend fun getDiaryCount(): Int {
        return repository.getDiaryCount()
    }

    fun saveImage(
        imageId: String,
        diaryId: String,
        localPath: String,
        width: Int = 0,
        height: Int = 0,
        fileSize: Long = 0L
    ) {
        viewModelScope.launch {
            // New images are stored with storageType "local". Width, height and size default to 0
            // when the caller does not know them.
            val image = DiaryImageEntity(
                id = imageId,
                diaryId = diaryId,
                localFilePath = localPath,
                storageType = "local",
                width = width,
                height = height,
                fileSize = fileSize
            )
            repository.saveImage(image)
        }
    }
    
    /**
     * The callback runs in viewModelScope after the count arrives, and is never called if the
     * scope is cancelled first.
     */
    fun getPendingImageCount(callback: (Int) -> Unit) {
        viewModelScope.launch {
            val count = repository.getPendingImageCount()
            callback(count)
        }
    }

    /**
     * Text segments are concatenated and any image segment sets the flag, so [text "a\nb", image]
     * gives ("a b", true). Segment types other than text and image are ignored.
     */
    fun getDiarySummary(diary: DiaryEntity): Pair<String, Boolean> {
        return try {
            val contentJson = JSONObject(diary.content)
            val segmentsArray = contentJson.optJSONArray("segments") ?: JSONArray()

            val textBuilder = StringBuilder()
            var hasImage = false

            for (i in 0 until segmentsArray.length()) {
                val segment = segmentsArray.getJSONObject(i)
                // getString throws when a segment has no type, and the catch then turns the whole
                // result into ("", false).
                when (segment.getString("type")) {
                    "text" -> {
                        val textValue = RichTextJsonUtils.getTextValue(segment)
                        textBuilder.append(textValue)
                    }
                    "image" -> {
                        hasImage = true
                    }
                }
            }

            val textContent = textBuilder.toString().replace("\n", " ").trim()
            // Keeps at most the first 100 characters, after newlines become spaces and the ends
            // are trimmed.
            val summary = textContent.take(100)
            Pair(summary, hasImage)
        } catch (e: Exception) {
            Pair("", false)
        }
    }

    fun hasDiaryOnDate(date: String): Boolean {
        // Checks only the dates of the most recently loaded month, so any date outside it returns
        // false.
        return _diaryDates.value.contains(date)
    }
}

/*
 * Lets the user settle diary dates that exist both on this device and in an import file, by
 * keeping either the device's entries or the imported ones. initView reads the file URI and
 * conflict dates from the intent, builds the ImportManager, wires the clicks and draws the date
 * list. The single useCurrentDevice flag drives both radio icons and is passed to
 * ImportManager.performImport when Next is tapped. A successful import shows a summary, requests a
 * cloud sync and closes the screen.
 */
package com.valrebex.suji.ui.export

import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.databinding.ActivityImportConflictBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.ImportManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 导入冲突处理 Activity
 */
class ImportConflictActivity : BaseActivity<ActivityImportConflictBinding>() {
    
    /**
     * Keys for the intent extras: the file URI travels as a string, and the conflict dates as an
     * ArrayList of preformatted date strings.
     */
    companion object {
        const val EXTRA_FILE_URI = "file_uri"
        const val EXTRA_CONFLICT_DATES = "conflict_dates"
    }
    
    private lateinit var importManager: ImportManager
    private var fileUri: String? = null
    private var conflictDates: List<String> = emptyList()
    /**
     * True means entries already on this device win. It is the default selection, and its value is
     * read once when the import starts.
     */
    private var useCurrentDevice: Boolean = true
    
    override fun createBinding(): ActivityImportConflictBinding {
        return ActivityImportConflictBinding.inflate(layoutInflater)
    }
    
    override fun initView() {
        val database = DependencyProvider.getDatabase()
        // This must run before any click listener is set, because btnNext reaches importManager, a
        // lateinit that would throw if still unset.
        importManager = ImportManager(this, database.diaryDao())
        
        fileUri = intent.getStringExtra(EXTRA_FILE_URI)
        // A missing extra becomes an empty list, so updateConflictInfo returns early and leaves
        // the layout's default description and list in place.
        conflictDates = intent.getStringArrayListExtra(EXTRA_CONFLICT_DATES) ?: emptyList()
        
        // [底部占位] 返回按钮底部间距适配
        adjustBottomButtonMargin(binding.btnBack)
        
        setupClickListeners()
        // Called once here so the icons match the default selection before the user taps anything.
        updateRadioButtonStates()
        updateConflictInfo()
    }
    
    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        binding.layoutCurrentDevice.setOnClickListener {
            // The guard skips redrawing when the already selected option is tapped again.
            if (!useCurrentDevice) {
                useCurrentDevice = true
                updateRadioButtonStates()
            }
        }
        
        binding.layoutImported.setOnClickListener {
            if (useCurrentDevice) {
                useCurrentDevice = false
                updateRadioButtonStates()
            }
        }
        
        binding.btnNext.setOnClickListener {
            performImport()
        }
    }
    
    /**
     * Each option has a check icon and a radio icon, and exactly one of each pair is visible. The
     * two options mirror each other, so only one row ever shows its check.
     */
    private fun updateRadioButtonStates() {
        if (useCurrentDevice) {
            binding.ivCheckCurrentDevice.visibility = android.view.View.VISIBLE
            binding.ivRadioCurrentDevice.visibility = android.view.View.GONE
        } else {
            binding.ivCheckCurrentDevice.visibility = android.view.View.GONE
            binding.ivRadioCurrentDevice.visibility = android.view.View.VISIBLE
        }
        
        if (useCurrentDevice) {
            binding.ivCheckImported.visibility = android.view.View.GONE
            binding.ivRadioImported.visibility = android.view.View.VISIBLE
        } else {
            binding.ivCheckImported.visibility = android.view.View.VISIBLE
            binding.ivRadioImported.visibility = android.view.View.GONE
        }
    }
    
    private fun updateConflictInfo() {
        if (conflictDates.isEmpty()) {
            return
        }
        
        binding.tvDescription.text = getString(R.string.import_conflict_desc)
        
        // 添加冲突日期列表项
        binding.layoutConflictDates.removeAllViews()
        // Each date becomes a horizontal row: the date text takes the leftover width through
        // weight 1f, and the duplicate label sits at the right edge.
        conflictDates.forEach { dateStr ->
            val itemLayout = LinearLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // childCount is read while each row is built, so the first row gets no top
                    // margin and later rows get 13dp. For example, at density 2.75 that is 35.75,
                    // truncated to 35 px.
                    if (binding.layoutConflictDates.childCount > 0) {
                        topMargin = (13 * resources.displayMetrics.density).toInt()
                    }
                }
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
            }
            
            val dateText = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                text = dateStr
                setTextColor(resources.getColor(R.color.settings_text_primary, theme))
                textSize = 17f
            }
            
            val duplicateText = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                text = getString(R.string.import_conflict_duplicate)
                setTextColor(resources.getColor(R.color.settings_text_primary, theme))
                textSize = 17f
            }
            
            itemLayout.addView(dateText)
            itemLayout.addView(duplicateText)
            
            // 为新创建的TextView应用字体
            FontManager.applyFontToView(this, dateText)
            FontManager.applyFontToView(this, duplicateText)
            
            binding.layoutConflictDates.addView(itemLayout)
        }
    }
    
    private fun performImport() {
        // The field is copied to a local so the null check smart-casts it for Uri.parse.
        val uriString = fileUri
        if (uriString == null) {
            showToast("文件不存在")
            finish()
            return
        }
        
        val uri = Uri.parse(uriString)
        // The choice is captured before the coroutine starts, so the message below matches the
        // mode that was actually sent to the import.
        val useCurrent = useCurrentDevice
        
        showLoading("正在导入...")
        lifecycleScope.launch {
            try {
                val result = importManager.performImport(uri, useCurrent)
                hideLoading()
                
                if (result.success) {
                    // In keep-current mode the skipped count comes from result.conflictCount. In
                    // overwrite mode the count is the size of the date list passed in.
                    val message = if (useCurrent) {
                        "导入成功：${result.importedCount} 篇日记（已跳过 ${result.conflictCount} 篇冲突）"
                    } else {
                        val importedConflicts = conflictDates.size
                        "导入成功：${result.importedCount} 篇日记（已覆盖 $importedConflicts 篇冲突）"
                    }
                    showToast(message)
                    triggerCloudSyncAfterImport()
                    finish()
                } else {
                    // On failure the activity stays open, so the user can change the choice and
                    // tap Next again.
                    showToast(result.errorMessage ?: "导入失败")
                    // 导入失败时不 finish
                }
            } catch (e: Exception) {
                hideLoading()
                showToast("导入失败：${e.message}")
            }
        }
    }

    private suspend fun triggerCloudSyncAfterImport() {
        withContext(Dispatchers.IO) {
            // The string identifies which action triggered the sync request.
            DependencyProvider.cloudSyncCoordinator.requestSync("import_conflict_completed")
        }
    }
}

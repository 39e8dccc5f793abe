package com.valrebex.suji.ui.export

import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.databinding.ActivityImportExportBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.utils.ImportManager
import com.valrebex.suji.utils.SharedPreferencesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen that gates diary export and zip import behind a stored subscription flag; a picked
 * archive is first checked for conflicts, then either handed to ImportConflictActivity or imported
 * directly here.
 */
class ImportExportActivity : BaseActivity<ActivityImportExportBinding>() {

    /**
     * Assigned in initView; the picker callback and the import coroutines use it, so they rely on
     * initView having run first.
     */
    private lateinit var importManager: ImportManager
    
    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * as the activity result API requires; a cancelled pick delivers null and is ignored.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            handleImportFile(it)
        }
    }

    override fun createBinding(): ActivityImportExportBinding {
        return ActivityImportExportBinding.inflate(layoutInflater)
    }

    /**
     * Top padding is set to zero and only the bottom system-bar inset is applied; returning
     * CONSUMED stops child views from receiving these insets. A 48 px bottom inset gives 48 px
     * bottom padding and sets bottomNavigationBarHeight to 48.
     */
    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.updatePadding(
                left = binding.root.paddingLeft,
                top = 0,
                right = binding.root.paddingRight,
                bottom = insets.bottom
            )
            
            bottomNavigationBarHeight = insets.bottom
            
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        val database = DependencyProvider.getDatabase()
        importManager = ImportManager(this, database.diaryDao())

        adjustBottomButtonMargin(binding.btnBack)

        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.layoutExportDiary.setOnClickListener {
            if (ensureSubscription()) {
                startActivity(Intent(this, ExportActivity::class.java))
            }
        }

        binding.layoutImportDiary.setOnClickListener {
            if (ensureSubscription()) {
                filePickerLauncher.launch("application/zip")
            }
        }
    }

    /**
     * Returns true only when the "subscription_active" preference is true, with a missing key read
     * as false; otherwise the subscription screen is opened and the caller skips its action.
     */
    private fun ensureSubscription(): Boolean {
        if (!SharedPreferencesHelper.getBoolean(this, "subscription_active", false)) {
            startActivity(Intent(this, SubscriptionActivity::class.java))
            return false
        }
        return true
    }

    /**
     * Names are matched case-insensitively, so "Backup.ZIP" passes; a null name is rejected. The
     * check runs in lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    private fun handleImportFile(uri: Uri) {
        val fileName = getFileName(uri)
        if (fileName == null || !fileName.endsWith(".zip", ignoreCase = true)) {
            showToast("请选择有效的压缩包文件(.zip)")
            return
        }

        showLoading("正在检查文件...")
        
        lifecycleScope.launch {
            try {
                val checkResult = importManager.checkImportConflicts(uri)
                
                // hideLoading is called on both the normal path and the exception path, so the
                // loading indicator does not stay on screen.
                hideLoading()
                
                if (!checkResult.success) {
                    showToast(checkResult.errorMessage ?: "检查文件失败")
                    return@launch
                }
                
                // When there are conflicts, the URI travels as a string together with the
                // conflicting dates, and the conflict screen takes over while this activity stays
                // open. With zero conflicts, the import proceeds here with skipConflicts set to
                // false.
                if (checkResult.conflictCount > 0) {
                    val intent = Intent(this@ImportExportActivity, ImportConflictActivity::class.java)
                    intent.putExtra("file_uri", uri.toString())
                    intent.putStringArrayListExtra("conflict_dates", ArrayList(checkResult.conflictDates))
                    startActivity(intent)
                } else {
                    performImport(uri, false)
                }
                
            } catch (e: Exception) {
                hideLoading()
                showToast("检查文件失败：${e.message}")
            }
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs. If that is not available, it falls
     * back to the last path segment, so "/storage/x/diary.zip" yields "diary.zip". Returns null
     * only when both sources give nothing.
     */
    private fun getFileName(uri: Uri): String? {
        var fileName: String? = null
        
        if (uri.scheme == "content") {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    // getColumnIndex returns -1 for a missing column, so the name is read only
                    // when the index is non-negative.
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex)
                    }
                }
            }
        }
        
        if (fileName == null) {
            fileName = uri.path
            val cut = fileName?.lastIndexOf('/')
            if (cut != null && cut != -1) {
                fileName = fileName?.substring(cut + 1)
            }
        }
        
        return fileName
    }

    /**
     * skipConflicts is passed to ImportManager unchanged; within this activity it is only ever
     * called with false.
     */
    private fun performImport(uri: Uri, skipConflicts: Boolean) {
        showLoading("正在导入...")
        
        lifecycleScope.launch {
            try {
                val result = importManager.performImport(uri, skipConflicts)
                
                hideLoading()
                
                // The sync request is awaited before finish(), so the screen closes only after
                // requestSync returns.
                if (result.success) {
                    showToast("导入成功：${result.importedCount} 篇日记")
                    triggerCloudSyncAfterImport()
                    finish()
                } else {
                    showToast(result.errorMessage ?: "导入失败")
                }
            } catch (e: Exception) {
                hideLoading()
                showToast("导入失败：${e.message}")
            }
        }
    }

    /**
     * Runs requestSync on the IO dispatcher and suspends until it completes; any exception it
     * throws reaches performImport's catch block.
     */
    private suspend fun triggerCloudSyncAfterImport() {
        withContext(Dispatchers.IO) {
            DependencyProvider.getCloudSyncCoordinator()
                .requestSync("import_completed")
        }
    }
}

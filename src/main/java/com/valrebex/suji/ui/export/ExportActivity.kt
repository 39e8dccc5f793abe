/*
 * Lets the user export diaries as a ZIP archive through ExportManager or as a PDF through
 * PdfExportManager, covering either all diaries or a chosen date range. Click listeners change the
 * isExportAll flag and the startDate and endDate pair, and updateRadioButtonStates and the date
 * picker keep the screen in step with them. Each export button goes through handleExport's
 * confirmation dialog, and then one of four perform methods runs the export in lifecycleScope
 * while a loading indicator is shown. On success the file is passed to shareExportedFile and the
 * activity finishes; on failure a toast shows the error. Both managers are created in initView, so
 * it must run before any export starts.
 */
package com.valrebex.suji.ui.export

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.databinding.ActivityExportBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.widget.CustomDialog
import com.valrebex.suji.ui.widget.DatePickerDialog
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.ExportManager
import com.valrebex.suji.utils.PdfExportManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class ExportActivity : BaseActivity<ActivityExportBinding>() {

    /**
     * Being lateinit, reading either manager before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exportManager: ExportManager
    private lateinit var pdfExportManager: PdfExportManager
    
    /**
     * True selects all diaries. False selects the date range, shows layoutTimeRange and lets the
     * date fields open the picker.
     */
    private var isExportAll = true
    /**
     * These are nullable, although initDefaultDates fills both. Every export path still checks
     * them for null before use.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    
    /**
     * Locale.US keeps the digits in one fixed form on any device. The same format is used for the
     * labels, the confirmation text, the DAO range query and the PDF name.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun createBinding(): ActivityExportBinding {
        return ActivityExportBinding.inflate(layoutInflater)
    }

    /**
     * Top padding is set to zero and bottom padding to the system bar height, so a 48px navigation
     * bar gives 48px of bottom padding.
     */
    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { root, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 顶部内边距置 0，底部留出系统栏高度
            root.updatePadding(
                left = root.paddingLeft,
                top = 0,
                right = root.paddingRight,
                bottom = systemBars.bottom
            )
            // Stores the height in the inherited field.
            bottomNavigationBarHeight = systemBars.bottom
            // Returning CONSUMED keeps these insets from reaching child views.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * The managers are built first because every listener that setupClickListeners attaches can
     * lead to them. The first updateRadioButtonStates call, made with isExportAll true, hides the
     * date range.
     */
    override fun initView() {
        exportManager = ExportManager(this, DependencyProvider.database.diaryDao())
        pdfExportManager = PdfExportManager(this)

        // 调整底部返回按钮的边距
        adjustBottomButtonMargin(binding.btnBack)
        
        setupClickListeners()
        initDefaultDates()
        updateRadioButtonStates()
    }
    
    private fun initDefaultDates() {
        // 默认开始：今年1月1日
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, so 0 is January. set() leaves the hour and minute unchanged,
        // so the start date keeps the current time of day.
        calendar.set(calendar.get(Calendar.YEAR), 0, 1)
        startDate = calendar.time
        binding.tvStartTime.text = dateFormat.format(startDate!!)
        
        // 默认结束：今天
        endDate = Calendar.getInstance().time
        binding.tvEndTime.text = dateFormat.format(endDate!!)
    }

    private fun setupClickListeners() {
        // 返回
        binding.btnBack.setOnClickListener { 
            finish()
        }
        
        // 全部日记选项
        binding.layoutExportAll.setOnClickListener { 
            // The icons are redrawn only when the mode actually changes.
            if (!isExportAll) {
                isExportAll = true
                updateRadioButtonStates()
            }
        }
        
        // 按时间段选项
        binding.layoutExportByTime.setOnClickListener { 
            if (isExportAll) {
                isExportAll = false
                updateRadioButtonStates()
            }
        }
        
        // 开始时间
        binding.tvStartTime.setOnClickListener {
            // Taps on the date fields are ignored while all diaries are selected.
            if (!isExportAll) {
                showDatePicker(true)
            }
        }
        
        // 结束时间
        binding.tvEndTime.setOnClickListener {
            if (!isExportAll) {
                showDatePicker(false)
            }
        }
        
        // 导出为 PDF 按钮
        binding.btnExportPdf.setOnClickListener {
            handleExport(exportZip = false)
        }
        
        // 导出压缩包按钮
        binding.btnExportZip.setOnClickListener { 
            handleExport(exportZip = true)
        }
    }

    /**
     * The check icon appears on the selected row and the plain radio icon on the other, so only
     * one check is visible at a time.
     */
    private fun updateRadioButtonStates() {
        if (isExportAll) {
            binding.ivCheckAll.visibility = View.VISIBLE
            binding.ivRadioAll.visibility = View.GONE
        } else {
            binding.ivCheckAll.visibility = View.GONE
            binding.ivRadioAll.visibility = View.VISIBLE
        }
        
        if (!isExportAll) {
            binding.ivCheckByTime.visibility = View.VISIBLE
            binding.ivRadioByTime.visibility = View.GONE
        } else {
            binding.ivCheckByTime.visibility = View.GONE
            binding.ivRadioByTime.visibility = View.VISIBLE
        }
        
        // 显示/隐藏时间范围
        binding.layoutTimeRange.visibility = if (isExportAll) View.GONE else View.VISIBLE
    }
    
    /**
     * The picker opens on the current start or end date, or on today if that date is null.
     */
    private fun showDatePicker(isStartDate: Boolean) {
        val calendar = Calendar.getInstance()
        if (isStartDate && startDate != null) {
            calendar.time = startDate!!
        } else if (!isStartDate && endDate != null) {
            calendar.time = endDate!!
        }

        // The dialog takes 1-based months while Calendar uses 0-based ones. June is MONTH 5, so it
        // is passed as 6, and a selected 6 is set back as 5.
        DatePickerDialog(this)
            .setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            .setOnDateSelectedListener { year, month, day ->
                calendar.set(year, month - 1, day)
                // The calendar was seeded from the old date, so the new date keeps that date's
                // time of day.
                val selectedDate = calendar.time
                
                if (isStartDate) {
                    startDate = selectedDate
                    binding.tvStartTime.text = dateFormat.format(selectedDate)
                    // This keeps start no later than end. Picking a start three days after the
                    // current end moves the end to that same day.
                    if (endDate != null && selectedDate.after(endDate!!)) {
                        endDate = selectedDate
                        binding.tvEndTime.text = dateFormat.format(selectedDate)
                    }
                } else {
                    endDate = selectedDate
                    binding.tvEndTime.text = dateFormat.format(selectedDate)
                    // This is the mirror rule: picking an end before the start pulls the start
                    // back to it.
                    if (startDate != null && selectedDate.before(startDate!!)) {
                        startDate = selectedDate
                        binding.tvStartTime.text = dateFormat.format(selectedDate)
                    }
                }
            }
            .display()
    }

    /**
     * Nothing is exported until the user confirms. ZIP titles come from string resources, while
     * PDF text is inline.
     */
    private fun handleExport(exportZip: Boolean) {
        if (isExportAll) {
            // 导出全部
            val title = if (exportZip) getString(R.string.export_all) else "导出为 PDF"
            val message = if (exportZip) "确定要导出所有日记为压缩包吗？" else "确定要导出所有日记为 PDF 吗？"
            CustomDialog.showConfirm(
                context = this,
                title = title,
                message = message,
                cancelText = "取消",
                confirmText = "确定",
                onConfirm = { 
                    if (exportZip) performExportAll() else performPdfExportAll()
                }
            )
        } else {
            // 按时间段导出
            if (startDate == null || endDate == null) {
                showToast("请选择时间段")
                return
            }
            
            val title = if (exportZip) getString(R.string.export_by_time) else "导出为 PDF"
            // The formatted dates appear only in the confirmation message here.
            val startStr = dateFormat.format(startDate!!)
            val endStr = dateFormat.format(endDate!!)
            val message = if (exportZip) "确定要导出 $startStr 至 $endStr 的日记为压缩包吗？" else "确定要导出 $startStr 至 $endStr 的日记为 PDF 吗？"
            
            CustomDialog.showConfirm(
                context = this,
                title = title,
                message = message,
                cancelText = "取消",
                confirmText = "确定",
                onConfirm = { 
                    if (exportZip) performExportByDateRange() else performPdfExportByDateRange()
                }
            )
        }
    }

    /**
     * The loading indicator is shown before the coroutine starts, and every branch hides it before
     * sharing or showing a toast. The coroutine belongs to lifecycleScope, so it is cancelled if
     * the activity is destroyed.
     */
    private fun performExportAll() {
        showLoading("正在导出...")
        lifecycleScope.launch {
            try {
                val result = exportManager.exportAllDiaries()
                hideLoading()
                
                // Success counts only when the result also has a file path.
                if (result.success && result.filePath != null) {
                    shareExportedFile(result.filePath)
                    // The activity finishes right after sharing starts, and the user goes back to
                    // the previous screen.
                    finish()
                } else {
                    showToast(result.errorMessage ?: "导出失败")
                }
            } catch (e: Exception) {
                hideLoading()
                showToast("导出失败：${e.message}")
            }
        }
    }

    private fun performExportByDateRange() {
        // The dates are checked again because this method reads them directly with !!.
        if (startDate == null || endDate == null) {
            showToast("请选择时间段")
            return
        }

        showLoading("正在导出...")
        lifecycleScope.launch {
            try {
                // The ZIP path passes Date objects, time of day included. The PDF path passes day
                // strings instead.
                val result = exportManager.exportDiariesByDateRange(startDate!!, endDate!!)
                hideLoading()
                
                if (result.success && result.filePath != null) {
                    shareExportedFile(result.filePath)
                    finish()
                } else {
                    showToast(result.errorMessage ?: "导出失败")
                }
            } catch (e: Exception) {
                hideLoading()
                showToast("导出失败：${e.message}")
            }
        }
    }
    
    /**
     * The extension check ignores case, so "x.PDF" goes to pdfExportManager. Any other path,
     * including .zip, goes to exportManager.
     */
    private fun shareExportedFile(filePath: String) {
        // 检测文件类型，PDF使用PdfExportManager，ZIP使用ExportManager
        val isPdf = filePath.endsWith(".pdf", ignoreCase = true)
        if (isPdf) {
            pdfExportManager.sharePdfFile(filePath)
        } else {
            exportManager.shareExportFile(filePath)
        }
    }
    
    /**
     * 执行 PDF 导出全部
     */
    private fun performPdfExportAll() {
        // Unlike the ZIP path, the PDF path queries the DAO itself and then gives the list to
        // pdfExportManager.
        showLoading("正在导出 PDF...")
        lifecycleScope.launch {
            try {
                // 获取所有日记
                val diaryDao = DependencyProvider.database.diaryDao()
                // If no user id is found, the query still runs with an empty string.
                val userId = AuthManager.getUserId(this@ExportActivity) ?: ""
                val diaries = diaryDao.getAllDiaries(userId)
                
                // An empty result hides the loading indicator and shows its own toast.
                // return@launch leaves only the coroutine, so the activity stays open.
                if (diaries.isEmpty()) {
                    hideLoading()
                    showToast("没有可导出的日记")
                    return@launch
                }
                
                // The fixed label "all" is passed as the name for this export.
                val result = pdfExportManager.exportDiariesToPdf(diaries, "all")
                hideLoading()
                
                if (result.success && result.filePath != null) {
                    shareExportedFile(result.filePath)
                    finish()
                } else {
                    showToast(result.errorMessage ?: "PDF 导出失败")
                }
            } catch (e: Exception) {
                hideLoading()
                showToast("PDF 导出失败：${e.message}")
            }
        }
    }
    
    /**
     * 执行 PDF 导出按时间段
     */
    private fun performPdfExportByDateRange() {
        if (startDate == null || endDate == null) {
            showToast("请选择时间段")
            return
        }

        showLoading("正在导出 PDF...")
        lifecycleScope.launch {
            try {
                // 获取指定时间段的日记
                val diaryDao = DependencyProvider.database.diaryDao()
                // Formatting reduces both dates to the day, so the query gets no time of day.
                val startDateStr = dateFormat.format(startDate!!)
                val endDateStr = dateFormat.format(endDate!!)
                val userId = AuthManager.getUserId(this@ExportActivity) ?: ""
                val diaries = diaryDao.getDiariesByDateRange(startDateStr, endDateStr, userId)
                
                if (diaries.isEmpty()) {
                    hideLoading()
                    showToast("该时间段没有日记")
                    return@launch
                }
                
                // The name takes the form "<start>_to_<end>", built from the same yyyy-MM-dd
                // strings used in the query.
                val timeRangeName = "${startDateStr}_to_$endDateStr"
                val result = pdfExportManager.exportDiariesToPdf(diaries, timeRangeName)
                // The indicator is hidden before the result is checked, so both the share and the
                // failure toast appear without it.
                hideLoading()
                
                if (result.success && result.filePath != null) {
                    shareExportedFile(result.filePath)
                    finish()
                } else {
                    showToast(result.errorMessage ?: "PDF 导出失败")
                }
            } catch (e: Exception) {
                hideLoading()
                showToast("PDF 导出失败：${e.message}")
            }
        }
    }
}

/*
 * Shows picked images in a full-screen pager where the user can share the current image or drop it
 * from the list, and reports the outcome back to the launching screen. A caller goes through start
 * or startWithDeleteCallback, which park the callbacks in companion fields and pass the lists as
 * intent extras. initData then loads the extras into mediaList and selectedList and feeds the
 * adapter. Deleting edits both lists and records paths in deletedPaths. finishWithResult, or
 * onDestroy on a real exit, hands those to the stored callbacks and nulls them so neither fires
 * twice. The lists, deleted paths and position survive recreation through the saved instance
 * state.
 */
package com.valrebex.suji.ui.picker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.valrebex.suji.R
import com.valrebex.suji.databinding.ActivityImagePreviewBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片预览界面（分享和删除）
 * 支持删除图片，删除后回调给调用方
 */
class ImagePreviewActivity : BaseActivity<ActivityImagePreviewBinding>() {

    /**
     * Created in setupViewPager; initData and onRestoreInstanceState call setData on it, so it
     * must be assigned first or the lateinit access throws.
     */
    private lateinit var previewAdapter: ImagePreviewAdapter
    /**
     * Pages shown in the pager, and the index space currentPosition points into; shrinks as items
     * are deleted.
     */
    private val mediaList = mutableListOf<LocalMedia>()
    /**
     * Selection handed to previewCallback on exit; entries leave it when an item with the same
     * path is deleted.
     */
    private val selectedList = mutableListOf<LocalMedia>()
    // 记录已删除的图片路径
    private val deletedPaths = mutableListOf<String>()
    /**
     * Zero-based page index, updated on swipes and clamped after deletions; share and delete act
     * on the item it names.
     */
    private var currentPosition = 0
    private var maxSelect = 9
    /**
     * Not saved in the instance state, so after recreation it is back to true.
     */
    private var isUiVisible = true

    override fun createBinding(): ActivityImagePreviewBinding {
        return ActivityImagePreviewBinding.inflate(layoutInflater)
    }

    /**
     * Pads the header by the status-bar height and the bottom gradient by the navigation-bar
     * height; the insets are returned unchanged rather than consumed.
     */
    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.layoutHeader.updatePadding(top = systemBars.top)
            binding.viewBottomGradient.updatePadding(bottom = systemBars.bottom)
            insets
        }
    }

    override fun initView() {
        FontManager.applyFontToView(this, binding.tvPageIndicator)
        FontManager.applyFontToView(this, binding.tvBack)

        setupViewPager()
        setupClickListeners()

        // 应用底部按钮的底边距
        adjustBottomButtonMargin(binding.layoutButtons)
    }

    override fun initData() {
        mediaList.clear()
        // Missing extras load as empty lists rather than failing.
        mediaList.addAll(intent.getParcelableArrayListExtra(EXTRA_MEDIA_LIST) ?: emptyList())
        selectedList.clear()
        selectedList.addAll(intent.getParcelableArrayListExtra(EXTRA_SELECTED_LIST) ?: emptyList())
        currentPosition = intent.getIntExtra(EXTRA_POSITION, 0)
        maxSelect = intent.getIntExtra(EXTRA_MAX_SELECT, 9)

        // Data is set before setCurrentItem so the pager already has pages to jump to; false makes
        // the jump without animation.
        previewAdapter.setData(mediaList)
        binding.viewPager.setCurrentItem(currentPosition, false)
        updatePageIndicator()
    }

    private fun setupViewPager() {
        previewAdapter = ImagePreviewAdapter()
        binding.viewPager.adapter = previewAdapter

        // 设置点击监听器 - 点击图片显示/隐藏所有UI，实现沉浸式效果
        previewAdapter.setOnPhotoClickListener {
            toggleUiVisibility()
        }

        // Keeps currentPosition and the indicator in step with swipes.
        binding.viewPager.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                updatePageIndicator()
            }
        })
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            HapticUtils.performClick(this)
            finishWithResult()
        }

        binding.btnShare.setOnClickListener {
            shareCurrentImage()
        }

        binding.btnDelete.setOnClickListener {
            deleteCurrentImage()
        }
    }

    /**
     * 切换UI可见性 - 隐藏/显示顶部和底部控制栏
     */
    private fun toggleUiVisibility() {
        // Each tap flips the flag, so taps alternate between hiding and showing the header,
        // gradient and buttons.
        isUiVisible = !isUiVisible
        val visibility = if (isUiVisible) View.VISIBLE else View.GONE

        // 同时隐藏/显示所有UI元素：
        // - layoutHeader: 顶部标题和返回按钮 (安全区域)
        // - viewBottomGradient: 底部渐变背景 (安全区域)
        // - layoutButtons: 底部分享和删除按钮 (底部按钮只做margin间距，不在背景区域)
        binding.layoutHeader.visibility = visibility
        binding.viewBottomGradient.visibility = visibility
        binding.layoutButtons.visibility = visibility
    }

    /**
     * The index is shown one-based: the third of five images is formatted with 3 and 5.
     */
    private fun updatePageIndicator() {
        binding.tvPageIndicator.text = getString(
            R.string.image_picker_page_indicator,
            currentPosition + 1,
            mediaList.size
        )
    }

    /**
     * 分享当前图片
     * 支持网络图片和本地图片
     */
    private fun shareCurrentImage() {
        // getOrNull returns quietly when the position is past the end of the list.
        val media = mediaList.getOrNull(currentPosition) ?: return

        // 依次尝试 realPath、path、availablePath
        val imagePath = getImagePath(media) ?: return

        // 判断是网络图片还是本地图片
        when {
            isNetworkUrl(imagePath) -> shareNetworkImage(imagePath)
            else -> shareLocalImage(imagePath)
        }
    }

    /**
     * 获取图片路径
     * 兼容处理不同字段的路径
     */
    private fun getImagePath(media: LocalMedia): String? {
        // 优先使用 realPath（真实路径）
        if (!media.realPath.isNullOrEmpty()) {
            // realPath and path are skipped when null or empty; availablePath is returned as is,
            // even if null or empty.
            return media.realPath
        }
        // 其次使用 path
        if (!media.path.isNullOrEmpty()) {
            return media.path
        }
        // 最后使用 availablePath
        return media.availablePath
    }

    /**
     * 判断是否为网络图片URL
     */
    private fun isNetworkUrl(path: String): Boolean {
        return path.startsWith("http://") || path.startsWith("https://")
    }

    /**
     * 分享本地图片
     */
    private fun shareLocalImage(imagePath: String) {
        try {
            // Paths that are not readable files end at the "file missing" toast.
            val file = File(imagePath)
            if (!file.exists()) {
                showToast("图片文件不存在")
                return
            }

            // 使用 FileProvider 获取 content:// URI
            val uri = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                file
            )

            startShareIntent(uri)

        } catch (e: Exception) {
            e.printStackTrace()
            showToast("分享失败")
        }
    }

    /**
     * 分享网络图片
     * 下载到缓存目录后再分享
     */
    private fun shareNetworkImage(imageUrl: String) {
        showToast("正在准备分享...")

        // 使用协程异步下载和准备文件
        lifecycleScope.launch {
            try {
                val file = withContext(Dispatchers.IO) {
                    // 创建缓存目录
                    val cacheDir = File(cacheDir, "share_images")
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }

                    // 生成唯一文件名
                    val timestamp = System.currentTimeMillis()
                    // Millisecond timestamps give separate shares separate files; overwrite=true
                    // covers a collision within one millisecond.
                    val imageFile = File(cacheDir, "share_$timestamp.jpg")

                    // 下载图片到本地缓存
                    val glideFuture = Glide.with(this@ImagePreviewActivity)
                        .asFile()
                        .load(imageUrl)
                        .submit()
                    // get() blocks until Glide has the file in its disk cache, which is why this
                    // runs on Dispatchers.IO. A failed load throws, and its message reaches the
                    // toast below.
                    val cacheFile = glideFuture.get()

                    // 拷贝到最终文件
                    cacheFile.copyTo(imageFile, overwrite = true)

                    // 清理 Glide 缓存的文件引用
                    Glide.with(this@ImagePreviewActivity).clear(glideFuture)

                    imageFile
                }

                // 转换为 URI 并分享
                val uri = FileProvider.getUriForFile(
                    this@ImagePreviewActivity,
                    "${packageName}.fileprovider",
                    file
                )

                startShareIntent(uri)

            } catch (e: Exception) {
                e.printStackTrace()
                showToast("分享失败：${e.message}")
            }
        }
    }

    /**
     * 启动分享Intent
     */
    private fun startShareIntent(uri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI without file permissions
            // of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "分享图片"))
    }

    /**
     * 删除当前图片
     * 记录被删除的图片路径，退出时通过回调返回
     */
    private fun deleteCurrentImage() {
        if (mediaList.isEmpty()) return

        val media = mediaList.getOrNull(currentPosition) ?: return

        // 记录被删除的图片路径
        val path = media.path ?: media.realPath
        if (!path.isNullOrEmpty()) {
            deletedPaths.add(path)
        }

        // 从已选列表中移除
        selectedList.removeAll { it.path == media.path }

        // 从媒体列表中移除
        mediaList.removeAt(currentPosition)
        previewAdapter.setData(mediaList)

        // Deleting the last remaining image closes the screen at once and reports the results.
        if (mediaList.isEmpty()) {
            finishWithResult()
            return
        }

        // 调整当前位置
        if (currentPosition >= mediaList.size) {
            currentPosition = mediaList.size - 1
        }

        updatePageIndicator()
    }

    private fun finishWithResult() {
        // 回调已删除的图片路径
        if (deletedPaths.isNotEmpty()) {
            deleteCallback?.invoke(deletedPaths.toList())
        }
        deleteCallback = null

        // 返回当前选中的列表（即最新的选择状态）
        previewCallback?.invoke(selectedList.toList())
        previewCallback = null

        finish()
    }

    /**
     * System back goes through the same result path; finish() is called inside finishWithResult
     * instead of super.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The intent extra keys are reused as bundle keys. maxSelect and isUiVisible are not
        // saved.
        outState.putParcelableArrayList(EXTRA_MEDIA_LIST, ArrayList(mediaList))
        outState.putParcelableArrayList(EXTRA_SELECTED_LIST, ArrayList(selectedList))
        outState.putStringArrayList(KEY_DELETED_PATHS, ArrayList(deletedPaths))
        outState.putInt(EXTRA_POSITION, currentPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // This runs after initData has loaded the intent extras, so the saved state replaces them,
        // including deletions made before recreation.
        super.onRestoreInstanceState(savedInstanceState)
        mediaList.clear()
        mediaList.addAll(savedInstanceState.getParcelableArrayList<LocalMedia>(EXTRA_MEDIA_LIST) ?: emptyList())
        selectedList.clear()
        selectedList.addAll(savedInstanceState.getParcelableArrayList<LocalMedia>(EXTRA_SELECTED_LIST) ?: emptyList())
        deletedPaths.clear()
        deletedPaths.addAll(savedInstanceState.getStringArrayList(KEY_DELETED_PATHS) ?: emptyList())
        currentPosition = savedInstanceState.getInt(EXTRA_POSITION, currentPosition)
        previewAdapter.setData(mediaList)
        binding.viewPager.setCurrentItem(currentPosition, false)
        updatePageIndicator()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change keeps the callbacks for the recreated instance. Any other destroy
        // that skipped finishWithResult still delivers the results here.
        if (isChangingConfigurations) return
        // 清理资源时也确保回调被调用
        if (deletedPaths.isNotEmpty()) {
            deleteCallback?.invoke(deletedPaths.toList())
        }
        deleteCallback = null
        if (previewCallback != null) {
            previewCallback?.invoke(selectedList.toList())
            previewCallback = null
        }
    }

    companion object {
        private const val EXTRA_MEDIA_LIST = "media_list"
        private const val EXTRA_SELECTED_LIST = "selected_list"
        private const val EXTRA_POSITION = "position"
        private const val EXTRA_MAX_SELECT = "max_select"
        private const val KEY_DELETED_PATHS = "deleted_paths"

        /**
         * Companion fields outlive each activity instance and keep whatever the caller's lambda
         * captures until they are cleared. A new launch overwrites any pending pair, and the
         * fields are lost if the process dies.
         */
        private var previewCallback: ((List<LocalMedia>) -> Unit)? = null
        private var deleteCallback: ((List<String>) -> Unit)? = null

        /**
         * 启动图片预览界面
         */
        fun start(
            activity: androidx.fragment.app.FragmentActivity,
            mediaList: ArrayList<LocalMedia>,
            selectedList: ArrayList<LocalMedia>,
            position: Int,
            maxSelect: Int,
            callback: (List<LocalMedia>) -> Unit
        ) {
            previewCallback = callback
            // Clears any delete listener left from an earlier launch, so this preview reports only
            // the selection.
            deleteCallback = null

            val intent = Intent(activity, ImagePreviewActivity::class.java).apply {
                // The lists travel as parcelled extras, so the activity edits its own copies, not
                // the caller's lists.
                putParcelableArrayListExtra(EXTRA_MEDIA_LIST, mediaList)
                putParcelableArrayListExtra(EXTRA_SELECTED_LIST, selectedList)
                putExtra(EXTRA_POSITION, position)
                putExtra(EXTRA_MAX_SELECT, maxSelect)
            }
            activity.startActivity(intent)
        }

        /**
         * 启动图片预览界面（支持删除回调）
         */
        fun startWithDeleteCallback(
            activity: androidx.fragment.app.FragmentActivity,
            mediaList: ArrayList<LocalMedia>,
            selectedList: ArrayList<LocalMedia>,
            position: Int,
            maxSelect: Int,
            callback: (List<LocalMedia>) -> Unit,
            onDelete: (List<String>) -> Unit
        ) {
            previewCallback = callback
            // Same launch as start, but deletions are also reported to onDelete when the screen
            // exits.
            deleteCallback = onDelete

            val intent = Intent(activity, ImagePreviewActivity::class.java).apply {
                putParcelableArrayListExtra(EXTRA_MEDIA_LIST, mediaList)
                putParcelableArrayListExtra(EXTRA_SELECTED_LIST, selectedList)
                putExtra(EXTRA_POSITION, position)
                putExtra(EXTRA_MAX_SELECT, maxSelect)
            }
            activity.startActivity(intent)
        }
    }
}

/*
 * Lets the user pick still images from the device library, grouped by album, then returns them
 * through the shared companion callback. Startup reads the limit and preselected paths from the
 * intent and waits for the storage permission. It then loads every image, then the album list, and
 * shows the first album. Each item's isChecked flag and selectedMedias are kept in step by path,
 * through grid taps, preview, camera capture and album switches. Done, back or destruction sends
 * the callback one result and then clears it.
 */
package com.valrebex.suji.ui.picker

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrebex.suji.R
import com.valrebex.suji.databinding.ActivityImagePickerBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.FontManager
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.interfaces.OnQueryDataSourceListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * 自定义图片选择 Activity
 */
class ImagePickerActivity : BaseActivity<ActivityImagePickerBinding>() {
    
    /**
     * Request codes tell the storage and camera answers apart in onRequestPermissionsResult.
     */
    companion object {
        private const val REQUEST_PERMISSION = 1001
        private const val REQUEST_CAMERA_PERMISSION = 1002
        
        /**
         * Intent extra keys read in initData: an Int limit and an ArrayList of file paths to show
         * as already selected.
         */
        const val EXTRA_MAX_SELECT = "max_select"
        const val EXTRA_SELECTED_PATHS = "selected_paths"
        
        /**
         * Shared through the companion, so it outlives this instance. It is set before launch and
         * receives one list. Each exit path invokes it and then sets it to null, so a later exit
         * sees null and sends nothing more.
         */
        internal var callback: ((List<LocalMedia>) -> Unit)? = null
    }
    
    // 适配器
    private val imageAdapter by lazy { ImagePickerAdapter() }
    /**
     * The album list adapter gets its data in loadAlbumList and refreshAlbumsAfterCapture, and the
     * selected folder in selectAlbum.
     */
    private val albumAdapter by lazy { AlbumPickerAdapter() }
    
    // 数据
    private val albums = mutableListOf<com.luck.picture.lib.entity.LocalMediaFolder>()
    /**
     * Items of the album now shown, after the mime filter. The grid and preview positions index
     * into this list.
     */
    private val mediaList = mutableListOf<LocalMedia>()
    /**
     * Selection across all albums, matched by path rather than by object. Items picked in one
     * album stay selected while another album is shown.
     */
    private val selectedMedias = mutableListOf<LocalMedia>()
    /**
     * The whole filtered image library. It must be filled before album data is built, because
     * empty folders are filled from it.
     */
    internal val allMediaData = mutableListOf<LocalMedia>()
    private var currentAlbum: com.luck.picture.lib.entity.LocalMediaFolder? = null
    /**
     * The default of 9 applies only until initData replaces it with the intent value, which also
     * defaults to 9.
     */
    private var maxSelect = 9
    private var isAlbumListVisible = false
    
    /**
     * Paths still waiting to be matched. updateMediaList removes each path once it has matched an
     * item.
     */
    private var preSelectedPaths: List<String> = emptyList()
    
    override fun createBinding(): ActivityImagePickerBinding = ActivityImagePickerBinding.inflate(layoutInflater)
    
    /**
     * The header's top padding is set to the status bar height, replacing its previous value. The
     * two lists get the navigation bar height plus the picker bottom dimen, e.g. a 48px bar plus a
     * 120px dimen gives 168px. This keeps the last row clear of the bottom button.
     */
    override fun setupWindowInsets() {
        // 处理系统窗口插入，避免遮挡
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // 顶部标题栏：增加状态栏高度
            binding.layoutHeader.setPadding(
                binding.layoutHeader.paddingLeft,
                systemBarsInsets.top,
                binding.layoutHeader.paddingRight,
                binding.layoutHeader.paddingBottom
            )
            
            // 底部内容区域：增加导航栏高度和底部按钮高度
            val bottomPadding = systemBarsInsets.bottom + resources.getDimensionPixelSize(R.dimen.picker_bottom_padding)
            binding.recyclerView.setPadding(
                binding.recyclerView.paddingLeft,
                binding.recyclerView.paddingTop,
                binding.recyclerView.paddingRight,
                bottomPadding
            )
            binding.recyclerViewAlbum.setPadding(
                binding.recyclerViewAlbum.paddingLeft,
                binding.recyclerViewAlbum.paddingTop,
                binding.recyclerViewAlbum.paddingRight,
                bottomPadding
            )
            
            // 底部渐变背景：增加导航栏高度
            binding.viewBottomGradient.setPadding(
                binding.viewBottomGradient.paddingLeft,
                binding.viewBottomGradient.paddingTop,
                binding.viewBottomGradient.paddingRight,
                systemBarsInsets.bottom
            )
            
            // The insets are returned unconsumed, so child views can still receive them.
            insets
        }
    }
    
    /**
     * Views and listeners are wired here. Data arrives later, through initData and the
     * asynchronous queries.
     */
    override fun initView() {
        FontManager.applyFontToView(this, binding.tvAlbumName)
        FontManager.applyFontToView(this, binding.tvDone)
        
        setupRecyclerView()
        setupClickListeners()
    }
    
    /**
     * Nothing is loaded until storage access is granted. Without it, the grant callback starts the
     * load or closes the screen.
     */
    override fun initData() {
        maxSelect = intent.getIntExtra(EXTRA_MAX_SELECT, 9)
        preSelectedPaths = intent.getStringArrayListExtra(EXTRA_SELECTED_PATHS) ?: emptyList()
        
        // 检查并请求存储权限
        if (checkStoragePermission()) {
            loadAlbums()
        } else {
            requestStoragePermission()
        }
    }
    
    private fun setupRecyclerView() {
        // 图片网格 - 使用 RecyclerView
        binding.recyclerView.apply {
            // The grid has 3 columns, and the spacing decoration below is given the same column
            // count.
            layoutManager = GridLayoutManager(this@ImagePickerActivity, 3)
            adapter = imageAdapter
            val spacing = resources.getDimensionPixelSize(R.dimen.picker_grid_spacing)
            addItemDecoration(GridSpacingItemDecoration(3, spacing, false))
        }
        
        // 相册列表
        binding.recyclerViewAlbum.apply {
            layoutManager = LinearLayoutManager(this@ImagePickerActivity)
            adapter = albumAdapter
        }
        
        // 设置点击监听
        imageAdapter.setOnItemClickListener { position, media ->
            toggleSelection(position, media)
        }
        
        // 长按打开大图预览
        imageAdapter.setOnItemLongClickListener { position, _ ->
            openPreview(position - 1)  // -1 因为有拍照占位
        }
        
        // A camera tap goes through openCamera, which checks permission and the selection limit
        // before capturing.
        imageAdapter.setOnCameraClickListener {
            openCamera()
        }
        
        // Choosing an album rebuilds the grid and then collapses the list, keeping
        // isAlbumListVisible in step.
        albumAdapter.setOnItemClickListener { album ->
            selectAlbum(album)
            hideAlbumList()
        }
    }
    
    private fun setupClickListeners() {
        // A single header toggles the album list. The flag, not the view's visibility, decides
        // which way it goes.
        binding.layoutAlbumSelector.setOnClickListener {
            if (isAlbumListVisible) {
                hideAlbumList()
            } else {
                showAlbumList()
            }
        }
        
        // Done delivers the current selection, even if it is empty.
        binding.btnDone.setOnClickListener {
            finishWithResult()
        }
    }
    
    /**
     * 检查存储权限
     */
    private fun checkStoragePermission(): Boolean {
        // From API 33 the check uses READ_MEDIA_IMAGES. Older versions use READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // The permission requested matches the one checkSelfPermission tests, so a grant makes the
        // next check pass.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION)
    }
    
    /**
     * Only the first grant result is read, because each request asks for one permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums()
                } else {
                    showToast("需要存储权限才能选择图片")
                    // Without storage access the screen closes. onDestroy then sends the callback
                    // an empty list.
                    finish()
                }
            }
            REQUEST_CAMERA_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once the camera is granted, openCamera runs again from the top and rechecks
                    // the selection limit.
                    openCamera()
                } else {
                    // A camera denial only shows the message. The picker stays open.
                    showToast("需要相机权限才能拍照")
                }
            }
        }
    }
    
    /**
     * The load runs in two steps: all media first, then albums from loadAlbumList. Paging is off,
     * so the whole library comes back at once.
     */
    private fun loadAlbums() {
        // 加载所有媒体数据（不包括视频）
        PictureSelector.create(this)
            .dataSource(SelectMimeType.ofImage())
            .isPageStrategy(false)
            .obtainMediaData(object : OnQueryDataSourceListener<LocalMedia> {
                override fun onComplete(result: MutableList<LocalMedia>) {
                    allMediaData.clear()
                    // 二次过滤，确保不包含视频、GIF和WebP
                    allMediaData.addAll(result.filter { media ->
                        val mimeType = media.mimeType?.lowercase() ?: ""
                        // Keeps items whose lowercased mime starts with image/ and mentions
                        // neither gif nor webp. For example, image/jpeg is kept and image/gif is
                        // dropped. A null mime becomes an empty string and is dropped.
                        mimeType.startsWith("image/") && 
                        !mimeType.contains("gif") && 
                        !mimeType.contains("webp")
                    })
                    // Albums are requested only after allMediaData is filled, because folder data
                    // is derived from it.
                    loadAlbumList()
                }
            })
    }
    
    private fun loadAlbumList() {
        // 加载相册列表（不包括视频）
        PictureSelector.create(this)
            .dataSource(SelectMimeType.ofImage())
            .isPageStrategy(false)
            .obtainAlbumData(object : OnQueryDataSourceListener<LocalMediaFolder> {
                override fun onComplete(result: MutableList<LocalMediaFolder>) {
                    albums.clear()
                    albums.addAll(result)
                    // 为每个相册添加数据
                    for (album in albums) {
                        // Folders that already have data are left as they are. Only empty folders
                        // are filled from allMediaData.
                        if (album.data.isEmpty()) {
                            // 如果相册数据为空，根据bucketId过滤数据
                            if (album.bucketId != -1L && album.folderTotalNum != allMediaData.size) {
                                // 有bucketId且不是全部照片，按bucketId过滤
                                val filteredData = allMediaData.filter { it.bucketId == album.bucketId }
                                // Example: a library of 120 images and a folder with bucketId 5
                                // and 30 items gets the images with bucketId 5. A folder reporting
                                // 120 items or bucketId -1 takes the else branch and gets all 120.
                                album.data = ArrayList(filteredData)
                            } else {
                                // bucketId为-1或数量等于全部，表示是全部照片相册
                                album.data = ArrayList(allMediaData)
                            }
                        }
                    }
                    // 更新相册适配器
                    albumAdapter.setData(albums)
                    
                    // 默认选中第一个相册并加载图片
                    if (albums.isNotEmpty()) {
                        // The first folder is shown by default. With no folders, the grid keeps
                        // whatever it had.
                        val firstAlbum = albums[0]
                        selectAlbum(firstAlbum)
                    }
                }
            })
    }
    
    /**
     * Updates the header name and the album adapter's highlight, then rebuilds the grid from the
     * folder's data.
     */
    internal fun selectAlbum(album: com.luck.picture.lib.entity.LocalMediaFolder) {
        currentAlbum = album
        binding.tvAlbumName.text = album.folderName
        
        // 更新相册适配器选中状态
        albumAdapter.setSelectedAlbum(album)
        
        // 从相册中获取图片
        loadMediaInAlbum(album)
    }
    
    private fun loadMediaInAlbum(album: com.luck.picture.lib.entity.LocalMediaFolder) {
        // 直接使用相册的数据
        val albumData = album.data
        // The folder's list is only read here. updateMediaList copies the filtered items into
        // mediaList.
        updateMediaList(albumData)
    }
    
    /**
     * Repeats the mime filter for data that came from the folder and not from allMediaData. It
     * then sets isChecked on each shared LocalMedia before the adapter is given the list.
     */
    private fun updateMediaList(data: List<LocalMedia>) {
        mediaList.clear()
        
        // 二次过滤，确保不包含视频、GIF和WebP
        val filteredData = data.filter { media ->
            val mimeType = media.mimeType?.lowercase() ?: ""
            mimeType.startsWith("image/") && 
            !mimeType.contains("gif") && 
            !mimeType.contains("webp")
        }
        mediaList.addAll(filteredData)
        
        // 恢复之前的选择状态
        for (media in mediaList) {
            // A pre-selected path may match an item's path, realPath or availablePath.
            // Pre-selected items join selectedMedias only once an album containing them is shown,
            // so they count toward the result only after that. Their paths are then used up, so
            // an item the user unchecks stays unchecked in the next album.
            val isSelected = selectedMedias.any { it.path == media.path } ||
                    preSelectedPaths.contains(media.path) ||
                    preSelectedPaths.contains(media.realPath) ||
                    preSelectedPaths.contains(media.availablePath)
            // The flag is written for every item, so items not selected are unchecked even if an
            // earlier pass checked them.
            media.isChecked = isSelected
            if (isSelected && !selectedMedias.any { it.path == media.path }) {
                selectedMedias.add(media)
                // All three path forms of the item are removed. With preselected paths [a, b] and
                // an item whose path is a, only [b] is left.
                preSelectedPaths = preSelectedPaths - setOfNotNull(media.path, media.realPath, media.availablePath)
            }
        }
        
        // The adapter receives both the album items and the full selection.
        imageAdapter.setData(mediaList, selectedMedias)
    }
    
    /**
     * An item can always be unchecked. Checking is refused once the selection reaches maxSelect;
     * for example, with 9 of 9 selected, a tap shows the toast and changes nothing.
     */
    private fun toggleSelection(position: Int, media: LocalMedia) {
        if (media.isChecked) {
            // 取消选择
            media.isChecked = false
            // Removal is by path, so an entry from another list instance with the same path is
            // removed too.
            selectedMedias.removeAll { it.path == media.path }
        } else {
            // 检查最大数量限制
            if (selectedMedias.size >= maxSelect) {
                showToast(getString(R.string.image_picker_max_select_toast, maxSelect))
                return
            }
            media.isChecked = true
            selectedMedias.add(media)
        }
        
        // 只更新单个item，避免整页刷新
        imageAdapter.updateItemSelection(position, media.isChecked)
    }
    
    /**
     * The preview gets copies of the lists. Its result replaces the whole selection, and the
     * checked flags are then rebuilt by path.
     */
    private fun openPreview(position: Int) {
        ImagePreviewActivity.start(
            this,
            ArrayList(mediaList),
            ArrayList(selectedMedias),
            position,
            maxSelect
        ) { updatedSelectedMedias ->
            // 更新选择状态
            selectedMedias.clear()
            selectedMedias.addAll(updatedSelectedMedias)
            
            // 更新列表显示
            for (media in mediaList) {
                // Only items in the current album are rechecked. Selected items from other albums
                // are rechecked by updateMediaList when their album is shown.
                media.isChecked = selectedMedias.any { it.path == media.path }
            }
            imageAdapter.setData(mediaList, selectedMedias)
        }
    }
    
    /**
     * The flag and the visibility change together. setupClickListeners and onBackPressed rely on
     * the flag.
     */
    private fun showAlbumList() {
        isAlbumListVisible = true
        binding.recyclerViewAlbum.visibility = View.VISIBLE
        // The arrow turns to 180 degrees while the list is open, and back to 0 when it closes.
        binding.ivAlbumArrow.animate().rotation(180f).setDuration(200).start()
    }
    
    private fun hideAlbumList() {
        isAlbumListVisible = false
        binding.recyclerViewAlbum.visibility = View.GONE
        binding.ivAlbumArrow.animate().rotation(0f).setDuration(200).start()
    }
    
    private fun finishWithResult() {
        // A snapshot is sent, so later changes to selectedMedias do not reach the receiver.
        // Clearing the callback keeps onDestroy from sending an empty list afterwards.
        callback?.invoke(selectedMedias.toList())
        callback = null
        finish()
    }
    
    /**
     * Without the camera permission it only asks and returns. The grant handler calls this method
     * again.
     */
    private fun openCamera() {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) 
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA_PERMISSION
            )
            return
        }
        
        // 检查是否已达到最大选择数量
        if (selectedMedias.size >= maxSelect) {
            showToast(getString(R.string.image_picker_max_select_toast, maxSelect))
            return
        }
        
        // 拍照
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>) {
                    if (result.isNotEmpty()) {
                        // Only the first result is used. An empty result or a cancel changes
                        // nothing.
                        val capturedMedia = result[0]
                        
                        // 自动选中拍摄的图片
                        capturedMedia.isChecked = true
                        // The capture is added to the selection before the grid reloads. This way
                        // updateMediaList shows it checked when it matches by path.
                        selectedMedias.add(capturedMedia)
                        
                        // 延迟重新加载相册数据，确保媒体库已更新
                        binding.root.postDelayed({
                            refreshAlbumsAfterCapture(capturedMedia)
                        }, 500)
                    }
                }
                
                override fun onCancel() {
                    // 取消拍照
                }
            })
    }
    
    /**
     * 拍照后刷新相册数据并选中新拍摄的照片
     */
    private fun refreshAlbumsAfterCapture(capturedMedia: LocalMedia) {
        // 记录当前的相册ID
        val currentAlbumId = currentAlbum?.bucketId
        
        // 重新加载所有媒体（不包括视频）
        PictureSelector.create(this)
            .dataSource(SelectMimeType.ofImage())
            .isPageStrategy(false)
            .obtainMediaData(object : OnQueryDataSourceListener<LocalMedia> {
                // Repeats the loadAlbums pipeline, but keeps the album that was open before the
                // capture.
                override fun onComplete(result: MutableList<LocalMedia>) {
                    allMediaData.clear()
                    // 二次过滤，确保不包含视频、GIF和WebP
                    allMediaData.addAll(result.filter { media ->
                        val mimeType = media.mimeType?.lowercase() ?: ""
                        mimeType.startsWith("image/") && 
                        !mimeType.contains("gif") && 
                        !mimeType.contains("webp")
                    })
                    
                    // 确保新拍摄的照片在列表中
                    val capturedPath = capturedMedia.availablePath ?: capturedMedia.path
                    // If the rescan did not return the capture under any of its three path forms,
                    // the captured object is put first.
                    if (capturedPath != null && !allMediaData.any { it.path == capturedPath || it.availablePath == capturedPath || it.realPath == capturedPath }) {
                        allMediaData.add(0, capturedMedia)
                    }
                    
                    // 重新加载相册列表（不包括视频）
                    PictureSelector.create(this@ImagePickerActivity)
                        .dataSource(SelectMimeType.ofImage())
                        .isPageStrategy(false)
                        .obtainAlbumData(object : OnQueryDataSourceListener<LocalMediaFolder> {
                            // Folders are filled as in loadAlbumList. In addition, the capture is
                            // forced into its own bucket and into the bucketId -1 folder.
                            override fun onComplete(albumResult: MutableList<LocalMediaFolder>) {
                                albums.clear()
                                albums.addAll(albumResult)
                                
                                // 为每个相册添加数据（确保包含新照片）
                                for (album in albums) {
                                    if (album.data.isEmpty()) {
                                        if (album.bucketId != -1L && album.folderTotalNum != allMediaData.size) {
                                            val filteredData = allMediaData.filter { it.bucketId == album.bucketId }
                                            album.data = ArrayList(filteredData)
                                        } else {
                                            album.data = ArrayList(allMediaData)
                                        }
                                    }
                                    
                                    // 确保新拍摄的照片在相应的相册中
                                    if (album.bucketId == capturedMedia.bucketId || album.bucketId == -1L) {
                                        val capturedPath = capturedMedia.availablePath ?: capturedMedia.path
                                        // The same three-way path match prevents a duplicate when
                                        // the folder already holds the file.
                                        if (capturedPath != null && !album.data.any { it.path == capturedPath || it.availablePath == capturedPath || it.realPath == capturedPath }) {
                                            album.data.add(0, capturedMedia)
                                        }
                                    }
                                }
                                
                                // 更新相册适配器
                                albumAdapter.setData(albums)
                                
                                // 重新选择相同的相册（如果存在）
                                val targetAlbum = if (currentAlbumId != null) {
                                    // The album is found again by bucketId, because the folder
                                    // objects are new. If it is gone, the first folder is used.
                                    albums.find { it.bucketId == currentAlbumId } ?: albums.firstOrNull()
                                } else {
                                    albums.firstOrNull()
                                }
                                
                                // selectAlbum rebuilds the grid, and the capture stays checked
                                // through its path in selectedMedias.
                                targetAlbum?.let { selectAlbum(it) }
                            }
                        })
                }
            })
    }
    
    /**
     * Back first closes an open album list. Otherwise it sends an empty result and then lets the
     * activity finish.
     */
    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isAlbumListVisible) {
            hideAlbumList()
        } else {
            callback?.invoke(emptyList())
            callback = null
            super.onBackPressed()
        }
    }
    
    /**
     * If no other exit delivered a result, the callback receives an empty list here, so it is
     * always called once.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 如果 callback 还未被调用，回调空结果并清空
        if (callback != null) {
            callback?.invoke(emptyList())
            callback = null
        }
    }
}

/*
 * Shows a grid with a camera tile at adapter position 0, followed by one tile per media item, so
 * each adapter position equals the data index plus one. setData replaces the items; the check mark
 * on each tile comes from the item's own isChecked flag, which updateItemSelection sets by adapter
 * position. Taps on a tile or its check area, and long presses, reach the listeners with the
 * adapter position. Taps on the camera tile go to the camera listener. Both the tile height and
 * the Glide decode size come from thumbnailSize, which onCreateViewHolder resets to a third of the
 * screen width.
 */
package com.valrebex.suji.ui.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valrebex.suji.databinding.ItemImagePickerBinding
import com.valrebex.suji.databinding.ItemImagePickerCameraBinding
import com.luck.picture.lib.entity.LocalMedia

/**
 * 图片选择适配器
 */
class ImagePickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_CAMERA = 0
        private const val VIEW_TYPE_IMAGE = 1
    }

    private val dataList = mutableListOf<LocalMedia>()
    private val selectedList = mutableListOf<LocalMedia>()
    private var onItemClick: ((Int, LocalMedia) -> Unit)? = null
    private var onItemLongClick: ((Int, LocalMedia) -> Unit)? = null
    private var onCameraClick: (() -> Unit)? = null

    // 缩略图尺寸
    private var thumbnailSize = 200

    fun setData(data: List<LocalMedia>, selected: List<LocalMedia>) {
        dataList.clear()
        dataList.addAll(data)
        selectedList.clear()
        selectedList.addAll(selected)
        notifyDataSetChanged()
    }

    /**
     * 更新指定图片的选中状态
     */
    fun updateItemSelection(position: Int, isSelected: Boolean) {
        // position 需要减 1，因为第一个位置是拍照按钮
        val actualPosition = position - 1
        // Position 0, the camera tile, gives -1 and is ignored; with 5 items only positions 1 to 5
        // pass.
        if (actualPosition >= 0 && actualPosition < dataList.size) {
            // This changes the LocalMedia object itself, which is the same object the caller
            // passed to setData, so the caller sees the new flag too.
            dataList[actualPosition].isChecked = isSelected
            // The adapter position is notified, not the data index.
            notifyItemChanged(position)
        }
    }

    fun setOnItemClickListener(listener: (Int, LocalMedia) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemLongClickListener(listener: (Int, LocalMedia) -> Unit) {
        onItemLongClick = listener
    }

    fun setOnCameraClickListener(listener: () -> Unit) {
        onCameraClick = listener
    }

    /**
     * 设置缩略图尺寸（像素）
     */
    fun setThumbnailSize(size: Int) {
        thumbnailSize = size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_CAMERA else VIEW_TYPE_IMAGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val screenWidth = parent.context.resources.displayMetrics.widthPixels
        // Integer division: a width of 1080 px gives 360, and 1000 px gives 333.
        thumbnailSize = screenWidth / 3

        return if (viewType == VIEW_TYPE_CAMERA) {
            val binding = ItemImagePickerCameraBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            // The camera tile gets the same height as the image tiles, so the first cell lines up
            // with the rest.
            binding.layoutCamera.layoutParams.height = thumbnailSize
            CameraViewHolder(binding)
        } else {
            val binding = ItemImagePickerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            binding.layoutImage.layoutParams.height = thumbnailSize
            ImageViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Image holders map adapter position to data index: position 3 binds dataList[2].
        when (holder) {
            is CameraViewHolder -> holder.bind()
            is ImageViewHolder -> {
                // 因为第一个位置是拍照按钮，所以数据索引需要减1
                holder.bind(dataList[position - 1], position)
            }
        }
    }

    /**
     * An empty list still yields one item, the camera tile alone.
     */
    override fun getItemCount(): Int = dataList.size + 1 // 多一个拍照按钮

    /**
     * 拍照按钮 ViewHolder
     */
    inner class CameraViewHolder(
        private val binding: ItemImagePickerCameraBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // The camera tile has no data; it only forwards to onCameraClick if one is set.
            binding.layoutCamera.setOnClickListener {
                onCameraClick?.invoke()
            }
        }
    }

    /**
     * 图片 ViewHolder
     */
    inner class ImageViewHolder(
        private val binding: ItemImagePickerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(media: LocalMedia, position: Int) {
            val context = binding.root.context

            // 加载图片
            val imagePath = when {
                // Preference order is sandboxPath, compressPath, realPath, path, then
                // availablePath. ImagePickerHelper.getImagePath uses a different order and also
                // checks cutPath.
                !media.sandboxPath.isNullOrEmpty() -> media.sandboxPath
                !media.compressPath.isNullOrEmpty() -> media.compressPath
                !media.realPath.isNullOrEmpty() -> media.realPath
                !media.path.isNullOrEmpty() -> media.path
                else -> media.availablePath
            }

            // override decodes at thumbnailSize square; DiskCacheStrategy.ALL keeps both the
            // source and the resized result; thumbnail(0.5f) shows a half-size load first.
            Glide.with(context)
                .load(imagePath)
                .apply(
                    RequestOptions()
                        .override(thumbnailSize, thumbnailSize)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(android.R.color.darker_gray)
                        .error(android.R.color.darker_gray)
                )
                .thumbnail(0.5f)
                .into(binding.ivImage)

            // 更新选中状态
            updateSelectionState(media.isChecked)

            // 隐藏视频时长
            binding.tvDuration.visibility = View.GONE

            // 选中复选框点击
            binding.layoutCheck.setOnClickListener {
                // Both the check area and the image area call the same onItemClick with the
                // adapter position (data index + 1), so one listener handles both.
                onItemClick?.invoke(position, media)
            }

            // 图片区域点击
            binding.layoutImage.setOnClickListener {
                onItemClick?.invoke(position, media)
            }

            // 长按事件
            binding.layoutImage.setOnLongClickListener {
                onItemLongClick?.invoke(position, media)
                // Returning true consumes the long press, so no click fires after it.
                true
            }
        }

        private fun updateSelectionState(isSelected: Boolean) {
            // The mask, the empty circle and the filled check are switched together; exactly one
            // of the two check views is visible.
            if (isSelected) {
                // 显示选中蒙层
                binding.viewSelectedMask.visibility = View.VISIBLE
                binding.viewCheckNormal.visibility = View.GONE
                binding.layoutCheckSelected.visibility = View.VISIBLE
            } else {
                // 隐藏选中蒙层
                binding.viewSelectedMask.visibility = View.GONE
                binding.viewCheckNormal.visibility = View.VISIBLE
                binding.layoutCheckSelected.visibility = View.GONE
            }
        }
    }
}

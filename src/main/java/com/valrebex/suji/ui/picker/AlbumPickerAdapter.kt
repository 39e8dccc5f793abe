/*
 * Shows media folders as rows with a cover, name, count and a tick on the selected folder. Callers
 * fill the rows with setData, mark the chosen folder with setSelectedAlbum and receive taps
 * through the listener; a tap does not change the selection by itself. Each holder reads the
 * adapter's selectedAlbum at bind time and compares it by bucketId.
 */
package com.valrebex.suji.ui.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrebex.suji.databinding.ItemAlbumPickerBinding
import com.valrebex.suji.utils.FontManager
import com.luck.picture.lib.entity.LocalMediaFolder

/**
 * 相册选择适配器
 */
class AlbumPickerAdapter : RecyclerView.Adapter<AlbumPickerAdapter.ViewHolder>() {

    /**
     * Owned by the adapter: setData copies the entries in, so later changes to the caller's list
     * object are not seen until setData runs again.
     */
    private val dataList = mutableListOf<LocalMediaFolder>()
    private var onItemClick: ((LocalMediaFolder) -> Unit)? = null
    /**
     * Matched by bucketId rather than by object, so a folder object rebuilt by a reload still
     * shows as selected.
     */
    private var selectedAlbum: LocalMediaFolder? = null

    fun setData(data: List<LocalMediaFolder>) {
        dataList.clear()
        dataList.addAll(data)
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged()
    }

    /**
     * 更新选中状态
     */
    fun setSelectedAlbum(album: LocalMediaFolder) {
        // Looked up before selectedAlbum is overwritten, so the previously ticked row can be
        // redrawn without its tick.
        val oldIndex = dataList.indexOfFirst {
            it.bucketId == selectedAlbum?.bucketId
        }
        val newIndex = dataList.indexOfFirst {
            it.bucketId == album.bucketId
        }
        selectedAlbum = album

        // Only the two affected rows are rebound; an index of -1 means no row matched and is
        // skipped, and choosing the same folder again notifies that row twice.
        if (oldIndex >= 0) notifyItemChanged(oldIndex)
        if (newIndex >= 0) notifyItemChanged(newIndex)
    }

    fun setOnItemClickListener(listener: (LocalMediaFolder) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAlbumPickerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    inner class ViewHolder(
        private val binding: ItemAlbumPickerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Fonts are applied once per created holder, not on every bind.
         */
        init {
            // 应用字体
            FontManager.applyFontToView(binding.root.context, binding.tvAlbumName)
            FontManager.applyFontToView(binding.root.context, binding.tvPhotoCount)
        }

        fun bind(album: LocalMediaFolder) {
            val context = binding.root.context

            // 显示封面
            if (album.data.isNotEmpty() || !album.firstImagePath.isNullOrEmpty()) {
                // The cover always loads firstImagePath, even when the branch was entered only
                // because data is non-empty.
                Glide.with(context)
                    .load(album.firstImagePath)
                    .centerCrop()
                    .into(binding.ivCover)
            } else {
                // Clearing cancels any load left on a recycled holder, so the previous folder's
                // cover does not stay visible.
                Glide.with(context).clear(binding.ivCover)
            }

            // 显示相册名称
            binding.tvAlbumName.text = album.folderName

            // 显示照片数量
            binding.tvPhotoCount.text = album.folderTotalNum.toString()

            // 显示选中状态
            binding.ivSelected.visibility = if (album.bucketId == selectedAlbum?.bucketId) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }

            // 点击事件
            binding.root.setOnClickListener {
                // The listener is read at click time, so one set after binding still applies, and
                // a null listener makes the tap do nothing.
                onItemClick?.invoke(album)
            }
        }
    }
}

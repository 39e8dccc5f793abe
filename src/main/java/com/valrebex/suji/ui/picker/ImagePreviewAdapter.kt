/*
 * Shows picked media items as image previews loaded with Glide. setData replaces the whole list
 * and forces a full rebind. Each bound image reports taps through one shared no-argument callback.
 * The callback is read at click time, so setting it after items are bound still takes effect.
 */
package com.valrebex.suji.ui.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valrebex.suji.databinding.ItemImagePreviewBinding
import com.luck.picture.lib.entity.LocalMedia

/**
 * 图片预览适配器
 */
class ImagePreviewAdapter : RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder>() {
    
    /**
     * The adapter's own list: setData copies the caller's elements in, so later changes to the
     * caller's list are not seen until setData is called again.
     */
    private val dataList = mutableListOf<LocalMedia>()
    private var onPhotoClickListener: (() -> Unit)? = null
    
    fun setData(data: List<LocalMedia>) {
        dataList.clear()
        dataList.addAll(data)
        // No diff is computed, so every visible holder is rebound after a replace.
        notifyDataSetChanged()
    }
    
    fun setOnPhotoClickListener(listener: () -> Unit) {
        this.onPhotoClickListener = listener
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemImagePreviewBinding.inflate(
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
    
    inner class ViewHolder(private val binding: ItemImagePreviewBinding) : 
        RecyclerView.ViewHolder(binding.root) {
        
        fun bind(media: LocalMedia) {
            val context = binding.root.context
            
            // 获取图片路径
            val path = when {
                // realPath is preferred, then path. availablePath is the fallback even when it is
                // empty too. For example, if realPath is empty and path is not, path is loaded.
                media.realPath.isNullOrEmpty().not() -> media.realPath
                media.path.isNullOrEmpty().not() -> media.path
                else -> media.availablePath
            }
            
            // 加载图片
            Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.photoView)
            
            // 设置点击事件
            binding.photoView.setOnClickListener {
                // No position or item is passed, so the listener cannot tell which image was
                // tapped.
                onPhotoClickListener?.invoke()
            }
        }
    }
}

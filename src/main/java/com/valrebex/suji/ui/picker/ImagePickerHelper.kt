/*
 * Opens ImagePickerActivity and hands its result back through a callback. The callback is stored
 * on ImagePickerActivity before the activity starts, while the limit and the preselected paths
 * travel as the intent extras "max_select" and "selected_paths". The fragment and single-select
 * variants all end in the activity openGallery. getImagePath and getImagePaths turn the returned
 * LocalMedia into path strings.
 */
package com.valrebex.suji.ui.picker

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.entity.LocalMedia

/**
 * 图片选择助手类
 */
object ImagePickerHelper {

    /**
     * 打开图片选择器
     * @param activity Activity 上下文
     * @param maxSelect 最大可选数量
     * @param selectedPaths 已选择的图片路径
     * @param callback 选择结果回调
     */
    fun openGallery(
        activity: FragmentActivity,
        maxSelect: Int = 9,
        selectedPaths: List<String> = emptyList(),
        callback: (List<LocalMedia>) -> Unit
    ) {
        // The callback is a single shared field, so a second call before the first picker returns
        // replaces the earlier callback.
        ImagePickerActivity.callback = callback

        val intent = Intent(activity, ImagePickerActivity::class.java).apply {
            putExtra("max_select", maxSelect)
            // putStringArrayListExtra needs an ArrayList, hence the copy.
            putStringArrayListExtra("selected_paths", ArrayList(selectedPaths))
        }
        activity.startActivity(intent)
    }

    /**
     * 打开图片选择器（Fragment版本）
     */
    fun openGallery(
        fragment: Fragment,
        maxSelect: Int = 9,
        selectedPaths: List<String> = emptyList(),
        callback: (List<LocalMedia>) -> Unit
    ) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        val activity = fragment.requireActivity()
        openGallery(activity, maxSelect, selectedPaths, callback)
    }

    /**
     * 单选图片
     */
    fun openSinglePicker(
        activity: FragmentActivity,
        callback: (LocalMedia?) -> Unit
    ) {
        // The limit is 1; an empty result reaches the callback as null.
        openGallery(activity, 1) { result ->
            callback(result.firstOrNull())
        }
    }

    /**
     * 单选图片（Fragment版本）
     */
    fun openSinglePicker(
        fragment: Fragment,
        callback: (LocalMedia?) -> Unit
    ) {
        openGallery(fragment, 1) { result ->
            callback(result.firstOrNull())
        }
    }

    /**
     * 从 LocalMedia 获取图片路径
     */
    fun getImagePath(media: LocalMedia): String {
        // Tries compressPath, cutPath, realPath and path in that order; if availablePath is also
        // null, the result is "".
        return when {
            !media.compressPath.isNullOrEmpty() -> media.compressPath
            !media.cutPath.isNullOrEmpty() -> media.cutPath
            !media.realPath.isNullOrEmpty() -> media.realPath
            !media.path.isNullOrEmpty() -> media.path
            else -> media.availablePath ?: ""
        }
    }

    /**
     * 从 LocalMedia 列表获取所有图片路径
     */
    fun getImagePaths(mediaList: List<LocalMedia>): List<String> {
        // Empty paths are dropped, so the output can be shorter than the input and indices may not
        // line up with mediaList.
        return mediaList.map { getImagePath(it) }.filter { it.isNotEmpty() }
    }
}

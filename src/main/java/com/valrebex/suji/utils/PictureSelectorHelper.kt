/*
 * Wraps the PictureSelector library to pick or capture images and to turn a chosen LocalMedia into
 * a usable path or Uri. The Activity and Fragment overloads of openImagePicker build the same
 * gallery configuration. The single-image and camera variants reduce the result list to its first
 * item. Results go to a Kotlin lambda, which is never called when the picker or camera is
 * cancelled. getImageUri relies on getImagePath to choose a path before deciding between a parsed
 * content Uri and a FileProvider Uri.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.io.File

/**
 * PictureSelector图片选择工具类
 */
object PictureSelectorHelper {
    
    /**
     * 打开图片选择器（拍照+相册）
     * @param activity 上下文
     * @param maxCount 最大选择数量
     * @param isCamera 是否显示拍照入口
     * @param callback 选择结果回调
     */
    fun openImagePicker(
        activity: FragmentActivity,
        maxCount: Int = 9,
        isCamera: Boolean = true,
        callback: (List<LocalMedia>) -> Unit
    ) {
        // Selection mode follows maxCount: 1 gives SINGLE, as openSingleImagePicker uses, while
        // the default 9 gives MULTIPLE. At least one image must be chosen, and thumbnails are
        // loaded through GlideEngine.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.create())
            .setMaxSelectNum(maxCount)
            .setMinSelectNum(1)
            .setSelectionMode(if (maxCount == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
            .isDisplayCamera(isCamera)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    callback(result)
                }
                
                // The callback lambda is not invoked on cancel, so callers get no signal when the
                // user backs out.
                override fun onCancel() {
                    // 取消选择
                }
            })
    }
    
    /**
     * 打开图片选择器（Fragment版本）
     * @param fragment Fragment
     * @param maxCount 最大选择数量
     * @param isCamera 是否显示拍照入口
     * @param callback 选择结果回调
     */
    fun openImagePicker(
        fragment: Fragment,
        maxCount: Int = 9,
        isCamera: Boolean = true,
        callback: (List<LocalMedia>) -> Unit
    ) {
        // Mirrors the Activity overload, so keep the two configurations in step when changing
        // either.
        PictureSelector.create(fragment)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.create())
            .setMaxSelectNum(maxCount)
            .setMinSelectNum(1)
            .setSelectionMode(if (maxCount == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
            .isDisplayCamera(isCamera)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    callback(result)
                }
                
                override fun onCancel() {
                    // 取消选择
                }
            })
    }
    
    /**
     * 打开单张图片选择器
     */
    fun openSingleImagePicker(
        activity: FragmentActivity,
        callback: (LocalMedia?) -> Unit
    ) {
        // firstOrNull yields null if the result list comes back empty.
        openImagePicker(
            activity = activity,
            maxCount = 1,
            isCamera = true
        ) { result ->
            callback(result.firstOrNull())
        }
    }
    
    /**
     * 打开单张图片选择器（Fragment版本）
     */
    fun openSingleImagePicker(
        fragment: Fragment,
        callback: (LocalMedia?) -> Unit
    ) {
        openImagePicker(
            fragment = fragment,
            maxCount = 1,
            isCamera = true
        ) { result ->
            callback(result.firstOrNull())
        }
    }
    
    /**
     * 打开拍照
     */
    fun openCamera(
        activity: FragmentActivity,
        callback: (LocalMedia?) -> Unit
    ) {
        // No image engine is set here, unlike in the gallery pickers, and only the first captured
        // item is passed on.
        PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofImage())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    callback(result.firstOrNull())
                }
                
                override fun onCancel() {
                    // 取消拍照
                }
            })
    }
    
    /**
     * 从LocalMedia获取图片路径
     * 优先级：compressPath > cutPath > realPath > path > availablePath
     */
    fun getImagePath(media: LocalMedia): String {
        // The first non-null, non-empty candidate wins. For example, with compressPath empty and
        // cutPath "/data/crop.jpg", the crop path is returned. When all else fails it falls back
        // to availablePath, and to an empty string if that is null.
        return when {
            !media.compressPath.isNullOrEmpty() -> media.compressPath
            !media.cutPath.isNullOrEmpty() -> media.cutPath
            !media.realPath.isNullOrEmpty() -> media.realPath
            !media.path.isNullOrEmpty() -> media.path
            else -> media.availablePath ?: ""
        }
    }
    
    /**
     * 从LocalMedia获取图片Uri
     * content:// 路径直接解析，文件路径通过FileProvider生成Uri
     */
    fun getImageUri(context: Context, media: LocalMedia): Uri? {
        val path = getImagePath(media)
        // An empty path means no usable field was set on the media, so null is returned instead of
        // a Uri.
        if (path.isEmpty()) return null
        
        // 如果是 content:// Uri，直接解析
        if (path.startsWith("content://")) {
            // Content Uris are returned as they are, without checking that the content exists.
            return Uri.parse(path)
        }
        
        // 如果是文件路径，使用FileProvider生成Uri
        val file = File(path)
        if (file.exists()) {
            try {
                return androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            } catch (e: Exception) {
                // FileProvider不支持时，使用Uri.fromFile（不推荐，但作为后备）
                return Uri.fromFile(file)
            }
        }
        
        // A file path that does not exist on disk yields null.
        return null
    }
}

/*
 * A centered popup that shows a group QR code with a close button and a save button. show,
 * showWithResId and showWithBitmap create the view and set the image source and save hook before
 * XPopup displays it, so onCreate can read them. A supplied bitmap wins over a resource id, and a
 * resource id of 0 means none. Saving passes the bitmap to onSaveQrCode when that is set.
 * Otherwise it writes a PNG into the shared Pictures collection: through MediaStore on Android Q
 * and later, or through a direct file below Q. A toast reports the result.
 */
package com.valrebex.suji.ui.widget

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.utils.CustomToast
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

import java.io.File
import java.io.FileOutputStream

class WeChatGroupDialog(context: Context) : CenterPopupView(context) {
    /**
     * 0 means no resource. The value is ignored whenever qrCodeBitmap is non-null.
     */
    var qrCodeResId: Int = 0
    var qrCodeBitmap: Bitmap? = null
    var onDismissListener: (() -> Unit)? = null
    /**
     * When set, this replaces the built-in gallery save entirely. It gets null if no bitmap could
     * be obtained.
     */
    var onSaveQrCode: ((Bitmap?) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_wechat_group_dialog
    }

    override fun onCreate() {
        super.onCreate()
        
        val btnClose = findViewById<ImageView>(R.id.btnClose)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvDescription = findViewById<TextView>(R.id.tvDescription)
        val ivQrCode = findViewById<ImageView>(R.id.ivQrCode)
        val btnSaveQrCode = findViewById<TextView>(R.id.btnSaveQrCode)

        // 设置二维码图片
        if (qrCodeBitmap != null) {
            ivQrCode.setImageBitmap(qrCodeBitmap)
        } else if (qrCodeResId != 0) {
            ivQrCode.setImageResource(qrCodeResId)
        }

        // 应用字体
        FontManager.applyFontToView(context, tvTitle)
        FontManager.applyFontToView(context, tvDescription)
        FontManager.applyDialogBodyLineSpacing(tvDescription)
        FontManager.applyHelperFont(context, btnSaveQrCode, FontManager.HelperFontType.MINGCHAO)

        // 设置关闭按钮点击事件
        btnClose.setOnClickListener {
            dismiss()
        }

        // 设置保存二维码按钮点击事件
        btnSaveQrCode.setOnClickListener {
            // With no bitmap field, a resource id yields the ImageView's drawable only when it is
            // a BitmapDrawable; other drawable types give null. With no source at all, the result
            // is null even if the layout shows an image.
            val bitmapToSave = qrCodeBitmap ?: if (qrCodeResId != 0) {
                val drawable = ivQrCode.drawable
                if (drawable is BitmapDrawable) {
                    drawable.bitmap
                } else null
            } else null
            
            // invoke returns Unit when a callback exists, so the run block runs only when
            // onSaveQrCode is null. Saving does not dismiss the dialog.
            onSaveQrCode?.invoke(bitmapToSave) ?: run {
                saveQrCodeToGallery(bitmapToSave)
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    companion object {
        /**
         * 显示微信群二维码弹窗
         * @param context 上下文
         * @param config 配置代码块，在其中设置各种参数
         */
        fun show(
            context: Context,
            config: (WeChatGroupDialog.() -> Unit)? = null
        ) {
            val dialog = WeChatGroupDialog(context)
            config?.invoke(dialog)
            
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .asCustom(dialog)
                .show()
        }

        /**
         * 显示带资源ID的二维码
         */
        fun showWithResId(
            context: Context,
            qrCodeResId: Int,
            onSave: ((Bitmap?) -> Unit)? = null
        ) {
            show(context) {
                this.qrCodeResId = qrCodeResId
                this.onSaveQrCode = onSave
            }
        }

        /**
         * 显示带Bitmap的二维码
         */
        fun showWithBitmap(
            context: Context,
            bitmap: Bitmap,
            onSave: ((Bitmap?) -> Unit)? = null
        ) {
            show(context) {
                this.qrCodeBitmap = bitmap
                this.onSaveQrCode = onSave
            }
        }
    }

    /**
     * 保存二维码到相册
     */
    private fun saveQrCodeToGallery(bitmap: Bitmap?) {
        // A null bitmap reports failure without touching storage.
        if (bitmap == null) {
            CustomToast.show(context, context.getString(R.string.wechat_group_save_failed))
            return
        }

        try {
            // The millisecond timestamp keeps file names distinct between saves.
            val fileName = "wechat_group_qr_${System.currentTimeMillis()}.png"
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                // RELATIVE_PATH exists only from Q onward. Below Q these values go unused, because
                // the else branch below writes a file directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }

            // From Q onward, insert adds a MediaStore row and can return null, which leads to the
            // failure toast. Below Q, a file Uri is built in the public Pictures directory, and
            // Uri.fromFile never returns null.
            val uri = when (Build.VERSION.SDK_INT) {
                in Build.VERSION_CODES.Q..Int.MAX_VALUE -> {
                    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                }
                else -> {
                    val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    val image = File(imagesDir, fileName)
                    Uri.fromFile(image)
                }
            }

            uri?.let {
                // The stream matches the uri branch: a content resolver stream for the MediaStore
                // Uri, a FileOutputStream on the path for the file Uri.
                val outputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    context.contentResolver.openOutputStream(it)
                } else {
                    FileOutputStream(File(it.path))
                }

                // use closes the stream even if compress throws, and the exception then reaches
                // the catch below. PNG is lossless, so the quality value 100 has no effect.
                outputStream?.use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    CustomToast.show(context, context.getString(R.string.wechat_group_save_success))
                }
            } ?: run {
                CustomToast.show(context, context.getString(R.string.wechat_group_save_failed))
            }
        } catch (e: Exception) {
            // Failures while inserting, opening or writing all land here and show the same failure
            // toast as a null bitmap.
            e.printStackTrace()
            CustomToast.show(context, context.getString(R.string.wechat_group_save_failed))
        }
    }
}

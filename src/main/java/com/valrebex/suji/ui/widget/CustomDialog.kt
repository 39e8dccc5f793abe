/*
 * Builds a centered XPopup dialog with a title, body text and one or two buttons. Callers set the
 * public properties, usually through the show builder lambda. onCreate reads them once to fill the
 * layout, choose fonts, show or hide the cancel button and attach the click handlers, so changes
 * made after creation are not applied. showAlert and showConfirm are presets over show. The
 * touch-outside and back-press flags take effect only through show, which passes them to the
 * XPopup builder.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.view.View
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.FontManager.HelperFontType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * Content comes from layout_custom_dialog, and the view ids looked up in onCreate must exist in
 * that layout.
 */
class CustomDialog(context: Context) : CenterPopupView(context) {

    // 数据配置
    var title: String = ""
    var content: String = ""
    var cancelText: String = "取消"
    /**
     * Default button labels; cancelText is never visible when showCancel is false.
     */
    var confirmText: String = "同意"
    
    // 是否显示取消按钮（false时只显示确定按钮）
    var showCancel: Boolean = true
    
    // 点击回调
    var onCancel: (() -> Unit)? = null
    /**
     * Each button runs its callback, if one is set, and then closes the dialog.
     */
    var onConfirm: (() -> Unit)? = null
    /**
     * Called from onDismiss, which also runs after either button closes the dialog.
     */
    var onDismissListener: (() -> Unit)? = null
    
    // 是否点击外部关闭（默认true）
    var dismissOnTouchOutside: Boolean = true
    
    // 是否按返回键关闭（默认true）
    var dismissOnBackPressed: Boolean = true
    
    // 内容区域字间距（默认0f）
    var contentLetterSpacing: Float = 0f
    
    // 标记是否使用隐私政策内容样式（快速使用隐私政策的样式）
    var usePrivacyNoticeContentStyle: Boolean = false

    override fun getImplLayoutId(): Int {
        return R.layout.layout_custom_dialog
    }

    /**
     * Runs once the popup's layout is inflated, so every configuration property must be set before
     * the dialog is shown.
     */
    override fun onCreate() {
        super.onCreate()
        val tvTitle = findViewById<TextView>(R.id.tvDialogTitle)
        val tvContent = findViewById<TextView>(R.id.tvDialogContent)
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        val viewDivider = findViewById<View>(R.id.viewDivider)

        // Set Data
        tvTitle.text = title
        tvContent.text = content
        tvCancel.text = cancelText
        tvConfirm.text = confirmText

        // 应用字体（标题和按钮使用明朝）
        FontManager.applyHelperFont(context, tvTitle, HelperFontType.MINGCHAO)
        // 内容区域：如果使用隐私政策样式，使用普通字体；否则使用仿宋字体
        if (usePrivacyNoticeContentStyle) {
            // The privacy style uses the regular app font and left alignment in place of the
            // fangsong helper font.
            FontManager.applyFontToView(context, tvContent)
            // 隐私政策样式使用左对齐
            tvContent.gravity = android.view.Gravity.START
        } else {
            FontManager.applyHelperFont(context, tvContent, HelperFontType.GUTIFANGSONG)
        }
        // 应用正文内容的行间距
        FontManager.applyDialogBodyLineSpacing(tvContent)
        // 应用字间距（默认为0）
        tvContent.letterSpacing = contentLetterSpacing
        // The title and both buttons use the mingchao helper font.
        FontManager.applyHelperFont(context, tvCancel, HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(context, tvConfirm, HelperFontType.MINGCHAO)

        // 根据 showCancel 参数决定显示取消按钮还是单按钮
        if (showCancel) {
            // Two-button mode shows the cancel button and the divider view together.
            tvCancel.visibility = VISIBLE
            viewDivider.visibility = VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden views take no space and confirm is the
            // only button.
            tvCancel.visibility = GONE
            viewDivider.visibility = GONE
        }

        // Listeners
        tvCancel.setOnClickListener {
            // The callback runs before dismiss, so onDismissListener fires after it.
            onCancel?.invoke()
            dismiss()
        }
        
        tvConfirm.setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
    }

    /**
     * Invoked on every dismissal path, including outside taps and back presses when those are
     * enabled.
     */
    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }
    
    companion object {
        /**
         * 显示自定义对话框
         * @param context Activity Context
         * @param builder 配置 lambda,使用方法见下方示例
         */
        fun show(context: Context, builder: CustomDialog.() -> Unit) {
            // apply(builder) runs first so that the builder's dismiss flags are already set when
            // they are read below.
            val dialog = CustomDialog(context).apply(builder)
            // isDestroyOnDismiss(true) lets XPopup release the popup after it closes, so each show
            // builds a new dialog.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(dialog.dismissOnTouchOutside)
                .dismissOnBackPressed(dialog.dismissOnBackPressed)
                .asCustom(dialog)
                .show()
        }
        
        /**
         * 快捷方法: 显示简单提示对话框（仅确认按钮）
         * 
         * 使用示例:
         * ```
         * CustomDialog.showAlert(
         *     context = this,
         *     title = "提示",
         *     content = "操作成功",
         *     confirmText = "好的",
         *     onConfirm = { /* 确认后的操作 */ }
         * )
         * ```
         * 
         * @param context Activity Context
         * @param title 标题文字
         * @param content 内容文字
         * @param confirmText 确认按钮文字（默认"确定"）
         * @param onConfirm 点击确认后的回调（可选）
         */
        fun showAlert(
            context: Context,
            title: String,
            content: String,
            confirmText: String = "确定",
            onConfirm: (() -> Unit)? = null
        ) {
            // Single-button preset with no onCancel or dismiss listener; touch-outside and
            // back-press dismissal keep their defaults.
            show(context) {
                this.title = title
                this.content = content
                this.confirmText = confirmText
                this.showCancel = false  // 仅显示确认按钮
                this.onConfirm = onConfirm
            }
        }
        
        /**
         * 快捷方法: 显示确认对话框（取消 + 确认按钮）
         * 
         * 使用示例:
         * ```
         * CustomDialog.showConfirm(
         *     context = this,
         *     title = "警告",
         *     message = "确定删除吗？",
         *     confirmText = "删除",
         *     onConfirm = { /* 执行删除 */ }
         * )
         * ```
         * 
         * @param context Activity Context
         * @param title 标题文字
         * @param message 内容文字
         * @param cancelText 取消按钮文字（默认"取消"）
         * @param confirmText 确认按钮文字（默认"同意"）
         * @param onCancel 点击取消后的回调（可选）
         * @param onConfirm 点击确认后的回调（可选）
         * @param onDismiss 弹窗消失时的回调（可选）
         * @param dismissOnTouchOutside 是否点击外部关闭（默认true）
         * @param dismissOnBackPressed 是否按返回键关闭（默认true）
         * @param contentLetterSpacing 内容区域字间距（默认0f）
         * @param usePrivacyNoticeContentStyle 是否使用隐私政策内容样式（默认false）
         */
        fun showConfirm(
            context: Context,
            title: String,
            message: String,
            cancelText: String = "取消",
            confirmText: String = "同意",
            onCancel: (() -> Unit)? = null,
            onConfirm: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null,
            dismissOnTouchOutside: Boolean = true,
            dismissOnBackPressed: Boolean = true,
            contentLetterSpacing: Float = 0f,
            usePrivacyNoticeContentStyle: Boolean = false
        ) {
            // Every setting is passed through, and showCancel is forced to true so both buttons
            // appear; message becomes content.
            show(context) {
                this.title = title
                this.content = message
                this.cancelText = cancelText
                this.confirmText = confirmText
                this.showCancel = true
                this.onCancel = onCancel
                this.onConfirm = onConfirm
                this.onDismissListener = onDismiss
                this.dismissOnTouchOutside = dismissOnTouchOutside
                this.dismissOnBackPressed = dismissOnBackPressed
                this.contentLetterSpacing = contentLetterSpacing
                this.usePrivacyNoticeContentStyle = usePrivacyNoticeContentStyle
            }
        }
    }
}

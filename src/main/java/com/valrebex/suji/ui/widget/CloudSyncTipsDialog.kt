/*
 * Shows a tips popup that sits just above an anchor view, right-aligned near the screen edge, and
 * closes when its image is tapped. Each showAtView inflates a fresh layout and PopupWindow and
 * measures the content without limits to learn its size. It then converts the dp margins to pixels
 * and places the popup in screen coordinates. dismiss and isShowing both work through the
 * popupWindow field, which dismiss clears.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.valrebex.suji.databinding.DialogCloudSyncTipsBinding
import com.valrebex.suji.utils.FontManager

/**
 * 云同步Tips对话框
 */
class CloudSyncTipsDialog(private val context: Context) {
    
    private var popupWindow: PopupWindow? = null
    private lateinit var binding: DialogCloudSyncTipsBinding
    
    /**
     * 显示Tips对话框
     * @param anchorView 触发按钮的View，用于计算弹窗位置
     */
    fun showAtView(anchorView: View) {
        // 创建 ViewBinding 实例
        binding = DialogCloudSyncTipsBinding.inflate(LayoutInflater.from(context))
        val contentView = binding.root
        
        // 创建PopupWindow
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            // 设置背景为null
            setBackgroundDrawable(null)
            // Together with focus, this lets a tap outside the popup close it.
            isOutsideTouchable = true
            isFocusable = true
        }
        
        // 应用字体
        FontManager.applyFontToView(context, binding.root)
        
        // 设置点击关闭 - 点击Tips图片关闭
        binding.ivTips.setOnClickListener {
            dismiss()
        }
        
        // 计算位置
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val anchorY = location[1]
        
        // 获取屏幕宽度和密度
        val screenWidth = context.resources.displayMetrics.widthPixels
        val density = context.resources.displayMetrics.density
        val rightMargin = (44 * density).toInt() // 距离右边44dp
        val bottomMargin = (6 * density).toInt() // 距离按钮顶部6dp
        
        // These sizes are valid only because of the measure call above.
        val popupWidth = contentView.measuredWidth
        val popupHeight = contentView.measuredHeight
        
        // 计算弹出位置：右对齐，显示在按钮上方
        val x = screenWidth - popupWidth - rightMargin
        // For example, with density 3, screen width 1080, a 600x300 popup and the anchor's top at
        // 1800: x = 1080 - 600 - 132 = 348 and y = 1800 - 300 - 18 = 1482.
        val y = anchorY - popupHeight - bottomMargin
        
        // 显示PopupWindow
        popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)
    }
    
    /**
     * 关闭对话框
     */
    fun dismiss() {
        popupWindow?.dismiss()
        // Cleared so that isShowing reports false afterwards.
        popupWindow = null
    }
    
    /**
     * 检查对话框是否显示
     */
    fun isShowing(): Boolean {
        // False when no popup has been created, or after dismiss.
        return popupWindow?.isShowing == true
    }
}

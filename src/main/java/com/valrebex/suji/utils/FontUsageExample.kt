/*
 * Thin wrappers showing how callers use FontManager: saving a built-in font choice, reading it
 * back, fetching a Typeface, applying the current font to a whole view tree, and listing the
 * built-in font types.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * 字体工具使用示例
 * 此文件包含各种字体工具的使用示例
 */
object FontUsageExample {
    
    /**
     * 示例1：切换字体
     * 在设置页面或其他地方切换字体
     */
    fun switchFontExample(context: Context, fontType: FontManager.FontType) {
        FontManager.setFontType(context, fontType)
    }
    
    /**
     * 示例2：获取当前字体类型
     */
    fun getCurrentFontExample(context: Context): FontManager.FontType {
        return FontManager.getCurrentFontType(context)
    }
    
    /**
     * 示例3：在代码中获取字体Typeface
     * 用于需要手动设置字体的场景
     */
    fun applyFontToTextView(context: Context, textView: TextView) {
        // With no type given, FontManager resolves the saved file name, so a downloaded font is
        // returned as well.
        textView.typeface = FontManager.getTypeface(context)
    }
    
    /**
     * 示例4：应用字体到任意View（递归）
     * 用于动态加载的View（如对话框、自定义组件等）
     */
    fun applyFontToView(context: Context, view: View) {
        FontManager.applyFontToView(context, view)
    }
    
    /**
     * 示例5：获取所有可用字体列表
     * 用于在设置页面显示字体选择列表
     */
    fun getAllFonts(): List<FontManager.FontType> {
        return FontManager.FontType.values().toList()
    }
}

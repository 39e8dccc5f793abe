/*
 * A clickable FrameLayout that draws a red rounded background and inflates its label layout
 * directly into itself, taking the first label from the buttonText XML attribute when one is
 * given. Text goes through setText and getText, and fonts through setTypeface or the TextView
 * returned by getTextView. Every non-null click listener is wrapped so that a haptic click fires
 * before the caller's code runs.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.databinding.ViewBackButtonBinding
import com.valrebex.suji.utils.HapticUtils

/**
 * 返回按钮组件
 * 带红色背景的圆角按钮
 * 支持字体切换
 */
class BackButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: ViewBackButtonBinding
    
    // 当字体被替换时，保存替换后的字体
    private var buttonTypeface: Typeface? = null

    init {
        // 设置背景为红色圆角按钮
        setBackgroundResource(R.drawable.bg_back_button_red)
        
        // 初始化 ViewBinding
        val inflater = LayoutInflater.from(context)
        // Passing this as the parent attaches the inflated views as children of this FrameLayout.
        binding = ViewBackButtonBinding.inflate(inflater, this)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.BackButton)
            try {
                // 设置按钮文字
                val buttonText = typedArray.getString(R.styleable.BackButton_buttonText)
                // A missing or empty attribute keeps whatever text the layout defines.
                if (!buttonText.isNullOrEmpty()) {
                    binding.tvButtonText.text = buttonText
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if reading it throws.
                typedArray.recycle()
            }
        }

        // 设置可点击
        isClickable = true
        isFocusable = true
    }

    /**
     * 设置按钮文字
     */
    fun setText(text: String) {
        binding.tvButtonText.text = text
    }

    /**
     * 获取按钮文字
     */
    fun getText(): String {
        return binding.tvButtonText.text.toString()
    }

    /**
     * 获取 TextView（用于字体替换）
     */
    fun getTextView(): TextView {
        return binding.tvButtonText
    }

    /**
     * 设置字体，保存替换后的字体
     */
    fun setTypeface(typeface: Typeface?) {
        // A null typeface is ignored and the current font stays in place.
        if (typeface != null) {
            buttonTypeface = typeface
            binding.tvButtonText.typeface = typeface
        }
    }

    /**
     * 重写 setOnClickListener，添加震动反馈
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // Null clears the listener with no wrapper, so no haptic feedback remains.
        if (listener == null) {
            super.setOnClickListener(null)
            return
        }
        
        // Wrap the listener so haptic feedback comes first, then the caller's onClick with the
        // same view.
        super.setOnClickListener { view ->
            // 触发震动
            HapticUtils.performClick(context)
            // 调用原始的监听器
            listener.onClick(view)
        }
    }
}

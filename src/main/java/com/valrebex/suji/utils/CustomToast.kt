/*
 * Shows a centered toast whose content is the inflated custom layout with the message text filled
 * in.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import com.valrebex.suji.databinding.LayoutCustomToastBinding

/**
 * 自定义样式的 Toast（layout_custom_toast）
 */
object CustomToast {
    fun show(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        val binding = LayoutCustomToastBinding.inflate(LayoutInflater.from(context))
        binding.tvToastMessage.text = message
        // The toast is built on the application context; setting a custom view is a deprecated
        // API, which is why the warning is suppressed.
        Toast(context.applicationContext).apply {
            this.duration = duration
            @Suppress("DEPRECATION")
            view = binding.root
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}

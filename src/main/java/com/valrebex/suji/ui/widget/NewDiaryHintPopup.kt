/*
 * Shows an attached bubble with a new-diary hint; tapping the hint text runs onHintClick and then
 * dismisses the popup. The width is fixed at 263dp converted to pixels.
 */
package com.valrebex.suji.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.core.AttachPopupView

/**
 * 新日记气泡提示弹窗
 * 点击提示后回调并关闭
 */
@SuppressLint("ViewConstructor")
class NewDiaryHintPopup(context: Context) : AttachPopupView(context) {

    var onHintClick: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.popup_new_diary_hint

    override fun onCreate() {
        super.onCreate()
        val tvHint = findViewById<TextView>(R.id.tvHint)
        FontManager.applyFontToView(context, tvHint)
        tvHint.setOnClickListener {
            // The callback runs before dismiss, the opposite order to the feedback dialog's
            // button.
            onHintClick?.invoke()
            dismiss()
        }
    }

    /**
     * For example, at density 2.0 this gives 526px; toInt truncates any fraction.
     */
    override fun getPopupWidth(): Int = (263 * context.resources.displayMetrics.density).toInt()
}

/*
 * Shows a centered popup whose title and message come from a FeatureFeedbackType, with a close
 * button and a feedback button. The companion show builds the dialog and sets type and onFeedback
 * before XPopup displays it, because onCreate reads type only once, when the popup is first built.
 * The feedback button closes the popup first and then runs the callback.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * Dialog describing a feature, with a feedback button.
 */
class FeatureFeedbackDialog(context: Context) : CenterPopupView(context) {

    /**
     * Read only in onCreate, so changing it after the popup is created does not update the visible
     * texts.
     */
    var type: FeatureFeedbackType = FeatureFeedbackType.PAPER
    var onFeedback: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.layout_feature_feedback_dialog

    override fun onCreate() {
        super.onCreate()

        val btnClose = findViewById<ImageView>(R.id.btnClose)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvMessage = findViewById<TextView>(R.id.tvMessage)
        val btnFeedback = findViewById<TextView>(R.id.btnFeedback)

        tvTitle.setText(type.titleRes)
        tvMessage.setText(type.messageRes)

        FontManager.applyHelperFont(context, tvTitle, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyFontToView(context, tvMessage)
        FontManager.applyHelperFont(context, btnFeedback, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyDialogBodyLineSpacing(tvMessage)

        btnClose.setOnClickListener { dismiss() }
        btnFeedback.setOnClickListener {
            // Dismissal comes before the callback, so any screen or popup the callback opens is
            // not stacked under this one.
            dismiss()
            onFeedback?.invoke()
        }
    }

    companion object {
        fun show(
            context: Context,
            type: FeatureFeedbackType,
            onFeedback: () -> Unit,
        ) {
            val dialog = FeatureFeedbackDialog(context)
            dialog.type = type
            dialog.onFeedback = onFeedback

            // The popup is destroyed on dismiss, so each show needs a new instance; back closes
            // it, but a touch outside does not.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(true)
                .asCustom(dialog)
                .show()
        }
    }
}

/*
 * Shows a centered loading popup with a message, and the companion keeps at most one tracked
 * instance in currentDialog. show first dismisses any tracked dialog, sets the text before the
 * view is created, and registers a callback that clears the reference only for the same instance.
 * Back presses and outside touches do not close it, so it stays until dismiss is called on the
 * companion or the instance. Text can change while it is visible through updateText.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.XPopupCallback

/**
 * Loading dialog showing a message text
 */
class LoadingDialog(context: Context) : CenterPopupView(context) {

    /**
     * Defaults to the loading_text resource and is applied in onCreate, so a later change must go
     * through updateText to reach the screen.
     */
    var loadingText: String = context.getString(R.string.loading_text)

    override fun getImplLayoutId(): Int = R.layout.layout_loading_dialog

    override fun onCreate() {
        super.onCreate()

        val tvLoadingText = findViewById<TextView>(R.id.tvLoadingText)
        tvLoadingText.text = loadingText
        
        FontManager.applyFontToView(context, this)
        // Apply dialog body line spacing to the loading text
        FontManager.applyDialogBodyLineSpacing(tvLoadingText)
    }

    /**
     * Update loading text
     */
    fun updateText(text: String) {
        loadingText = text
        // If the text view is not found, only the field changes, and onCreate applies that value
        // when the layout is built.
        findViewById<TextView>(R.id.tvLoadingText)?.text = text
    }

    companion object {
        /**
         * The one dialog the companion manages; show replaces it and dismiss clears it.
         */
        private var currentDialog: LoadingDialog? = null

        /**
         * Show loading dialog
         */
        fun show(context: Context, text: String? = null): LoadingDialog {
            // Dismiss any existing dialog
            dismiss()

            val dialog = LoadingDialog(context)

            if (text != null) {
                dialog.loadingText = text
            }

            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setPopupCallback(object : XPopupCallback {
                    override fun onShow(popupView: BasePopupView) {}
                    override fun onDismiss(popupView: BasePopupView) {
                        // The identity check means an old dialog that finishes dismissing after a
                        // newer one was shown cannot clear the newer reference.
                        if (currentDialog === popupView) currentDialog = null
                    }
                    override fun beforeShow(popupView: BasePopupView) {}
                    override fun beforeDismiss(popupView: BasePopupView) {}
                    override fun onBackPressed(popupView: BasePopupView): Boolean = true
                    override fun onClickOutside(popupView: BasePopupView) {}
                    override fun onCreated(popupView: BasePopupView) {}
                    override fun onDrag(popupView: BasePopupView, value: Int, percent: Float, upOrLeft: Boolean) {}
                    override fun onKeyBoardStateChanged(popupView: BasePopupView, height: Int) {}
                })
                .asCustom(dialog)
                .show()

            // Assigned after show() so the onDismiss callback above has an instance to compare
            // against.
            currentDialog = dialog
            return dialog
        }

        /**
         * Dismiss current loading dialog
         */
        fun dismiss() {
            currentDialog?.dismiss()
            // Cleared at once rather than waiting for onDismiss, so isShowing and a following show
            // see no dialog right away.
            currentDialog = null
        }

        /**
         * Check if loading dialog is showing
         */
        fun isShowing(): Boolean {
            // Returns false when no dialog is tracked.
            return currentDialog?.isShow == true
        }

        /**
         * Update loading text
         */
        fun updateText(text: String) {
            currentDialog?.updateText(text)
        }
    }
}

// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the Builder that collects popup options
// and hands them to a custom popup view.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.interfaces.XPopupCallback

object XPopup {
    class Builder(private val context: Context) {
        private val info = PopupInfo()

        fun isDestroyOnDismiss(value: Boolean) = apply { info.isDestroyOnDismiss = value }
        fun dismissOnTouchOutside(value: Boolean) = apply { info.dismissOnTouchOutside = value }
        fun dismissOnBackPressed(value: Boolean) = apply { info.dismissOnBackPressed = value }
        fun hasShadowBg(value: Boolean) = apply { info.hasShadowBg = value }
        fun atView(view: View?) = apply { info.atView = view }
        fun isCenterHorizontal(value: Boolean) = apply { info.isCenterHorizontal = value }
        fun offsetX(value: Int) = apply { info.offsetX = value }
        fun offsetY(value: Int) = apply { info.offsetY = value }
        fun setPopupCallback(callback: XPopupCallback?) = apply { info.xPopupCallback = callback }

        /** Attaches the collected options to [popupView]; call show() on the result. */
        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = info
            return popupView
        }
    }
}

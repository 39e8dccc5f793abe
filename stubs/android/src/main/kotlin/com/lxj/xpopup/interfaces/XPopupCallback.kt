// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): lifecycle callbacks of a popup.
package com.lxj.xpopup.interfaces

import com.lxj.xpopup.core.BasePopupView

interface XPopupCallback {
    fun onCreated(popupView: BasePopupView)
    fun beforeShow(popupView: BasePopupView)
    fun onShow(popupView: BasePopupView)
    fun beforeDismiss(popupView: BasePopupView)
    fun onDismiss(popupView: BasePopupView)

    /** Return true to consume the back key (the popup then stays open). */
    fun onBackPressed(popupView: BasePopupView): Boolean
    fun onClickOutside(popupView: BasePopupView)
    fun onDrag(popupView: BasePopupView, value: Int, percent: Float, upOrLeft: Boolean)
    fun onKeyBoardStateChanged(popupView: BasePopupView, height: Int)
}

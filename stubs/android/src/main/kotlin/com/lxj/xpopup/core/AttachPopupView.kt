// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup placed next to the anchor view
// given by XPopup.Builder.atView — above it when there is more room above, otherwise below — optionally centred
// on it horizontally and moved by offsetX/offsetY.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class AttachPopupView(context: Context) : BasePopupView(context) {
    override fun contentLayoutParams(): LayoutParams = LayoutParams(
        getPopupWidth().takeIf { it > 0 } ?: WRAP,
        getPopupHeight().takeIf { it > 0 } ?: WRAP,
        Gravity.TOP or Gravity.START,
    )

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val info = popupInfo ?: return
        val anchor = info.atView ?: return
        val c = popupContentContainer
        val anchorLoc = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val selfLoc = IntArray(2).also { getLocationOnScreen(it) }
        val ax = anchorLoc[0] - selfLoc[0]
        val ay = anchorLoc[1] - selfLoc[1]
        var x = if (info.isCenterHorizontal) ax + (anchor.width - c.measuredWidth) / 2 else ax
        x = (x + info.offsetX).coerceIn(0, (width - c.measuredWidth).coerceAtLeast(0))
        val roomAbove = ay
        val roomBelow = height - (ay + anchor.height)
        val y = (if (roomAbove > roomBelow) ay - c.measuredHeight else ay + anchor.height) + info.offsetY
        c.translationX = (x - c.left).toFloat()
        c.translationY = (y - c.top).toFloat()
    }
}

// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup whose content sits in the
// middle of the screen.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun contentLayoutParams(): LayoutParams = LayoutParams(
        getPopupWidth().takeIf { it > 0 } ?: WRAP,
        getPopupHeight().takeIf { it > 0 } ?: WRAP,
        Gravity.CENTER,
    )
}

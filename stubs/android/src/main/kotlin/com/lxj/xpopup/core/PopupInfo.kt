// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): options a popup is shown with.
package com.lxj.xpopup.core

import android.view.View
import com.lxj.xpopup.interfaces.XPopupCallback

class PopupInfo {
    var isDestroyOnDismiss = false
    var dismissOnTouchOutside = true
    var dismissOnBackPressed = true
    var hasShadowBg = true
    var atView: View? = null
    var isCenterHorizontal = false
    var offsetX = 0
    var offsetY = 0
    var xPopupCallback: XPopupCallback? = null
}

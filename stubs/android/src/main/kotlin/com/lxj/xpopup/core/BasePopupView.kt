// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): base popup. show() inflates
// getImplLayoutId() into a content container (onCreate runs once per creation), shows it full-screen in a Dialog
// over the activity and reports beforeShow/onShow; dismiss() closes it, reports beforeDismiss/onDismiss and, with
// isDestroyOnDismiss, runs onDestroy. Back and outside taps dismiss as configured.
package com.lxj.xpopup.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

abstract class BasePopupView(context: Context) : FrameLayout(context) {

    enum class PopupStatus { Showing, Show, Dismissing, Dismiss }

    /** Options from XPopup.Builder (defaults when shown without a builder). */
    var popupInfo: PopupInfo? = null

    /** Root view of the inflated getImplLayoutId(); available from onCreate on. */
    lateinit var popupImplView: View

    var popupStatus = PopupStatus.Dismiss
        private set

    val isShow: Boolean get() = popupStatus == PopupStatus.Show
    val isDismiss: Boolean get() = popupStatus == PopupStatus.Dismiss

    /** Holds popupImplView; subclasses place it (centered, next to an anchor, ...). */
    protected val popupContentContainer = FrameLayout(context)

    private var isCreated = false
    private var hostDialog: Dialog? = null
    private var hostLifecycle: Lifecycle? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss()
            if (isCreated) destroy()
        }
    }

    protected open fun getImplLayoutId(): Int = 0
    protected open fun getPopupWidth(): Int = 0
    protected open fun getPopupHeight(): Int = 0

    /** Layout params of the content container inside the full-screen popup. */
    protected abstract fun contentLayoutParams(): LayoutParams

    protected open fun onCreate() {}
    protected open fun beforeShow() {}
    protected open fun onShow() {}
    protected open fun beforeDismiss() {}
    protected open fun onDismiss() {}
    protected open fun onDestroy() {}

    private val info: PopupInfo get() = popupInfo ?: PopupInfo().also { popupInfo = it }

    /**
     * Shows at once, without animation: onShow and the callback's onShow run before show()
     * returns, whereas XPopup first plays a show animation and reports onShow when it ends.
     */
    open fun show(): BasePopupView {
        if (popupStatus != PopupStatus.Dismiss) return this
        val activity = findActivity(context)
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            Log.w(TAG, "popup needs a live Activity context; not shown")
            return this
        }
        if (!isCreated) create()
        popupStatus = PopupStatus.Showing
        setBackgroundColor(if (info.hasShadowBg) SHADOW_COLOR else Color.TRANSPARENT)
        beforeShow()
        info.xPopupCallback?.beforeShow(this)

        (parent as? ViewGroup)?.removeView(this)
        val dialog = object : Dialog(activity) {
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onBackPressed() = handleBack()
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(this, ViewGroup.LayoutParams(MATCH, MATCH))
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(MATCH, MATCH)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        hostDialog = dialog
        dialog.show()
        if (hostLifecycle == null) (activity as? LifecycleOwner)?.lifecycle?.let {
            hostLifecycle = it
            it.addObserver(lifecycleObserver)
        }

        popupStatus = PopupStatus.Show
        onShow()
        info.xPopupCallback?.onShow(this)
        return this
    }

    /**
     * Closes in one call with no dismiss animation, so the Dismissing state lasts only while this
     * method runs; XPopup animates out first and reports onDismiss afterwards.
     */
    open fun dismiss() {
        if (popupStatus != PopupStatus.Show && popupStatus != PopupStatus.Showing) return
        popupStatus = PopupStatus.Dismissing
        beforeDismiss()
        info.xPopupCallback?.beforeDismiss(this)
        hostDialog?.let { runCatching { if (it.isShowing) it.dismiss() } }
        hostDialog = null
        (parent as? ViewGroup)?.removeView(this)
        popupStatus = PopupStatus.Dismiss
        onDismiss()
        info.xPopupCallback?.onDismiss(this)
        if (info.isDestroyOnDismiss) destroy()
    }

    /** Tears the popup down: onDestroy runs, views are dropped; a later show() creates it again. */
    open fun destroy() {
        if (popupStatus != PopupStatus.Dismiss) dismiss()
        hostLifecycle?.removeObserver(lifecycleObserver)
        hostLifecycle = null
        if (!isCreated) return
        isCreated = false
        onDestroy()
        popupContentContainer.removeAllViews()
        removeAllViews()
    }

    private fun create() {
        val layoutId = getImplLayoutId()
        require(layoutId != 0) { "${javaClass.name}: getImplLayoutId() returned 0" }
        if (popupContentContainer.parent == null) addView(popupContentContainer, contentLayoutParams())
        popupImplView = LayoutInflater.from(context).inflate(layoutId, popupContentContainer, false)
        popupContentContainer.addView(popupImplView)
        isCreated = true
        onCreate()
        info.xPopupCallback?.onCreated(this)
    }

    private fun handleBack() {
        if (!isShow) return
        if (info.xPopupCallback?.onBackPressed(this) == true) return
        if (info.dismissOnBackPressed) dismiss()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP && isShow) {
            val r = Rect()
            popupContentContainer.getHitRect(r)
            if (!r.contains(event.x.toInt(), event.y.toInt())) {
                info.xPopupCallback?.onClickOutside(this)
                if (info.dismissOnTouchOutside) dismiss()
            }
        }
        return true
    }

    protected companion object {
        const val TAG = "XPopup"
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        const val SHADOW_COLOR = 0x7F000000

        fun findActivity(context: Context?): Activity? {
            var c = context
            while (c != null) {
                if (c is Activity) return c
                c = (c as? ContextWrapper)?.baseContext
            }
            return null
        }
    }
}

/*
 * A centered popup that offers a VIP purchase. Callers go through the companion show, which
 * creates the view and runs the config block to fill the public text fields and callbacks. It then
 * hands the view to an XPopup builder that dismisses it on an outside touch or back press and
 * destroys it on dismiss. onCreate reads the fields when the popup is built, so they must be set
 * inside the config block. The purchase button runs onPurchase and then dismisses, and every
 * dismissal reaches onDismissListener through onDismiss.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.widget.TextView

import com.valrebex.suji.R
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class VipDialog(context: Context) : CenterPopupView(context) {
    /**
     * An empty string means keep the layout's own text. These fields are read once in onCreate, so
     * later changes are not shown.
     */
    var title: String = ""
    var price: String = ""
    var originalPrice: String = ""
    var benefits: String = ""
    var buttonText: String = ""
    var hintText: String = ""
    /**
     * Runs on a purchase tap before the dialog closes. If it is null, the tap only closes the
     * dialog.
     */
    var onPurchase: (() -> Unit)? = null
    /**
     * Called from onDismiss, so it fires for button, outside-touch and back-press dismissals
     * alike.
     */
    var onDismissListener: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_vip_dialog
    }

    override fun onCreate() {
        super.onCreate()
        
        val tvVipTitle = findViewById<TextView>(R.id.tvVipTitle)
        // No field feeds this view; only its font is set below.
        val tvCurrencySymbol = findViewById<TextView>(R.id.tvCurrencySymbol)
        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        val tvOriginalPrice = findViewById<TextView>(R.id.tvOriginalPrice)
        val tvVipBenefits = findViewById<TextView>(R.id.tvVipBenefits)
        val btnVipPurchase = findViewById<TextView>(R.id.btnVipPurchase)
        val tvVipHint = findViewById<TextView>(R.id.tvVipHint)

        // 设置文本，空值时保留布局中的默认文本
        if (title.isNotEmpty()) {
            tvVipTitle.text = title
        }
        if (price.isNotEmpty()) {
            tvPrice.text = price
        }
        if (originalPrice.isNotEmpty()) {
            tvOriginalPrice.text = originalPrice
        }
        if (benefits.isNotEmpty()) {
            tvVipBenefits.text = benefits
        }
        if (buttonText.isNotEmpty()) {
            btnVipPurchase.text = buttonText
        }
        if (hintText.isNotEmpty()) {
            tvVipHint.text = hintText
        }

        // 删除线
        tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG

        // 应用字体：标题和按钮文本使用明朝风，其他使用古体仿宋
        FontManager.applyHelperFont(context, tvVipTitle, FontManager.HelperFontType.MINGCHAO)
        
        FontManager.applyHelperFont(context, tvCurrencySymbol, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(context, tvPrice, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(context, tvOriginalPrice, FontManager.HelperFontType.GUTIFANGSONG)
        
        FontManager.applyHelperFont(context, tvVipBenefits, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyHelperFont(context, tvVipHint, FontManager.HelperFontType.GUTIFANGSONG)
        FontManager.applyDialogBodyLineSpacing(tvVipBenefits)
        FontManager.applyDialogBodyLineSpacing(tvVipHint)
        FontManager.applyHelperFont(context, btnVipPurchase, FontManager.HelperFontType.MINGCHAO)

        // 设置购买按钮点击事件
        btnVipPurchase.setOnClickListener {
            onPurchase?.invoke()
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    companion object {
        /**
         * 显示 VIP 弹窗
         * @param context 上下文
         * @param config 配置代码块，在其中设置各种参数
         */
        fun show(
            context: Context,
            config: (VipDialog.() -> Unit)? = null
        ) {
            val dialog = VipDialog(context)
            config?.invoke(dialog)
            
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(true)
                .asCustom(dialog)
                .show()
        }

        fun showDefault(
            context: Context,
            onPurchase: (() -> Unit)? = null
        ) {
            // Every text field stays empty here, so every label keeps its layout default and only
            // the purchase hook is set.
            show(context) {
                this.onPurchase = onPurchase
            }
        }
    }
}

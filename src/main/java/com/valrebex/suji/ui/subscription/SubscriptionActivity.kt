/*
 * Shows the membership subscription screen: six feature rows, up to three plan cards filled from
 * subscription products, a payment-method picker and a tappable terms phrase, and it runs the
 * purchase. initView wires the static views and then calls loadProducts, whose cache callback
 * fills the plans first and whose network callback may replace them and supplies the payment
 * methods. selectedPlanIndex and selectedPaymentMethod keep the user's choices across these
 * refreshes and across onResume, and handlePurchase reads both before calling PaymentHelper.pay.
 * After a successful payment, refreshUserInfo reloads the user, turns on cloud sync when the
 * status is SUBSCRIBED, and closes the screen on every outcome.
 */
package com.valrebex.suji.ui.subscription

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.model.PaymentMethod
import com.valrebex.suji.data.model.SubscriptionProduct
import com.valrebex.suji.data.repository.SubscriptionRepository
import com.valrebex.suji.data.repository.UserRepository
import com.valrebex.suji.databinding.ActivitySubscriptionBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.web.WebViewActivity
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.PaymentHelper
import com.valrebex.suji.utils.TrackEventReporter
import kotlinx.coroutines.launch

/**
 * 会员订阅页面 Activity
 */
class SubscriptionActivity : BaseActivity<ActivitySubscriptionBinding>() {
    
    /**
     * Resolved from DependencyProvider on first access, so no lookup happens until loadProducts
     * first touches it.
     */
    private val subscriptionRepository: SubscriptionRepository by lazy { 
        DependencyProvider.getSubscriptionRepository() 
    }
    
    /**
     * Resolved lazily as well; only the post-payment refresh and the cloud-sync step use it.
     */
    private val userRepository: UserRepository by lazy { 
        DependencyProvider.getUserRepository() 
    }
    
    /**
     * Set by both the cache and network callbacks. Its order decides the card each product fills:
     * index 0 goes to the lifetime card, 1 to the yearly card and 2 to the monthly card. Products
     * past the third are never shown.
     */
    var products: List<SubscriptionProduct> = emptyList()
    /**
     * Raw method strings from the network result, matched against PaymentMethod values in
     * setupPaymentMethods. It stays empty until a network call succeeds, because the cache holds
     * only products.
     */
    var paymentMethods: List<String> = emptyList()
    /**
     * Position in products, not a product id, so it survives reloads. setupPlans resets it to 0
     * when a shorter list no longer reaches it.
     */
    private var selectedPlanIndex = 0
    /**
     * Null until setupPaymentMethods finds a known method or the user taps a row; handlePurchase
     * will not pay while it is null.
     */
    private var selectedPaymentMethod: PaymentMethod? = null
    /**
     * Captured once, before any inset pass, so each pass adds the bar height to the layout value
     * rather than to an already padded one. For example, 16px layout padding and a 48px bar give
     * 64px on every pass instead of 112px on the second.
     */
    private var originalBottomContainerPaddingBottom: Int = 0
    
    override fun createBinding() = ActivitySubscriptionBinding.inflate(layoutInflater)
    
    override fun setupWindowInsets() {
        // 保存底部容器的原始 padding
        originalBottomContainerPaddingBottom = binding.bottomContainer.paddingBottom
        
        // Root and bottom container split the system-bar insets: the root takes only the top, and
        // the bottom container takes the navigation-bar height.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 根布局只处理顶部
            view.updatePadding(
                left = view.paddingLeft,
                top = systemBars.top,  // 处理顶部系统栏（刘海屏/状态栏）
                right = view.paddingRight,
                bottom = view.paddingBottom
            )
            
            // 处理底部容器的底部内边距（为系统导航栏留出空间）
            binding.bottomContainer.updatePadding(
                left = binding.bottomContainer.paddingLeft,
                top = binding.bottomContainer.paddingTop,
                right = binding.bottomContainer.paddingRight,
                bottom = originalBottomContainerPaddingBottom + systemBars.bottom
            )
            // Returning CONSUMED stops these insets from reaching child views, so no child pads
            // for the bars a second time.
            WindowInsetsCompat.CONSUMED
        }
    }
    
    /**
     * Listeners and fixed content are set before loadProducts starts, so the cards and buttons are
     * wired before any product callback arrives.
     */
    override fun initView() {
        setupCloseButton()
        setupFeatures()
        setupButtons()
        setupTermsClickable()
        
        // 设置助手字体
        FontManager.applyHelperFont(this, binding.tvTitle, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.btnContinue, FontManager.HelperFontType.MINGCHAO)
        
        loadProducts()
    }
    
    /**
     * Runs on every return to the screen, so the daily view event and the font refresh happen each
     * time, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        // Re-enabling here keeps the button usable after returning from the payment flow, even if
        // no payment callback has re-enabled it yet.
        TrackEventReporter.reportDaily(this, "subscribe_view")
        // 重新应用助手字体，确保字体正确显示
        reapplyHelperFonts()
        // 确保按钮是可用的
        binding.btnContinue.isEnabled = true
    }
    
    /**
     * 重新应用助手字体
     */
    private fun reapplyHelperFonts() {
        // Fonts are reapplied here because onResume runs this on every return to the screen.
        FontManager.applyHelperFont(this, binding.tvTitle, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, binding.btnContinue, FontManager.HelperFontType.MINGCHAO)
        // Rebuilding the feature rows also reapplies their fonts through setupFeature.
        setupFeatures()
        // setupPlans keeps the chosen plan, so coming back to the page does not change it.
        if (products.isNotEmpty()) {
            setupPlans()
        }
    }
    
    /**
     * 加载订阅商品列表
     * 使用双回调：先显示缓存数据，再更新最新数据
     */
    private fun loadProducts() {
        // The payment section stays hidden until a network result brings a non-empty method list.
        binding.layoutPaymentMethods.visibility = View.GONE
        
        // Both callbacks touch views only inside runOnUiThread, so view updates run on the main
        // thread whichever thread the repository calls back on.
        lifecycleScope.launch {
            subscriptionRepository.getSubscriptionData(
                onCacheLoaded = { cachedProducts ->
                    // 缓存数据回调：立即显示缓存数据
                    products = cachedProducts
                    runOnUiThread {
                        // The cached plans show at once, and the saved selectedPlanIndex is kept
                        // if it still fits.
                        setupPlans()
                        // 注意：支付方式列表不在缓存中，需要等待API返回
                    }
                },
                onNetworkLoaded = { result ->
                    // 最新数据回调：更新所有数据
                    if (result.isSuccess) {
                        val data = result.getOrThrow()
                        // 只有在数据真正变化时才更新UI（products列表比较）
                        if (products != data.products) {
                            products = data.products
                            runOnUiThread {
                                setupPlans()
                            }
                        }
                        // Payment methods are replaced on every successful result, even when the
                        // products did not change.
                        paymentMethods = data.paymentMethods
                        runOnUiThread {
                            setupPaymentMethods()
                        }
                    }
                    
                    result.exceptionOrNull()?.let { error ->
                        // 如果之前没有缓存数据，才显示错误
                        if (products.isEmpty()) {
                            runOnUiThread {
                                showToast(error.message ?: "加载失败，请重试")
                            }
                        }
                    }
                }
            )
        }
    }
    
    /**
     * 设置支付方式
     */
    internal fun setupPaymentMethods() {
        // Runs after every successful network result and resets the default choice each time, so
        // an earlier tap on a method is replaced by the first available one.
        if (paymentMethods.isEmpty()) {
            // 没有支付方式时，隐藏整个支付方式区域
            binding.layoutPaymentMethods.visibility = View.GONE
            return
        }
        
        // 有支付方式时，显示整个支付方式区域
        binding.layoutPaymentMethods.visibility = View.VISIBLE
        
        // 根据支付方式列表显示/隐藏对应的支付选项
        val hasWechatPay = paymentMethods.contains(PaymentMethod.WECHAT.value)
        // A row appears only when its PaymentMethod value is in the list. With strings that match
        // neither method, the section is visible but both rows are hidden and the selection stays
        // as it was.
        binding.layoutWechatPay.visibility = if (hasWechatPay) View.VISIBLE else View.GONE
        
        val hasAlipay = paymentMethods.contains(PaymentMethod.ALIPAY.value)
        binding.layoutAlipay.visibility = if (hasAlipay) View.VISIBLE else View.GONE
        
        // 为支付选项设置点击事件
        binding.layoutWechatPay.setOnClickListener {
            selectPaymentMethod(PaymentMethod.WECHAT)
        }
        binding.layoutAlipay.setOnClickListener {
            selectPaymentMethod(PaymentMethod.ALIPAY)
        }
        
        // 默认选中第一个可见的支付方式
        when {
            // WeChat is checked first, so it wins when both methods are offered.
            hasWechatPay -> selectPaymentMethod(PaymentMethod.WECHAT)
            hasAlipay -> selectPaymentMethod(PaymentMethod.ALIPAY)
        }
    }
    
    /**
     * 选择支付方式
     */
    private fun selectPaymentMethod(method: PaymentMethod) {
        // Both check icons are set on every call, so exactly one row shows ic_check.
        selectedPaymentMethod = method
        binding.ivWechatCheck.setImageResource(
            if (method == PaymentMethod.WECHAT) R.drawable.ic_check else R.drawable.ic_check_normal
        )
        binding.ivAlipayCheck.setImageResource(
            if (method == PaymentMethod.ALIPAY) R.drawable.ic_check else R.drawable.ic_check_normal
        )
    }
    
    private fun setupCloseButton() {
        binding.btnClose.setOnClickListener { finish() }
    }
    
    /**
     * 设置会员服务协议文本可点击
     */
    private fun setupTermsClickable() {
        // Uses the text as set in the layout and underlines only the first occurrence of the
        // phrase. If the phrase is absent, tvTerms stays plain and cannot be tapped.
        val text = binding.tvTerms.text.toString()
        val termsText = "会员服务协议"
        val termsStart = text.indexOf(termsText)
        if (termsStart >= 0) {
            val spannableString = SpannableString(text)
            
            // 设置"会员服务协议"为下划线样式
            spannableString.setSpan(
                UnderlineSpan(),
                termsStart,
                termsStart + termsText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            // 设置点击事件
            spannableString.setSpan(
                object : ClickableSpan() {
                    // Opens the agreement in the in-app web view, titled with the same phrase.
                    override fun onClick(widget: View) {
                        WebViewActivity.start(
                            this@SubscriptionActivity,
                            "会员服务协议",
                            "https://app.example/member-policy.html"
                        )
                    }
                    
                    // Overriding without calling super skips the default link color, so the phrase
                    // keeps the TextView's color and only gains an underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = true
                    }
                },
                termsStart,
                termsStart + termsText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            binding.tvTerms.text = spannableString
            // Without LinkMovementMethod, the ClickableSpan would never receive taps.
            binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        }
    }
    
    /**
     * Six fixed rows, not server data. Called from initView and again from reapplyHelperFonts.
     */
    private fun setupFeatures() {
        setupFeature(binding.feature1.root, R.drawable.backup, getString(R.string.subscription_feature_sync_title), getString(R.string.subscription_feature_sync_desc))
        setupFeature(binding.feature2.root, R.drawable.prefer, getString(R.string.subscription_feature_privacy_title), getString(R.string.subscription_feature_privacy_desc))
        setupFeature(binding.feature3.root, R.drawable.font, getString(R.string.subscription_feature_font_title), getString(R.string.subscription_feature_font_desc))
        setupFeature(binding.feature4.root, R.drawable.export, getString(R.string.subscription_feature_export_title), getString(R.string.subscription_feature_export_desc))
        setupFeature(binding.feature5.root, R.drawable.moon, getString(R.string.subscription_feature_night_title), getString(R.string.subscription_feature_night_desc))
        setupFeature(binding.feature6.root, R.drawable.ic_more, getString(R.string.subscription_feature_more_title), getString(R.string.subscription_feature_more_desc))
    }
    
    /**
     * Expects every feature root to contain ivIcon, tvTitle and tvDesc views.
     */
    private fun setupFeature(view: View, iconRes: Int, title: String, desc: String) {
        view.findViewById<ImageView>(R.id.ivIcon).setImageResource(iconRes)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = view.findViewById<TextView>(R.id.tvDesc)
        tvTitle.text = title
        tvDesc.text = desc
        
        // setupFeatures 是在 initView 和 onResume 中调用的，所以直接应用字体即可
        // 应用助手字体
        FontManager.applyHelperFont(this, tvTitle, FontManager.HelperFontType.MINGCHAO)
        FontManager.applyHelperFont(this, tvDesc, FontManager.HelperFontType.GUTIFANGSONG)
        
        // No extra spacing and a 1.5 multiplier, so each description line is one and a half times
        // the font's normal height.
        tvDesc.setLineSpacing(0f, 1.5f)
    }
    
    /**
     * 设置订阅套餐列表
     */
    internal fun setupPlans() {
        // With no products, the cards keep their previous state and no selection is made.
        if (products.isEmpty()) return
        
        // 订阅套餐卡片列表
        val planViews = listOf(
            binding.planLifetime.root,
            binding.planYearly.root,
            binding.planMonthly.root
        )
        
        // 隐藏所有套餐
        planViews.forEach { it.visibility = View.GONE }
        
        // 根据 products 列表动态设置套餐
        products.forEachIndexed { index, product ->
            if (index < planViews.size) {
                // Cards are shown by position. With two products, the lifetime and yearly cards
                // appear and the monthly card stays hidden.
                val planView = planViews[index]
                planView.visibility = View.VISIBLE
                
                // 设置套餐数据
                setupPlan(
                    planView,
                    product.productName,
                    product.productRemark,
                    product.displayPrice, // 使用已格式化的价格
                    product.displayOriginalPrice, // 使用已格式化的原价
                    if (product.isLifetime) null else getString(R.string.subscription_plan_yearly_cancel),
                    product.productFlag
                )
                
                // 设置点击事件
                planView.setOnClickListener {
                    // The click captures this position, so a later reload that reorders products
                    // changes which product this card selects.
                    selectPlan(index)
                }
            }
        }
        
        // 保持已选套餐（首次加载为第一个）
        selectPlan(if (selectedPlanIndex < products.size) selectedPlanIndex else 0)
    }
    
    /**
     * A null desc, originalPrice, cancelInfo or tag hides that view instead of showing empty text.
     */
    private fun setupPlan(view: View, name: String, desc: String?, price: String, originalPrice: String?, cancelInfo: String?, tag: String?) {
        view.findViewById<TextView>(R.id.tvPlanName).apply {
            text = name
            // 应用助手字体
            FontManager.applyHelperFont(this@SubscriptionActivity, this, FontManager.HelperFontType.MINGCHAO)
        }
        
        // 描述
        val tvDesc = view.findViewById<TextView>(R.id.tvPlanDesc)
        if (desc != null) {
            tvDesc.text = desc
            tvDesc.visibility = View.VISIBLE
        } else {
            tvDesc.visibility = View.GONE
        }
        
        // 价格
        view.findViewById<TextView>(R.id.tvPrice).apply {
            text = price
            // 应用助手字体
            FontManager.applyHelperFont(this@SubscriptionActivity, this, FontManager.HelperFontType.MINGCHAO)
            
            // 检测是否使用毛笔行书字体（DFPHanziPenW5-GB.ttf）
            val currentFontFile = FontManager.getCurrentFontFileName(this@SubscriptionActivity)
            // Only an exact match on this file name takes the tight layout; any other font uses
            // the spaced branch.
            val isPenFont = currentFontFile == "DFPHanziPenW5-GB.ttf"
            
            if (isPenFont) {
                // 毛笔行书字体：缩小行距并去掉上边距
                val density = resources.displayMetrics.density
                // A 0.5 multiplier halves the line height so the tall glyphs of this font sit
                // closer.
                setLineSpacing(0f, 0.5f)
                // 调整价格文本的上边距
                val priceLayoutParams = layoutParams as? ConstraintLayout.LayoutParams
                // topMargin changes only when the view's params are ConstraintLayout params;
                // reassigning layoutParams makes the new margin take effect.
                priceLayoutParams?.topMargin = 0
                layoutParams = priceLayoutParams
                
                // 调整描述文本的上边距
                val descLayoutParams = tvDesc.layoutParams as? ConstraintLayout.LayoutParams
                descLayoutParams?.topMargin = 0
                tvDesc.layoutParams = descLayoutParams
            } else {
                // 非毛笔行书字体使用原始上边距
                val density = resources.displayMetrics.density
                val priceLayoutParams = layoutParams as? ConstraintLayout.LayoutParams
                // Margins are given in dp and converted to pixels. At density 3.0, 25dp becomes
                // 75px and the 8dp description margin becomes 24px.
                priceLayoutParams?.topMargin = (25 * density).toInt()
                layoutParams = priceLayoutParams
                
                // 调整描述文本的上边距
                val descLayoutParams = tvDesc.layoutParams as? ConstraintLayout.LayoutParams
                descLayoutParams?.topMargin = (8 * density).toInt()
                tvDesc.layoutParams = descLayoutParams
            }
        }
        
        // 原价（划线）
        view.findViewById<TextView>(R.id.tvOriginalPrice).apply {
            if (originalPrice != null) {
                text = originalPrice // 使用已格式化的原价
                // OR keeps the existing paint flags and adds the strike-through.
                paintFlags = paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        
        // 取消说明
        view.findViewById<TextView>(R.id.tvCancelInfo).apply {
            if (cancelInfo != null) {
                text = cancelInfo
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        
        // 标签
        view.findViewById<TextView>(R.id.tvTag).apply {
            if (tag != null) {
                text = tag
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }
    
    private fun selectPlan(index: Int) {
        // An index past the list is ignored, so a stale click cannot select a product that no
        // longer exists.
        if (index >= products.size) return
        
        selectedPlanIndex = index
        val planViews = listOf(
            binding.planLifetime.root,
            binding.planYearly.root,
            binding.planMonthly.root
        )
        // Only cards that hold a product get a background update; hidden cards keep whatever they
        // had.
        planViews.forEachIndexed { i, view ->
            if (i < products.size) {
                updatePlanSelection(view, i == index)
            }
        }
        
        // 更新底部文案
        val selectedProduct = products[index]
        // A lifetime product shows the one-time-purchase text. Any other product, monthly
        // included, shows the yearly-cancel string.
        if (selectedProduct.isLifetime) {
            binding.tvOneTimePurchase.text = getString(R.string.subscription_one_time_purchase)
            binding.tvOneTimePurchase.visibility = View.VISIBLE
        } else {
            binding.tvOneTimePurchase.text = getString(R.string.subscription_plan_yearly_cancel)
            binding.tvOneTimePurchase.visibility = View.VISIBLE
        }
    }
    
    private fun getSelectedProduct(): SubscriptionProduct? {
        // Returns null when products is empty, which handlePurchase reports as no plan chosen.
        return products.getOrNull(selectedPlanIndex)
    }
    
    private fun updatePlanSelection(view: View, isSelected: Boolean) {
        val cardContent = view.findViewById<View>(R.id.cardContent)
        cardContent.setBackgroundResource(
            if (isSelected) R.drawable.bg_plan_card_selected else R.drawable.bg_plan_card_normal
        )
    }
    
    private fun setupButtons() {
        // Haptic feedback fires before the purchase checks, so it also plays when a check fails.
        binding.btnContinue.setOnClickListener {
            HapticUtils.performClick(this)
            handlePurchase()
        }
        // 隐藏恢复购买按钮
        binding.tvRestorePurchase.visibility = View.GONE
    }
    
    /**
     * 处理购买
     */
    private fun handlePurchase() {
        // The plan is checked first, so with neither a plan nor a method chosen only the plan
        // message appears.
        val selectedProduct = getSelectedProduct()
        if (selectedProduct == null) {
            showToast("请选择订阅套餐")
            return
        }
        
        val paymentMethod = selectedPaymentMethod
        if (paymentMethod == null) {
            showToast("请选择支付方式")
            return
        }
        
        // Disabled to block repeat taps while the payment runs. Each of the four callbacks enables
        // it again.
        binding.btnContinue.isEnabled = false
        
        // 使用 PaymentHelper 处理支付
        PaymentHelper.pay(
            activity = this,
            productId = selectedProduct.productId,
            payMethod = paymentMethod.value,
            callback = object : PaymentHelper.PaymentCallback {
                // On success the button is enabled again, and refreshUserInfo then closes the
                // screen.
                override fun onSuccess() {
                    runOnUiThread {
                        binding.btnContinue.isEnabled = true
                        showToast("支付成功")
                        // 刷新用户信息，更新会员状态
                        refreshUserInfo()
                    }
                }
                
                override fun onCancel() {
                    runOnUiThread {
                        binding.btnContinue.isEnabled = true
                        showToast("已取消支付")
                    }
                }
                
                override fun onError(errorMsg: String) {
                    runOnUiThread {
                        binding.btnContinue.isEnabled = true
                        showToast(errorMsg)
                    }
                }
                
                // A payment still being confirmed ends like a cancel or an error: the screen stays
                // open and the user checks their membership later.
                override fun onConfirming() {
                    runOnUiThread {
                        binding.btnContinue.isEnabled = true
                        showToast("支付结果确认中，请稍后查看会员状态")
                    }
                }
            }
        )
    }
    
    private fun handleRestorePurchase() {
        showToast("恢复购买功能开发中")
    }
    
    /**
     * 刷新用户信息，更新会员状态
     */
    private fun refreshUserInfo() {
        // Every path, whether success, a failed Result or a thrown exception, finishes the
        // activity after a toast.
        lifecycleScope.launch {
            try {
                val result = userRepository.fetchAndSaveUserInfo()
                if (result.isSuccess) {
                    val userInfo = result.getOrThrow()
                    // 如果订阅成功，自动开启云同步
                    if (userInfo.subscribeStatus == "SUBSCRIBED") {
                        // Awaited before the toast, so the screen closes only after the cloud-sync
                        // attempt has ended.
                        enableCloudSyncAfterSubscription()
                    }
                    runOnUiThread {
                        showToast("会员状态已更新")
                        finish()
                    }
                } else {
                    result.exceptionOrNull()?.let { error ->
                        runOnUiThread {
                            showToast("会员状态更新失败，请重新进入查看")
                            finish()
                        }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    showToast("会员状态更新失败")
                    finish()
                }
            }
        }
    }
    
    /**
     * 订阅成功后自动开启云同步
     */
    private suspend fun enableCloudSyncAfterSubscription() {
        // Failures are only logged, so a cloud-sync problem never stops refreshUserInfo from
        // closing the screen.
        try {
            // 调用设置接口，开启云同步
            val result = userRepository.setCloudSync(true)
            // A sync is requested only after the setting call succeeds.
            result.onSuccess {
                Log.d("SubscriptionActivity", "云同步已自动开启")
                // 立即触发一次同步
                DependencyProvider.getCloudSyncCoordinator().requestSync("subscription_completed")
            }
            result.onFailure { error ->
                Log.e("SubscriptionActivity", "自动开启云\ufffd\ufffd步失败: ${error.message}")
            }
        } catch (e: Exception) {
            Log.e("SubscriptionActivity", "自动开启云同步异常", e)
        }
    }
}

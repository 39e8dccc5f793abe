/*
 * Base for every ViewBinding screen. It fixes the font scale to 1.0, locks portrait, draws edge to
 * edge behind transparent system bars, inflates the subclass binding and pads its root by the
 * system bar insets. It then applies fonts and runs the initView, initData and initObservers hooks
 * in that order. The insets listener stores the bottom bar height in bottomNavigationBarHeight,
 * which the bottom margin and padding helpers read. A coroutine tied to the STARTED state watches
 * SessionInvalidationManager and shows a blocking dialog that sends the user to login.
 */
package com.valrebex.suji.ui.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.valrebex.suji.R
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.widget.CustomDialog
import com.valrebex.suji.ui.widget.LoadingDialog
import com.valrebex.suji.utils.CustomToast
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.SessionInvalidationManager
import kotlinx.coroutines.launch

/**
 * BaseActivity
 * 所有页面的基类
 * 
 * 功能：
 * 1. 沉浸式状态栏设置（透明背景 + 图标样式）
 * 2. 根据子类设置调整状态栏图标颜色
 * 3. ViewBinding 泛型支持
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Assigned in onCreate right after super.onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException, and the insets listener, font helpers and onResume all
     * read binding.root.
     */
    lateinit var binding: VB
        protected set

    private var bottomInset: Int = 0
    
    // 底部导航栏高度（用于底部间距计算）
    protected var bottomNavigationBarHeight: Int = 0

    /**
     * The configuration is copied, so the incoming context's own configuration is left untouched.
     * With fontScale forced to 1.0, sp text sizes ignore the system font size setting.
     */
    override fun attachBaseContext(newBase: Context) {
        // 固定字体缩放比例，不跟随系统字体大小设置
        val configuration = Configuration(newBase.resources.configuration)
        configuration.fontScale = 1.0f
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 强制竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        super.onCreate(savedInstanceState)
        
        // 设置沉浸式状态栏
        setupImmersiveStatusBar()
        
        // 初始化 ViewBinding
        binding = createBinding()
        // The root must be attached before setupWindowInsets, because the listener is set on
        // binding.root.
        setContentView(binding.root)
        
        // 适配底部导航栏
        setupWindowInsets()
        
        // 应用全局字体
        FontManager.applyFontToActivity(this, binding.root)

        applyTitleFont()
        
        // The hooks run after the fonts are applied, so views added inside them only get the font
        // on the next onResume or reapplyFont call.
        initView()
        initData()
        initObservers()
        // Started last, so the session prompt can only appear once the subclass hooks have
        // finished.
        observeInvalidatedSession()

    }

    override fun onResume() {
        super.onResume()
        // 每次页面恢复时也应用一次字体，确保 UI 始终使用最新用户选择的字体
        FontManager.applyFontToActivity(this, binding.root)
        // The title font is applied after the global font so that it overrides it.
        applyTitleFont()
    }
    
    /**
     * 设置沉浸式状态栏
     * 1. 状态栏背景透明
     * 2. 状态栏图标颜色根据子类设置调整
     * 3. Decor View 占满整个屏幕
     */
    private fun setupImmersiveStatusBar() {
        // 让内容占满整个屏幕（包括状态栏区域）
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // 设置状态栏和导航栏背景透明
        window.statusBarColor = Color.TRANSPARENT
        // Both bars are transparent and content lies under them; setupWindowInsets then pads the
        // root to keep it clear of the bars.
        window.navigationBarColor = Color.TRANSPARENT
        
        // 根据子类设置调整状态栏图标颜色
        setLightStatusBar(isLightStatusBar())
    }
    
    /**
     * 判断当前页面使用浅色背景（白底等）
     * 子类可重写此方法来改变状态栏图标颜色
     * @return true 浅色背景用深色图标，false 深色背景用浅色图标
     */
    protected open fun isLightStatusBar(): Boolean = true
    
    /**
     * 适配系统栏
     * - 监听 Insets 变化
     * - 自动获取实际导航栏高度
     */
    protected open fun setupWindowInsets() {
        // The root's top and bottom padding are replaced by the bar insets, so any top or bottom
        // padding from the layout is lost. Left and right padding are kept.
        // bottomNavigationBarHeight stays 0 until the first insets dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // 设置 padding，自动避开状态栏和导航栏
            view.setPadding(
                view.paddingLeft,
                systemBars.top,      // 状态栏高度
                view.paddingRight,
                systemBars.bottom    // 导航栏高度
            )
            
            // 保存底部导航栏高度（用于底部间距计算）
            bottomNavigationBarHeight = systemBars.bottom
            
            // Consuming the insets stops child views from receiving them and adding the same
            // padding a second time.
            WindowInsetsCompat.CONSUMED
        }
    }
    
    /**
     * 调整底部按钮距离（适配不同导航栏高度）
     * @param bottomView 底部视图（如按钮、输入框等）
     * @param designMarginDp 设计稿中的底部边距（以dp为单位，默认42dp）
     */
    protected fun adjustBottomButtonMargin(bottomView: View, designMarginDp: Int = 42) {
        // 将设计稿的间距转换为实际像素
        val desiredMarginPx = (designMarginDp * resources.displayMetrics.density).toInt()
        // 扣除系统导航栏高度
        val actualMargin = (desiredMarginPx - bottomNavigationBarHeight).coerceAtLeast(0)
        
        // 动态设置按钮的底部边距
        val layoutParams = bottomView.layoutParams as? ViewGroup.MarginLayoutParams
        // If the view's layout params are not MarginLayoutParams, nothing changes. Example:
        // density 2.75 gives 42dp as 115px, and with a 66px navigation bar the margin is 49px;
        // with a 132px bar it is coerced to 0.
        if (layoutParams != null) {
            layoutParams.bottomMargin = actualMargin
            // Assigning the params back makes the view request a new layout so the margin takes
            // effect.
            bottomView.layoutParams = layoutParams
        }
    }
    
    /**
     * 调整底部视图的 Padding（适配不同导航栏高度）
     * @param bottomView 底部视图
     * @param designPaddingDp 设计稿中的底部 padding（以dp为单位，默认42dp）
     */
    protected fun adjustBottomPadding(bottomView: View, designPaddingDp: Int = 42) {
        // 将设计稿的间距转换为实际像素
        val desiredPaddingPx = (designPaddingDp * resources.displayMetrics.density).toInt()
        // 扣除系统导航栏高度
        val actualPadding = (desiredPaddingPx - bottomNavigationBarHeight).coerceAtLeast(0)
        
        // Only the bottom padding is replaced, using the same sum as adjustBottomButtonMargin; if
        // the inset is larger than the desired padding, it is 0.
        bottomView.setPadding(
            bottomView.paddingLeft,
            bottomView.paddingTop,
            bottomView.paddingRight,
            actualPadding
        )
    }

    /**
     * 设置状态栏图标颜色
     * @param isLight true: 深色图标（用于浅色背景）
     *                false: 浅色图标（用于深色背景）
     */
    protected fun setLightStatusBar(isLight: Boolean) {
        // Any exception is printed and swallowed, which leaves the icon colour unchanged.
        try {
            // Android 11 (API 30) 及以上使用新 API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The second argument is a mask, so only the light status bar flag changes and
                // other appearance flags stay as they are. If insetsController is null, the call
                // is skipped.
                window.insetsController?.setSystemBarsAppearance(
                    if (isLight) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                // Android 10 及以下使用旧 API
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = if (isLight) {
                    // OR sets only the light status bar bit and keeps the other visibility flags.
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    // AND with the inverted flag clears only that bit.
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 创建 ViewBinding
     * 子类必须实现此方法
     */
    protected abstract fun createBinding(): VB

    /**
     * 初始化视图
     * 在创建不同 Activity 时复写
     */
    protected open fun initView() {}

    /**
     * 初始化数据
     * 在创建不同 Activity 时复写
     */
    protected open fun initData() {}

    /**
     * 初始化观察者
     * 在创建不同 Activity 时复写
     */
    protected open fun initObservers() {}

    /**
     * 显示 Toast 消息
     */
    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // Same call as showCustomToast; the only difference is that this one is public.
        CustomToast.show(this, message, duration)
    }

    /**
     * 显示自定义 Toast 消息
     */
    protected fun showCustomToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        CustomToast.show(this, message, duration)
    }

    /**
     * 显示 Dialog 弹窗
     */
    protected fun showDialog(config: CustomDialog.() -> Unit) {
        CustomDialog.show(this, config)
    }

    /**
     * 显示提示弹窗
     */
    protected fun showAlertDialog(
        title: String,
        content: String,
        confirmText: String = "确定",
        onConfirm: (() -> Unit)? = null
    ) {
        CustomDialog.showAlert(this, title, content, confirmText, onConfirm)
    }

    /**
     * 显示确认弹窗
     */
    protected fun showConfirmDialog(
        title: String,
        message: String,
        cancelText: String = "取消",
        confirmText: String = "同意",
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        CustomDialog.showConfirm(this, title, message, cancelText, confirmText, onCancel, onConfirm)
    }

    /**
     * 显示加载动画
     */
    protected fun showLoading(progressBar: View?, show: Boolean) {
        // GONE removes the view from layout, unlike INVISIBLE. A null view is a no-op.
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }
    
    private var loadingDialog: LoadingDialog? = null

    /**
     * 显示全屏加载弹窗
     */
    fun showLoading(message: String = "加载中...") {
        // A new dialog is created when none is held or LoadingDialog reports none showing, for
        // example after it was dismissed elsewhere. Otherwise the showing dialog just gets the new
        // text.
        if (loadingDialog == null || !LoadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.show(this, message)
        } else {
            loadingDialog?.updateText(message)
        }
    }

    /**
     * 隐藏全屏加载弹窗
     */
    fun hideLoading() {
        LoadingDialog.dismiss()
        // The reference is dropped so the next showLoading creates a fresh dialog.
        loadingDialog = null
    }

    /**
     * 协程在 STARTED 状态执行
     */
    protected fun launchWhenStarted(block: suspend () -> Unit) {
        lifecycleScope.launch {
            // The block is cancelled when the activity drops below STARTED and restarted from the
            // beginning on each new start, so it can run many times.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                block()
            }
        }
    }

    /**
     * 协程在 RESUMED 状态执行
     */
    protected fun launchWhenResumed(block: suspend () -> Unit) {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Same pattern but tied to RESUMED, so the block is cancelled on every pause.
                block()
            }
        }
    }
    
    /**
     * 重新应用字体
     */
    protected fun reapplyFont() {
        FontManager.applyFontToActivity(this, binding.root)

        applyTitleFont()
    }

    /**
     * 应用标题字体
     */
    private fun applyTitleFont() {
        // 确保我们的特殊字体优先级最高
        binding.root.findViewById<TextView>(R.id.tvTitle)?.let { textView ->
            FontManager.applyHelperFont(this, textView, FontManager.HelperFontType.MINGCHAO)
        }
        
        // 也可以为统计页面的 tvStatsTitle 应用
        binding.root.findViewById<TextView>(R.id.tvStatsTitle)?.let { textView ->
            FontManager.applyHelperFont(this, textView, FontManager.HelperFontType.MINGCHAO)
        }
    }
    
    // 监听会话失效状态，在页面可见时弹出提示
    private fun observeInvalidatedSession() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A collector in any started activity may see pending, but only one whose
                // tryClaimPrompt call returns true shows the dialog.
                SessionInvalidationManager.pending.collect { pending ->
                    if (pending && SessionInvalidationManager.tryClaimPrompt()) {
                        showInvalidatedSessionDialog()
                    }
                }
            }
        }
    }

    private fun showInvalidatedSessionDialog() {
        // A finishing or destroyed activity cannot show a dialog, so it gives the claim back for
        // another activity to take.
        if (isFinishing || isDestroyed) {
            SessionInvalidationManager.releasePromptClaim()
            return
        }

        CustomDialog.show(this) {
            title = getString(R.string.account_invalidated_title)
            content = getString(R.string.account_invalidated_content)
            confirmText = getString(R.string.account_invalidated_confirm)
            // No cancel button, outside touch or back press can close it, so confirming is the
            // only way out.
            showCancel = false
            dismissOnTouchOutside = false
            dismissOnBackPressed = false
            onConfirm = {
                SessionInvalidationManager.completePrompt(this@BaseActivity)
                startActivity(
                    Intent(this@BaseActivity, LoginActivity::class.java).apply {
                        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to the
                        // invalidated screens.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                )
                finish()
            }
            // Releasing the claim on dismissal lets another started activity claim the prompt
            // again while pending is still true.
            onDismissListener = {
                SessionInvalidationManager.releasePromptClaim()
            }
        }
    }
}

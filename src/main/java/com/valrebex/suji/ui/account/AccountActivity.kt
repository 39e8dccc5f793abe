/*
 * Shows the signed-in user's phone, WeChat and QQ bindings and lets the user bind or unbind each,
 * log out, or open account deletion. The binding state lives in five private fields. The cached
 * local user fills them first, and a successful remote fetch then overwrites the WeChat and QQ
 * fields. Every change ends in updateBindStatus, which redraws the rows. Each bind or unbind
 * follows the same path: an authorization callback or confirm dialog, then a repository call in
 * lifecycleScope, then fetchUserInfo, which feeds the observers again. The isLoading flag keeps at
 * most one repository request in flight.
 */
package com.valrebex.suji.ui.account

import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.databinding.ActivityAccountBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.viewmodel.UserViewModel
import com.valrebex.suji.utils.AuthManager
import kotlinx.coroutines.launch

/**
 * 账号设置页面
 */
class AccountActivity : BaseActivity<ActivityAccountBinding>() {
    
    override fun createBinding(): ActivityAccountBinding {
        return ActivityAccountBinding.inflate(layoutInflater)
    }
    
    /**
     * Zeroes the top padding and sets the bottom padding to the system bar inset, so the bottom
     * button clears the navigation bar. Left and right padding are kept as they were.
     */
    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 顶部padding置0，底部留出系统栏高度
            binding.root.setPadding(binding.root.paddingLeft, 0, binding.root.paddingRight, systemBars.bottom)
            // Returning CONSUMED stops the insets from being dispatched further to child views, so
            // only the root applies them.
            WindowInsetsCompat.CONSUMED
        }
    }
    
    /**
     * ViewModel
     */
    private val userViewModel: UserViewModel by viewModels { 
        // viewModels creates the ViewModel lazily on first access, using the factory supplied by
        // DependencyProvider.
        DependencyProvider.provideViewModelFactory() 
    }
    
    /**
     * Repository
     */
    private val userRepository by lazy { DependencyProvider.userRepository }
    
    // 手机号
    private var phoneNumber: String = ""
    
    // 微信绑定状态
    private var wechatBound = false
    /**
     * An empty string means no nickname is known; updateBindStatus then shows a placeholder label
     * if the account is bound.
     */
    private var wechatName: String = ""
    
    // QQ绑定状态
    private var qqBound = false
    /**
     * Same convention as wechatName: empty means no nickname, and a placeholder is shown when QQ
     * is bound.
     */
    private var qqName: String = ""
    
    /**
     * 是否正在加载
     */
    private var isLoading = false
    
    /**
     * Wires the click handlers and lifts the back button above the bottom inset; it makes no data
     * calls.
     */
    override fun initView() {
        setupClickListeners()
        
        // 调整底部按钮
        adjustBottomButtonMargin(binding.btnBack)
    }
    
    /**
     * Starts the remote fetch whose result arrives through the userInfoState observer.
     */
    override fun initData() {
        // 加载用户信息
        userViewModel.fetchUserInfo()
    }
    
    /**
     * The phone number is set only from the local user or from AuthManager. The remote Success
     * branch below updates just the WeChat and QQ fields.
     */
    override fun initObservers() {
        // 观察本地用户信息（提供初始数据）
        userViewModel.localUser.observe(this) { user ->
            if (user != null) {
                // Fallback chain: the server-side mobile, then the one stored by AuthManager, then
                // the "未绑定" sentinel. The sentinel is only 3 characters, so every 11-character
                // check treats it as unbound.
                phoneNumber = user.userMobile ?: AuthManager.getUserMobile(this) ?: "未绑定"
                wechatBound = user.bindWeixin
                qqBound = user.bindQq
                wechatName = user.wxName ?: ""
                qqName = user.qqName ?: ""
                updateBindStatus()
            }
        }
        
        // 观察远程用户信息（更新最新数据）
        userViewModel.userInfoState.observe(this) { state ->
            if (state is UserViewModel.UserInfoState.Success) {
                // 更新绑定状态
                wechatBound = state.userInfo.bindWeixin
                qqBound = state.userInfo.bindQq
                wechatName = state.userInfo.wxName ?: ""
                qqName = state.userInfo.qqName ?: ""
                // phoneNumber is deliberately left untouched here, so a remote success never
                // changes the phone row.
                updateBindStatus()
            }
        }
        
        // 备用方案：从本地获取手机号
        if (phoneNumber.isEmpty()) {
            // Runs right after the observers are registered, so phoneNumber is still empty unless
            // a localUser callback has already fired. A later localUser emission may overwrite
            // this value.
            phoneNumber = AuthManager.getUserMobile(this) ?: "未绑定"
            updateBindStatus()
        }
    }
    
    /**
     * Fetches again each time the screen returns to the foreground, for example after
     * ChangePhoneActivity or BindPhoneActivity finishes, so the rows reflect any change made
     * there.
     */
    override fun onResume() {
        super.onResume()
        // 页面显示时自动刷新用户信息
        userViewModel.fetchUserInfo()
    }
    
    /**
     * 更新绑定状态显示
     */
    private fun updateBindStatus() {
        // 更新手机号显示
        if (phoneNumber.isNotEmpty() && phoneNumber != "未绑定" && phoneNumber.length == 11) {
            // Reached only when the number is exactly 11 characters and not the sentinel.
            // getBindCount and the phone row click use the same test, so all three must change
            // together.
            binding.tvPhoneNumber.text = maskPhoneNumber(phoneNumber)
            binding.tvPhoneNumber.visibility = View.VISIBLE
            binding.tvPhoneAction.text = getString(R.string.account_change_phone)
        } else {
            binding.tvPhoneNumber.visibility = View.GONE
            binding.tvPhoneAction.text = getString(R.string.account_bind)
        }
        
        // 更新微信绑定状态
        if (wechatBound) {
            // A bound account with no nickname still gets a visible label instead of an empty row.
            binding.tvWechatName.text = wechatName.ifEmpty { "微信账号" }
            binding.tvWechatName.visibility = View.VISIBLE
            binding.tvWechatAction.text = getString(R.string.account_unbind)
        } else {
            binding.tvWechatName.visibility = View.GONE
            binding.tvWechatAction.text = getString(R.string.account_bind)
        }
        
        // 更新QQ绑定状态
        if (qqBound) {
            // Mirrors the WeChat row: a bound account with no QQ nickname shows the placeholder
            // label.
            binding.tvQQName.text = qqName.ifEmpty { "QQ账号" }
            binding.tvQQName.visibility = View.VISIBLE
            binding.tvQQAction.text = getString(R.string.account_unbind)
        } else {
            binding.tvQQName.visibility = View.GONE
            binding.tvQQAction.text = getString(R.string.account_bind)
        }
    }
    
    /**
     * 手机号脱敏显示
     */
    private fun maskPhoneNumber(phone: String): String {
        // Only 11-character numbers are masked, and anything else is returned unchanged. For
        // example, "12345678901" becomes "123" + "****" + substring(7) "8901", giving
        // "123****8901".
        if (phone.length != 11) return phone
        return "${phone.substring(0, 3)}****${phone.substring(7)}"
    }
    
    /**
     * 获取绑定方式数量
     */
    private fun getBindCount(): Int {
        // Counts the sign-in methods the user still has. A phone counts only if it passes the same
        // 11-character test used elsewhere. For example, a valid phone plus WeChat gives 2, while
        // WeChat alone gives 1.
        var count = 0
        if (phoneNumber.isNotEmpty() && phoneNumber != "未绑定" && phoneNumber.length == 11) {
            count++
        }
        if (wechatBound) {
            count++
        }
        if (qqBound) {
            count++
        }
        return count
    }
    
    /**
     * Every handler reads the fields as they are at tap time, so a row's action depends on the
     * latest observer update.
     */
    private fun setupClickListeners() {
        // 返回按钮点击（添加震动反馈）
        binding.btnBack.setOnClickListener {
            com.valrebex.suji.utils.HapticUtils.performClick(this)
            finish()
        }
        
        // 手机号绑定/更换
        binding.layoutPhone.setOnClickListener {
            // 检查是否已绑定手机号
            if (phoneNumber.isNotEmpty() && phoneNumber != "未绑定" && phoneNumber.length == 11) {
                // 已绑定，跳转到更换手机号页面
                startActivity(Intent(this, ChangePhoneActivity::class.java))
            } else {
                // 未绑定，跳转到绑定手机号页面
                startActivity(Intent(this, BindPhoneActivity::class.java))
            }
        }
        
        // 微信绑定/解绑
        binding.layoutWechat.setOnClickListener {
            android.util.Log.d("AccountActivity", "微信布局点击: wechatBound=$wechatBound, qqBound=$qqBound, phoneNumber=$phoneNumber")
            // A bound WeChat account counts itself in getBindCount, so a count of 1 means it is
            // the only way left to sign in.
            if (wechatBound) {
                android.util.Log.d("AccountActivity", "微信已绑定，准备解绑")
                // 检查是否还有其他绑定方式（手机号、QQ）
                val bindCount = getBindCount()
                // Blocks removing the last sign-in method. For example, with WeChat bound and no
                // phone or QQ, the count is 1, so only a toast is shown.
                if (bindCount <= 1) {
                    android.util.Log.w("AccountActivity", "只有一个绑定方式，不允许解绑")
                    showToast(getString(R.string.account_unbind_only_one))
                } else {
                    android.util.Log.d("AccountActivity", "有多个绑定方式（${bindCount} 个），允许解绑微信")
                    // 有其他绑定方式，允许解绑微信
                    onUnbindWechat()
                }
            } else {
                android.util.Log.d("AccountActivity", "微信未绑定，准备绑定")
                // Binding needs no count check because it only adds a method.
                onBindWechat()
            }
        }
        
        // QQ绑定/解绑
        binding.layoutQQ.setOnClickListener {
            if (qqBound) {
                // 检查是否还有其他绑定方式（手机号、微信）
                val bindCount = getBindCount()
                // Same rule as WeChat: QQ counts itself, so a count of 1 or less means QQ is the
                // only method and cannot be unbound.
                if (bindCount <= 1) {
                    // 只有一个绑定方式，不允许解绑
                    showToast(getString(R.string.account_unbind_only_one))
                } else {
                    // 有其他绑定方式，允许解绑
                    onUnbindQQ()
                }
            } else {
                // Starts QQ authorization; the result comes back through the QQLoginHelper
                // callback.
                onBindQQ()
            }
        }
        
        // 退出登录
        binding.btnLogout.setOnClickListener {
            // 显示确认对话框
            showLogoutConfirmDialog()
        }
        
        // 注销账号
        binding.btnDelete.setOnClickListener {
            // 跳转到注销账号页面
            startActivity(Intent(this, DeleteAccountActivity::class.java))
        }
    }
    
    /**
     * 显示退出登录确认对话框
     */
    private fun showLogoutConfirmDialog() {
        // The dialog texts are resolved from resources up front. Logout happens only through
        // onConfirm, so cancelling leaves everything intact.
        val title = getString(R.string.account_logout_confirm_title)
        val message = getString(R.string.account_logout_confirm_message)
        val cancelText = getString(R.string.account_logout_confirm_no)
        val confirmText = getString(R.string.account_logout_confirm_yes)
        
        showConfirmDialog(
            title = title,
            message = message,
            cancelText = cancelText,
            confirmText = confirmText,
            onConfirm = {
                performLogout()
            }
        )
    }
    
    /**
     * 执行退出登录
     */
    private fun performLogout() {
        // 清除登录信息
        AuthManager.clearLoginInfo(this)
        
        // 清除本地用户信息
        userViewModel.clearLocalUser()
        
        // 跳转到登录页面
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from the
        // login screen cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
    
    /**
     * Guards, checks that WeChat is installed, then hands off to WeChatHelper. Only onSuccess
     * continues the flow; cancel and error just show a toast.
     */
    private fun onBindWechat() {
        android.util.Log.d("AccountActivity", "onBindWechat: 开始绑定微信流程")
        android.util.Log.d("AccountActivity", "onBindWechat: isLoading=$isLoading")
        
        // This check only stops a new authorization while a request is running.
        // handleWeChatBindCode checks again, because the flag may change while the user is in
        // WeChat.
        if (isLoading) {
            android.util.Log.w("AccountActivity", "onBindWechat: 正在加载中，忽略操作")
            return
        }
        
        // 检查是否安装微信
        if (!com.valrebex.suji.utils.WeChatHelper.isWeChatInstalled()) {
            android.util.Log.w("AccountActivity", "onBindWechat: 微信未安装")
            showToast("请先安装微信")
            return
        }
        
        // 启动微信授权
        android.util.Log.d("AccountActivity", "onBindWechat: 调用 WeChatHelper.login")
        com.valrebex.suji.utils.WeChatHelper.login(object : com.valrebex.suji.utils.WeChatHelper.WeChatLoginCallback {
            override fun onSuccess(code: String) {
                android.util.Log.d("AccountActivity", "onBindWechat: 微信授权成功")
                // The code itself is masked in the log, and only its length is written.
                android.util.Log.d("AccountActivity", "onBindWechat: 授权码 code=***")
                android.util.Log.d("AccountActivity", "onBindWechat: 授权码长度=${code.length}")
                handleWeChatBindCode(code)
            }
            
            override fun onCancel() {
                android.util.Log.w("AccountActivity", "onBindWechat: 用户取消微信授权")
                showToast("已取消微信授权")
            }
            
            override fun onError(errorCode: Int, errorMsg: String?) {
                android.util.Log.e("AccountActivity", "onBindWechat: 微信授权失败")
                android.util.Log.e("AccountActivity", "onBindWechat: errorCode=$errorCode, errorMsg=$errorMsg")
                // Falls back to a generic message when the error text is null.
                showToast(errorMsg ?: "微信授权失败")
            }
        })
    }
    
    /**
     * 处理微信绑定授权码
     */
    private fun handleWeChatBindCode(code: String) {
        android.util.Log.d("AccountActivity", "handleWeChatBindCode: 开始处理微信绑定")
        android.util.Log.d("AccountActivity", "handleWeChatBindCode: code=***")
        android.util.Log.d("AccountActivity", "handleWeChatBindCode: isLoading=$isLoading")
        
        if (isLoading) {
            android.util.Log.w("AccountActivity", "handleWeChatBindCode: 正在加载中，忽略操作")
            return
        }
        
        // Set before launching so a second tap during the request is ignored by every guard. It is
        // cleared only after the repository call returns.
        isLoading = true
        android.util.Log.d("AccountActivity", "handleWeChatBindCode: 设置 isLoading=true，显示加载中")
        showLoading("绑定中...")
        
        lifecycleScope.launch {
            android.util.Log.d("AccountActivity", "handleWeChatBindCode: 调用 userRepository.bindThirdAccount")
            android.util.Log.d("AccountActivity", "handleWeChatBindCode: authorizationCode=***, accountType=WEIXIN_ID")
            // Suspends until the server answers. The outcome comes back as a Result, so both
            // branches below run on the main-thread scope of this activity.
            val result = userRepository.bindThirdAccount(
                authorizationCode = code,
                accountType = "WEIXIN_ID"
            )
            
            result.onSuccess {
                android.util.Log.d("AccountActivity", "handleWeChatBindCode: 绑定成功")
                hideLoading()
                showToast("微信绑定成功")
                // 刷新用户信息
                android.util.Log.d("AccountActivity", "handleWeChatBindCode: 开始刷新用户信息")
                // The refreshed userInfoState Success sets wechatBound to true and redraws the row
                // through updateBindStatus.
                userViewModel.fetchUserInfo()
            }.onFailure { e ->
                android.util.Log.e("AccountActivity", "handleWeChatBindCode: 绑定失败", e)
                android.util.Log.e("AccountActivity", "handleWeChatBindCode: 错误信息=${e.message}")
                hideLoading()
                showToast(e.message ?: "微信绑定失败")
            }
            
            // Runs after either branch, so a failure also re-enables the buttons.
            isLoading = false
            android.util.Log.d("AccountActivity", "handleWeChatBindCode: 设置 isLoading=false，绑定流程结束")
        }
    }
    
    /**
     * Guards, then asks for confirmation; nothing is sent unless the user confirms.
     */
    private fun onUnbindWechat() {
        android.util.Log.d("AccountActivity", "onUnbindWechat: 开始解绑微信流程")
        android.util.Log.d("AccountActivity", "onUnbindWechat: isLoading=$isLoading")
        android.util.Log.d("AccountActivity", "onUnbindWechat: wechatBound=$wechatBound, qqBound=$qqBound")
        
        if (isLoading) {
            android.util.Log.w("AccountActivity", "onUnbindWechat: 正在加载中，忽略操作")
            return
        }
        
        // 显示确认对话框
        android.util.Log.d("AccountActivity", "onUnbindWechat: 显示确认对话框")
        showConfirmDialog(
            title = "解绑微信",
            message = "确定要解绑微信账号吗？",
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = {
                android.util.Log.d("AccountActivity", "onUnbindWechat: 用户点击确定，开始执行解绑")
                performUnbindWechat()
            }
        )
    }
    
    /**
     * 执行解绑微信
     */
    private fun performUnbindWechat() {
        android.util.Log.d("AccountActivity", "performUnbindWechat: 开始执行解绑微信")
        android.util.Log.d("AccountActivity", "performUnbindWechat: isLoading=$isLoading")
        
        // Checked again because a request may have started between showing the dialog and the user
        // confirming.
        if (isLoading) {
            android.util.Log.w("AccountActivity", "performUnbindWechat: 正在加载中，忽略操作")
            return
        }
        
        isLoading = true
        android.util.Log.d("AccountActivity", "performUnbindWechat: 设置 isLoading=true，显示加载中")
        showLoading("解绑中...")
        
        lifecycleScope.launch {
            android.util.Log.d("AccountActivity", "performUnbindWechat: 调用 userRepository.unbindThirdAccount(WEIXIN_ID)")
            // Uses the same "WEIXIN_ID" type string as the bind call.
            val result = userRepository.unbindThirdAccount(accountType = "WEIXIN_ID")
            
            result.onSuccess {
                android.util.Log.d("AccountActivity", "performUnbindWechat: 解绑成功")
                hideLoading()
                showToast("微信已解绑")
                // 刷新用户信息
                android.util.Log.d("AccountActivity", "performUnbindWechat: 开始刷新用户信息")
                // On success, the remote refresh clears wechatBound and hides the name row.
                userViewModel.fetchUserInfo()
            }.onFailure { e ->
                android.util.Log.e("AccountActivity", "performUnbindWechat: 解绑失败", e)
                android.util.Log.e("AccountActivity", "performUnbindWechat: 错误信息=${e.message}")
                hideLoading()
                showToast(e.message ?: "微信解绑失败")
            }
            
            isLoading = false
            android.util.Log.d("AccountActivity", "performUnbindWechat: 设置 isLoading=false，解绑流程结束")
        }
    }
    
    /**
     * QQLoginHelper receives this activity. Its result arrives through onActivityResult below, and
     * the helper then invokes one of these callbacks.
     */
    private fun onBindQQ() {
        if (isLoading) return
        
        // 启动QQ授权
        com.valrebex.suji.utils.QQLoginHelper.loginAndGetUserInfo(
            this,
            object : com.valrebex.suji.utils.QQLoginHelper.QQLoginWithUserInfoCallback {
                override fun onSuccess(
                    loginResult: com.valrebex.suji.utils.QQLoginResult,
                    userInfo: com.valrebex.suji.utils.QQUserInfo
                ) {
                    handleQQBindResult(loginResult, userInfo)
                }
                
                override fun onLoginSuccessButUserInfoFailed(
                    loginResult: com.valrebex.suji.utils.QQLoginResult,
                    errorMsg: String?
                ) {
                    // If only the profile lookup fails, binding still proceeds with the access
                    // token; the nickname and avatar are simply sent as null.
                    handleQQBindResult(loginResult, null)
                }
                
                override fun onCancel() {
                    showToast("已取消QQ授权")
                }
                
                override fun onError(errorCode: Int, errorMsg: String?) {
                    showToast(errorMsg ?: "QQ授权失败")
                }
            }
        )
    }
    
    /**
     * 处理QQ绑定结果
     */
    private fun handleQQBindResult(
        loginResult: com.valrebex.suji.utils.QQLoginResult,
        userInfo: com.valrebex.suji.utils.QQUserInfo?
    ) {
        // Same single-request guard as the WeChat bind. A QQ result arriving while another request
        // is running is dropped without a message.
        if (isLoading) return
        
        isLoading = true
        showLoading("绑定中...")
        
        lifecycleScope.launch {
            // For QQ, the access token is passed as authorizationCode, together with the optional
            // nickname and figureUrl. WeChat passes only its authorization code.
            val result = userRepository.bindThirdAccount(
                authorizationCode = loginResult.accessToken,
                accountType = "QQ_ID",
                nickName = userInfo?.nickname,
                headImgUrl = userInfo?.figureUrl
            )
            
            result.onSuccess {
                hideLoading()
                showToast("QQ绑定成功")
                // 刷新用户信息
                userViewModel.fetchUserInfo()
            }.onFailure { e ->
                hideLoading()
                showToast(e.message ?: "QQ绑定失败")
            }
            
            // Cleared after both outcomes so later taps work again.
            isLoading = false
        }
    }
    
    /**
     * The guard and confirm-dialog flow mirror onUnbindWechat.
     */
    private fun onUnbindQQ() {
        if (isLoading) return
        
        // 显示确认对话框
        showConfirmDialog(
            title = "解绑QQ",
            message = "确定要解绑QQ账号吗？",
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = {
                performUnbindQQ()
            }
        )
    }
    
    /**
     * 执行解绑QQ
     */
    private fun performUnbindQQ() {
        // Checked again for the same reason as performUnbindWechat: a request may have started
        // while the dialog was open.
        if (isLoading) return
        
        isLoading = true
        showLoading("解绑中...")
        
        lifecycleScope.launch {
            // Uses the same "QQ_ID" type string as the bind call.
            val result = userRepository.unbindThirdAccount(accountType = "QQ_ID")
            
            result.onSuccess {
                hideLoading()
                showToast("QQ已解绑")
                // 刷新用户信息
                userViewModel.fetchUserInfo()
            }.onFailure { e ->
                hideLoading()
                showToast(e.message ?: "QQ解绑失败")
            }
            
            isLoading = false
        }
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result, with its requestCode, to
        // QQLoginHelper.handleActivityResult. This is how the authorization started in onBindQQ
        // reports back to this screen.
        com.valrebex.suji.utils.QQLoginHelper.handleActivityResult(requestCode, resultCode, data)
    }
}

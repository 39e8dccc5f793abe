/*
 * Runs the login screen: phone number plus SMS code, or WeChat or QQ sign-in, each requiring the
 * consent checkbox to be ticked or agreed to in a popup first. A single isLoading flag is shared
 * by the code-sending request and all three login flows, so only one of them can be in flight at a
 * time. Every successful login follows the same steps: store the token and user id through
 * AuthManager, fetch the profile, request a cloud sync, then open HomeActivity and finish this
 * screen. The SMS button's countdown timer is kept in a field so onDestroy can cancel it.
 */
package com.valrebex.suji.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.valrebex.suji.R
import com.valrebex.suji.data.model.LoginInfo
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.web.WebViewActivity
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.QQLoginHelper
import com.valrebex.suji.utils.QQLoginResult
import com.valrebex.suji.utils.QQUserInfo
import com.valrebex.suji.utils.TrackEventReporter
import com.valrebex.suji.utils.WeChatHelper
import com.valrebex.suji.databinding.ActivityLoginBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 登录页面
 * 支持手机号验证码登录
 */
class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    /**
     * Resolved on first use, which is the first code request or login attempt, not when the
     * activity is created.
     */
    private val loginRepository by lazy { DependencyProvider.loginRepository }

    /**
     * Each request entry point returns early while this is true, and its coroutine clears it when
     * done. A second tap during a request is therefore ignored rather than queued.
     */
    private var isLoading = false
    /**
     * Replaced on each successful code send. Only the latest timer is kept for cancellation.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Read by every login path. updateAgreementCheckUI is the only place that mirrors it into the
     * checkbox views.
     */
    private var isAgreementChecked = false

    override fun createBinding(): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    override fun initView() {
        setupClickListeners()
        setupAgreementText()
    }

    /**
     * Builds the consent sentence with two tappable, highlighted ranges that open the user
     * agreement and privacy policy in WebViewActivity.
     */
    private fun setupAgreementText() {
        val agreementText = "已阅读并同意用户协议和隐私政策"
        val spannableString = SpannableString(agreementText)
        
        // 用户协议
        val userAgreementStart = agreementText.indexOf("用户协议")
        // The 4 is the character length of the keyword. Changing the sentence or the keyword means
        // keeping this count and the indexOf argument in step.
        val userAgreementEnd = userAgreementStart + 4
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@LoginActivity, "用户协议", "https://diaryapp.example/terms-of-use.html")
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        // 隐私政策
        val privacyStart = agreementText.indexOf("隐私政策")
        val privacyEnd = privacyStart + 4
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@LoginActivity, "隐私政策", "https://diaryapp.example/privacy-policy.html")
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        
        // 设置颜色
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.login_agreement_highlight)),
            userAgreementStart, userAgreementEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The highlight colour is added as a separate span over the same ranges as the clickable
        // spans, so the link colour comes from the app's colour resource.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.login_agreement_highlight)),
            privacyStart, privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        binding.tvAgreement.text = spannableString
        // Without LinkMovementMethod the ClickableSpans never receive taps. It also sets the text
        // selection on a tapped link, which the tvAgreement click listener checks.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the tapped link from showing a pressed background.
        binding.tvAgreement.highlightColor = android.graphics.Color.TRANSPARENT
    }

    private fun setupClickListeners() {
        // 复选框点击
        binding.layoutCheckbox.setOnClickListener {
            toggleAgreementChecked()
        }
        binding.tvAgreement.setOnClickListener {
            // A tap on a link leaves the selection on that link; only taps elsewhere toggle consent.
            if (binding.tvAgreement.selectionStart < 0) {
                toggleAgreementChecked()
            }
        }

        // 获取验证码
        binding.tvGetCode.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            // Only the length is checked. For example, "12345678901" passes, while "1234567890"
            // shows the invalid-phone toast and sends nothing.
            if (phone.length != 11) {
                showToast(getString(R.string.login_phone_invalid))
                return@setOnClickListener
            }
            sendVerificationCode(phone)
        }

        // 登录按钮点击
        binding.btnLogin.setOnClickListener {
            attemptLogin()
        }

        // 微信登录
        binding.ivWechat.setOnClickListener {
            onWechatLogin()
        }

        // QQ登录
        binding.ivQQ.setOnClickListener {
            onQQLogin()
        }
    }

    /**
     * Asks the repository to send an SMS code. The button stays disabled through the request and,
     * after a success, through the 60-second countdown.
     */
    private fun sendVerificationCode(phone: String) {
        if (isLoading) {
            return
        }

        isLoading = true
        
        // Disabled before the coroutine starts, so a quick second tap cannot send twice. Each
        // failure branch below turns it back on.
        binding.tvGetCode.isEnabled = false

        lifecycleScope.launch {
            val result = loginRepository.sendCaptcha(phone)
            // There are two kinds of failure: a failed Result, whose exception message is shown,
            // and a successful Result whose response reports an error. Both re-enable the button.
            if (result.isSuccess) {
                val response = result.getOrThrow()
                if (response.isSuccess()) {
                    showToast(getString(R.string.login_code_sent))
                    startCountdown()
                } else {
                    showToast(response.errorMessage ?: getString(R.string.login_code_send_failed))
                    binding.tvGetCode.isEnabled = true
                }
            }

            result.exceptionOrNull()?.let { exception ->
                showToast(exception.message ?: getString(R.string.login_code_send_failed))
                binding.tvGetCode.isEnabled = true
            }

            // Cleared after either outcome. The countdown, not this flag, keeps the button from
            // being reused.
            isLoading = false
        }
    }

    private fun startCountdown() {
        binding.tvGetCode.isEnabled = false
        
        // Counts down 60 s with 1 s ticks. The seconds are truncated, so 59 980 ms remaining shows
        // 59.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                binding.tvGetCode.text = getString(R.string.login_code_countdown, seconds)
            }

            // Restores the original label and lets the user request a new code.
            override fun onFinish() {
                binding.tvGetCode.text = getString(R.string.login_get_code)
                binding.tvGetCode.isEnabled = true
            }
        }.start()
    }

    private fun toggleAgreementChecked() {
        isAgreementChecked = !isAgreementChecked
        updateAgreementCheckUI()
    }

    /**
     * Used by the consent popups to force the flag on. Agreeing in a popup can therefore never
     * untick the box, as a toggle could.
     */
    private fun setAgreementChecked(checked: Boolean) {
        isAgreementChecked = checked
        updateAgreementCheckUI()
    }

    private fun updateAgreementCheckUI() {
        if (isAgreementChecked) {
            binding.viewCheckboxBorder.visibility = View.GONE
            binding.ivCheckboxCheck.visibility = View.VISIBLE
        } else {
            binding.viewCheckboxBorder.visibility = View.VISIBLE
            binding.ivCheckboxCheck.visibility = View.GONE
        }
    }

    /**
     * Checks run in order: phone length, then code present, then consent. Missing consent opens
     * the agreement popup instead of failing, and the popup can continue the login.
     */
    private fun attemptLogin() {
        val phone = binding.etPhone.text.toString().trim()
        val code = binding.etCode.text.toString().trim()

        if (phone.length != 11) {
            showToast(getString(R.string.login_phone_invalid))
            return
        }

        // Any non-empty code is accepted here. Its validity is decided by the server in
        // loginByMobile.
        if (code.isEmpty()) {
            showToast(getString(R.string.login_code_invalid))
            return
        }

        if (!isAgreementChecked) {
            showAgreementDialog(phone, code)
            return
        }

        performLogin(phone, code)
    }

    /**
     * The phone and code are captured when the login button is tapped. Edits made to the fields
     * while the popup is open are not used.
     */
    private fun showAgreementDialog(phone: String, code: String) {
        val dialog = com.lxj.xpopup.XPopup.Builder(this)
            .dismissOnTouchOutside(true)
            .asCustom(AgreementPopupView(this) {
                setAgreementChecked(true)
                performLogin(phone, code)
            })
        dialog.show()
    }

    /**
     * 用户协议弹窗
     */
    inner class AgreementPopupView(
        activity: LoginActivity,
        private val onAgree: () -> Unit
    ) : com.lxj.xpopup.core.CenterPopupView(activity) {

        /**
         * The popup's views come from dialog_agreement. onCreate looks up tvContent, tvTitle,
         * tvCancel and tvConfirm by id in it.
         */
        override fun getImplLayoutId(): Int = R.layout.dialog_agreement

        /**
         * Rebuilds the same linked consent sentence as the screen, using the popup's context to
         * open the web pages, then applies the dialog fonts.
         */
        override fun onCreate() {
            super.onCreate()
            
            // 设置协议文本
            val tvContent = findViewById<TextView>(R.id.tvContent)
            val agreementText = "已阅读并同意用户协议和隐私政策"
            val spannableString = SpannableString(agreementText)
            
            // 用户协议
            val userAgreementStart = agreementText.indexOf("用户协议")
            val userAgreementEnd = userAgreementStart + 4
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(context, "用户协议", "https://diaryapp.example/terms-of-use.html")
                }
            }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            
            // 隐私政策
            val privacyStart = agreementText.indexOf("隐私政策")
            val privacyEnd = privacyStart + 4
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(context, "隐私政策", "https://diaryapp.example/privacy-policy.html")
                }
            }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            
            // 设置颜色
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.login_agreement_highlight)),
                userAgreementStart, userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.login_agreement_highlight)),
                privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            tvContent.text = spannableString
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.highlightColor = android.graphics.Color.TRANSPARENT

            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            FontManager.applyFontToView(context, tvTitle)
            FontManager.applyHelperFont(context, tvTitle, FontManager.HelperFontType.MINGCHAO)
            FontManager.applyFontToView(context, tvContent)
            FontManager.applyDialogBodyLineSpacing(tvContent)

            val tvCancel = findViewById<TextView>(R.id.tvCancel)
            val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
            FontManager.applyFontToView(context, tvCancel)
            FontManager.applyHelperFont(context, tvCancel, FontManager.HelperFontType.MINGCHAO)
            FontManager.applyFontToView(context, tvConfirm)
            FontManager.applyHelperFont(context, tvConfirm, FontManager.HelperFontType.MINGCHAO)

            // Cancel closes the popup and leaves the consent flag unchanged, so nothing proceeds.
            tvCancel.setOnClickListener {
                dismiss()
            }

            // The popup is dismissed before the callback runs, so it is gone before the login's
            // loading indicator appears.
            tvConfirm.setOnClickListener {
                dismiss()
                onAgree()
            }
        }
    }

    /**
     * Runs the phone login. The login button stays disabled until a failure, or until the activity
     * finishes on success.
     */
    private fun performLogin(phone: String, code: String) {
        if (isLoading) return

        isLoading = true
        binding.btnLogin.isEnabled = false

        showLoading("正在登录...")

        lifecycleScope.launch {
            val result = loginRepository.loginByMobile(phone, code)
            // On success the token and user id are saved before the profile fetch and sync
            // request, then navigation happens last.
            if (result.isSuccess) {
                val loginInfo = result.getOrThrow()
                saveLoginInfo(loginInfo, phone)

                // 用户信息拉取失败不影响登录流程
                fetchUserInfo()
                
                // The coroutine waits here for requestSync to return before hiding the loading
                // indicator and leaving.
                triggerCloudSyncIfEnabled()

                hideLoading()
                showToast(getString(R.string.login_success))

                // 跳转到主页
                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                // Finishing removes the login screen, so Back from HomeActivity does not return
                // here.
                finish()
            }

            // Every failure reports login_fail, hides the loader and shows the server's message or
            // a default one.
            result.exceptionOrNull()?.let { exception ->
                reportLoginFail()
                hideLoading()
                showToast(exception.message ?: getString(R.string.login_failed))
                binding.btnLogin.isEnabled = true
            }

            // Cleared after both outcomes. After a success the activity is already finishing.
            isLoading = false
        }
    }
    
    /**
     * 获取用户信息
     */
    private suspend fun fetchUserInfo() {
        // Only thrown exceptions are logged. A failed Result returned by fetchAndSaveUserInfo is
        // ignored without a message.
        try {
            val result = DependencyProvider.userRepository.fetchAndSaveUserInfo()
            if (result.isSuccess) {
                Log.d("LoginActivity", "用户信息获取成功")
            }
        } catch (e: Exception) {
            Log.e("LoginActivity", "用户信息获取失败", e)
            e.printStackTrace()
        }
    }
    
    private suspend fun triggerCloudSyncIfEnabled() {
        // requestSync runs on the IO dispatcher, keeping its work off the main thread that this
        // coroutine uses.
        withContext(Dispatchers.IO) {
            DependencyProvider.cloudSyncCoordinator.requestSync("login_completed")
        }
    }

    /**
     * Only the phone flow stores a mobile number. The WeChat and QQ flows store an empty string in
     * its place.
     */
    private fun saveLoginInfo(loginInfo: LoginInfo, mobile: String) {
        AuthManager.saveLoginInfo(
            context = this,
            token = loginInfo.token,
            userId = loginInfo.userId,
            mobile = mobile
        )
    }

    /**
     * 微信登录
     */
    private fun onWechatLogin() {
        // 微信登录需要勾选服务协议
        if (!isAgreementChecked) {
            // If the user agrees in the popup, consent is set and the WeChat login continues.
            showAgreementDialogForThirdParty {
                performWeChatLogin()
            }
            return
        }
        performWeChatLogin()
    }
    
    private fun performWeChatLogin() {
        // Without the WeChat app installed, the flow stops before WeChatHelper.login.
        if (!WeChatHelper.isWeChatInstalled()) {
            showToast("请先安装微信")
            return
        }
        
        WeChatHelper.login(object : WeChatHelper.WeChatLoginCallback {
            override fun onSuccess(code: String) {
                // The authorization code from WeChat is exchanged with the server in
                // handleWeChatLoginCode.
                handleWeChatLoginCode(code)
            }
            
            override fun onCancel() {
                showToast("已取消微信登录")
            }
            
            override fun onError(errorCode: Int, errorMsg: String?) {
                reportLoginFail()
                showToast(errorMsg ?: "微信登录失败")
            }
        })
    }
    
    private fun handleWeChatLoginCode(code: String) {
        // The isLoading guard is the only protection here. No button is disabled during WeChat
        // login.
        if (isLoading) return
        
        isLoading = true
        showLoading("正在登录...")
        
        lifecycleScope.launch {
            val result = loginRepository.loginByWeChat(code)
            if (result.isSuccess) {
                val loginInfo = result.getOrThrow()
                AuthManager.saveLoginInfo(this@LoginActivity, loginInfo.token, loginInfo.userId, "")

                fetchUserInfo()
                
                triggerCloudSyncIfEnabled()

                hideLoading()
                showToast(getString(R.string.login_success))
                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                finish()
            }

            // The failure branch reports the failure and shows a message. No button needs
            // re-enabling because none was disabled.
            result.exceptionOrNull()?.let { exception ->
                reportLoginFail()
                hideLoading()
                showToast(exception.message ?: "微信登录失败")
            }
            
            isLoading = false
        }
    }

    /**
     * QQ登录
     */
    private fun onQQLogin() {
        // QQ登录需要勾选服务协议
        if (!isAgreementChecked) {
            // Same consent gate as WeChat. Agreeing in the popup continues straight to the QQ
            // login.
            showAgreementDialogForThirdParty {
                performQQLogin()
            }
            return
        }
        performQQLogin()
    }
    
    private fun performQQLogin() {
        // QQ login has no installed-app check here. All outcomes arrive through this callback,
        // which relies on onActivityResult forwarding results to QQLoginHelper.
        QQLoginHelper.loginAndGetUserInfo(this, object : QQLoginHelper.QQLoginWithUserInfoCallback {
            override fun onSuccess(loginResult: QQLoginResult, userInfo: QQUserInfo) {
                handleQQLoginResult(loginResult, userInfo)
            }
            
            override fun onLoginSuccessButUserInfoFailed(loginResult: QQLoginResult, errorMsg: String?) {
                // 登录成功但获取用户信息失败，继续处理
                handleQQLoginResult(loginResult, null)
            }
            
            override fun onCancel() {
                showToast("已取消QQ登录")
            }
            
            override fun onError(errorCode: Int, errorMsg: String?) {
                reportLoginFail()
                showToast(errorMsg ?: "QQ登录失败")
            }
        })
    }
    
    private fun handleQQLoginResult(loginResult: QQLoginResult, userInfo: QQUserInfo?) {
        if (isLoading) return
        
        isLoading = true
        showLoading("正在登录...")
        
        lifecycleScope.launch {
            // Only the QQ access token is exchanged. The server's token and user id are stored,
            // with an empty mobile.
            val result = loginRepository.loginByQQ(loginResult.accessToken)
            if (result.isSuccess) {
                val loginInfo = result.getOrThrow()
                AuthManager.saveLoginInfo(this@LoginActivity, loginInfo.token, loginInfo.userId, "")

                fetchUserInfo()
                
                triggerCloudSyncIfEnabled()

                hideLoading()
                showToast(getString(R.string.login_success))
                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                finish()
            }

            result.exceptionOrNull()?.let { exception ->
                reportLoginFail()
                hideLoading()
                showToast(exception.message ?: "QQ登录失败")
            }
            
            isLoading = false
        }
    }
    
    /**
     * 上报登录失败
     */
    private fun reportLoginFail() {
        // Sent from the phone login failure path, from WeChat and QQ SDK errors, and from their
        // server-side failures. It is not sent for cancellations or code-sending errors.
        TrackEventReporter.reportEveryTime(this, "login_fail")
    }

    /**
     * 显示三方登录服务协议弹窗
     */
    private fun showAgreementDialogForThirdParty(onAgree: () -> Unit) {
        // Shared by both third-party buttons. On confirm it sets consent, then runs the action it
        // was given.
        val dialog = com.lxj.xpopup.XPopup.Builder(this)
            .dismissOnTouchOutside(true)
            .asCustom(AgreementPopupView(this) {
                setAgreementChecked(true)
                onAgree()
            })
        dialog.show()
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from the QQ SDK come back through this callback and are handed to QQLoginHelper,
        // which triggers the callbacks registered in performQQLogin.
        super.onActivityResult(requestCode, resultCode, data)
        // 处理QQ登录回调
        QQLoginHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls, so they never write to the binding
        // after the activity is destroyed.
        countDownTimer?.cancel()
    }
}

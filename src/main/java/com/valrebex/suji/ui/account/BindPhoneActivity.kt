/*
 * Runs a two-step phone binding screen. Step 1 checks for an 11-character number and requests a
 * captcha, and only a successful request moves the screen to step 2. Step 2 checks for a
 * 6-character code and sends it to the server with the stored number. The click handlers and the
 * coroutine callbacks share currentStep and phoneNumber. A 60-second timer blocks resending the
 * code and is cancelled when the activity is destroyed.
 */
package com.valrebex.suji.ui.account

import android.os.CountDownTimer
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.repository.UserRepository
import com.valrebex.suji.databinding.ActivityBindPhoneBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.HapticUtils
import kotlinx.coroutines.launch

/**
 * 绑定手机号界面
 * 实现两步式绑定：输入手机号 -> 输入验证码
 */
class BindPhoneActivity : BaseActivity<ActivityBindPhoneBinding>() {
    
    /**
     * This only ever moves from 1 to 2, inside switchToStep2, and nothing sets it back.
     */
    private var currentStep = 1 // 1: 输入手机号, 2: 输入验证码
    /**
     * Once in step 2, this is the number used for resending and binding, even if the edit field
     * changes later.
     */
    private var phoneNumber: String = ""
    private var countDownTimer: CountDownTimer? = null
    private val userRepository: UserRepository by lazy { DependencyProvider.getUserRepository() }
    
    override fun createBinding(): ActivityBindPhoneBinding {
        return ActivityBindPhoneBinding.inflate(layoutInflater)
    }
    
    override fun initView() {
        // 下一步按钮点击事件
        binding.btnNext.setOnClickListener {
            onNextButtonClick()
        }
        
        // 返回按钮
        binding.btnBack.setOnClickListener {
            HapticUtils.performClick(this)
            finish()
        }
        
        // 获取验证码按钮
        binding.tvGetCode.setOnClickListener {
            sendVerificationCode()
        }
        
        // 调整按钮距离底部的距离
        adjustBottomButtonMargin(binding.btnBack)
    }
    
    /**
     * The top padding is forced to 0 and the bottom padding matches the system bars. Returning
     * CONSUMED stops the insets from reaching child views.
     */
    override fun setupWindowInsets() {
        // 覆盖基类方法：顶部不加padding，只为底部导航栏区域添加底部padding
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.setPadding(binding.root.paddingLeft, 0, binding.root.paddingRight, systemBars.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }
    
    /**
     * 下一步按钮点击处理
     */
    private fun onNextButtonClick() {
        // The when has no else branch, so any value other than 1 or 2 makes the button do nothing.
        when (currentStep) {
            1 -> {
                // 第一步：验证手机号
                val phone = binding.etPhone.text.toString().trim()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // Only the trimmed length is checked, not the characters. For example, a
                // 10-character input is rejected and any 11 characters pass.
                if (phone.length != 11) {
                    showToast("请输入正确的手机号")
                    return
                }
                // This is stored before the request succeeds. The success callback sets it again
                // to the same value.
                phoneNumber = phone
                // 发送验证码并切换到第二步
                sendVerificationCode()
            }
            2 -> {
                // 第二步：验证验证码并绑定
                val code = binding.etCode.text.toString().trim()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                if (code.length != 6) {
                    showToast("请输入6位验证码")
                    return
                }
                bindPhone(code)
            }
        }
    }
    
    /**
     * 发送验证码
     */
    private fun sendVerificationCode() {
        // In step 1, the code button reads the field directly, so a code can be requested without
        // pressing Next first.
        val phone = if (currentStep == 1) {
            binding.etPhone.text.toString().trim()
        } else {
            phoneNumber
        }
        
        if (phone.isEmpty() || phone.length != 11) {
            showToast("请输入正确的手机号")
            return
        }
        
        // The coroutine is tied to the activity's lifecycle and is cancelled if the activity is
        // destroyed before the result arrives.
        lifecycleScope.launch {
            val result = userRepository.sendMobileBindCaptcha(phone)
            
            result.fold(
                onSuccess = {
                    showToast("验证码已发送")
                    startCountDown()
                    if (currentStep == 1) {
                        // 切换到第二步
                        phoneNumber = phone
                        // Only the first successful send switches steps. Later resends in step 2
                        // only restart the countdown.
                        switchToStep2()
                    }
                },
                onFailure = { error ->
                    showToast(error.message ?: "发送验证码失败")
                }
            )
        }
    }
    
    /**
     * 绑定手机号
     */
    private fun bindPhone(code: String) {
        // 调用后端接口进行绑定
        lifecycleScope.launch {
            // This uses the number the code was sent to, not the current text of the edit field.
            val result = userRepository.bindMobile(phoneNumber, code)
            
            result.fold(
                onSuccess = {
                    showToast("绑定成功")
                    // 刷新用户信息
                    userRepository.fetchAndSaveUserInfo()
                    finish()
                },
                onFailure = { error ->
                    showToast(error.message ?: "绑定失败")
                }
            )
        }
    }
    
    /**
     * 切换到第二步（输入验证码）
     */
    private fun switchToStep2() {
        currentStep = 2
        
        // 隐藏第一步，显示第二步
        binding.layoutStep1.visibility = View.GONE
        binding.layoutStep2.visibility = View.VISIBLE
        
        // 显示手机号
        binding.tvPhoneDisplay.text = phoneNumber
        
        // 更新按钮文本
        binding.tvButtonText.text = getString(R.string.bind_phone_complete)
    }
    
    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        // The old timer is cancelled so that two timers never write to the same button at once.
        countDownTimer?.cancel()
        // The timer runs for 60000 ms and ticks every 1000 ms.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 45500 ms left shows as "45s".
                val seconds = millisUntilFinished / 1000
                binding.tvGetCode.text = "${seconds}s"
                // The button stays disabled through every tick and is enabled again only in
                // onFinish.
                binding.tvGetCode.isEnabled = false
            }
            
            override fun onFinish() {
                binding.tvGetCode.text = getString(R.string.login_get_code)
                binding.tvGetCode.isEnabled = true
            }
        }
        countDownTimer?.start()
    }
    
    
    
    override fun initObservers() {
        // 暂时不需要额外的观察者
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from touching the binding after the activity is gone.
        countDownTimer?.cancel()
    }
}

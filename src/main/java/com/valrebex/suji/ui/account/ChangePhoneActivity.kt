/*
 * Runs a two-step phone number change. Step one compares the typed old number with the mobile
 * number of the locally stored user, which initData loads in the background. Step two checks the
 * new number and verification code, then calls bindMobile. currentStep decides what the back and
 * next buttons do, and showStep1/showStep2 switch which layout is visible. A successful code
 * request starts a 60-second countdown that disables the get-code text, and the timer is cancelled
 * in onDestroy.
 */
package com.valrebex.suji.ui.account

import android.os.CountDownTimer
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.repository.UserRepository
import com.valrebex.suji.databinding.ActivityChangePhoneBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.HapticUtils
import kotlinx.coroutines.launch

/**
 * 更换手机号页面
 * 第一步：验证旧手机号
 * 第二步：输入新手机号和验证码
 */
class ChangePhoneActivity : BaseActivity<ActivityChangePhoneBinding>() {

    private val userRepository: UserRepository by lazy { DependencyProvider.userRepository }
    /**
     * Only 1 or 2 is ever assigned; the next button treats any value other than 1 as step two.
     */
    private var currentStep = 1 // 1: 验证旧手机号, 2: 输入新手机号
    /**
     * Stays null until the initData coroutine finishes, or when there is no local user; while
     * null, every input fails the comparison in verifyOldPhone.
     */
    private var currentPhone: String? = null // 当前用户手机号
    /**
     * Held so that a new countdown, or onDestroy, can cancel the running timer.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun createBinding(): ActivityChangePhoneBinding = ActivityChangePhoneBinding.inflate(layoutInflater)

    override fun setupWindowInsets() {
        // 适配底部导航栏
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Top padding is forced to 0 and bottom padding becomes the system bar height.
            binding.root.setPadding(
                binding.root.paddingLeft,
                0,
                binding.root.paddingRight,
                insets.bottom // 底部导航栏高度
            )
            // Returning CONSUMED means child views never receive these insets.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        setupClickListeners()
        adjustBottomButtonMargin(binding.btnBack)
    }

    override fun initData() {
        // 加载当前用户信息
        lifecycleScope.launch {
            val user = userRepository.getLocalUser()
            // Set asynchronously, so a quick tap on next before this runs is rejected.
            currentPhone = user?.userMobile
        }
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            HapticUtils.performClick(this)
            // Going back to step one does not clear the fields already filled in for step two.
            if (currentStep == 2) {
                // 如果在第二步，返回第一步
                currentStep = 1
                showStep1()
            } else {
                // 如果在第一步，关闭页面
                finish()
            }
        }

        binding.btnNext.setOnClickListener {
            when (currentStep) {
                1 -> verifyOldPhone()
                else -> submitNewPhone()
            }
        }

        binding.tvGetCode.setOnClickListener {
            val phone = binding.etNewPhone.text.toString().trim()
            // Only the trimmed length is checked, not whether the characters are digits.
            if (phone.length == 11) {
                sendVerificationCode(phone)
            } else {
                showToast(getString(R.string.login_phone_invalid))
            }
        }
    }

    private fun verifyOldPhone() {
        val inputPhone = binding.etOldPhone.text.toString().trim()
        
        // 验证输入的手机号
        if (inputPhone.isEmpty()) {
            showToast(getString(R.string.change_phone_error))
            return
        }

        // 验证输入的手机号是否与当前用户手机号一致
        if (inputPhone != currentPhone) {
            showToast(getString(R.string.change_phone_error))
            return
        }

        // 进入第二步
        currentStep = 2
        showStep2()
    }

    private fun submitNewPhone() {
        val newPhone = binding.etNewPhone.text.toString().trim()
        val verificationCode = binding.etNewCode.text.toString().trim()

        // 验证新手机号
        if (newPhone.length != 11) {
            showToast(getString(R.string.login_phone_invalid))
            return
        }

        // 验证验证码
        if (verificationCode.isEmpty()) {
            showToast(getString(R.string.login_code_invalid))
            return
        }

        // 调用API更换手机号
        performChangePhone(newPhone, verificationCode)
    }

    private fun performChangePhone(newPhone: String, verificationCode: String) {
        // Loading is shown before the coroutine starts and hidden once bindMobile returns, on
        // success or failure.
        showLoading(getString(R.string.loading_text))
        lifecycleScope.launch {
            val result = userRepository.bindMobile(newPhone, verificationCode)
            hideLoading()

            result.onSuccess {
                showToast(getString(R.string.change_phone_success))
                // The screen closes only on success; a failure leaves step two open so the user
                // can retry.
                finish() // 成功后关闭页面
            }.onFailure { throwable ->
                showToast(throwable.message ?: "更换手机号失败")
            }
        }
    }

    private fun showStep1() {
        binding.layoutStep1.visibility = View.VISIBLE
        binding.layoutStep2.visibility = View.GONE
        binding.tvButtonText.text = getString(R.string.change_phone_next)
    }

    private fun showStep2() {
        binding.layoutStep1.visibility = View.GONE
        binding.layoutStep2.visibility = View.VISIBLE
        binding.tvButtonText.text = getString(R.string.change_phone_submit)
    }

    /**
     * No loading state is shown, and tvGetCode stays enabled until a request succeeds, so repeated
     * taps can send several requests.
     */
    private fun sendVerificationCode(phone: String) {
        lifecycleScope.launch {
            val result = userRepository.sendMobileBindCaptcha(phone)
            result.onSuccess {
                showToast(getString(R.string.login_code_sent))
                startCountdown()
            }.onFailure { throwable ->
                showToast(throwable.message ?: getString(R.string.login_code_send_failed))
            }
        }
    }

    private fun startCountdown() {
        binding.tvGetCode.isEnabled = false
        countDownTimer?.cancel()
        // Runs for 60000 ms and ticks every 1000 ms.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,500 ms left displays as 59.
                val seconds = (millisUntilFinished / 1000).toInt()
                binding.tvGetCode.text = getString(R.string.login_code_countdown, seconds)
            }

            override fun onFinish() {
                binding.tvGetCode.text = getString(R.string.login_get_code)
                binding.tvGetCode.isEnabled = true
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling prevents onTick and onFinish from touching the binding after the activity is
        // destroyed.
        countDownTimer?.cancel()
    }
}

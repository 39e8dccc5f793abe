/*
 * Runs a four-digit PIN screen that either checks a typed code against the stored one or records a
 * new code after it is typed twice. Digit and delete taps edit one shared StringBuilder, and the
 * indicator dots follow its length. Reaching four digits schedules onPasswordComplete on the
 * main-thread handler, which sends the code to the verify path or the set path according to mode.
 * The set and change paths keep the first entry in firstPassword and flip isConfirmStep, and that
 * pair decides both the title and what the next full entry does. In verify mode a biometric prompt
 * may come first, and success by either route resets AppLockManager's verification state and
 * finishes with RESULT_OK.
 */
package com.valrebex.suji.ui.password

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.animation.AnimationUtils
import com.valrebex.suji.R
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.databinding.ActivitySetPasswordBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.utils.AppLockManager
import com.valrebex.suji.utils.BiometricHelper
import com.valrebex.suji.utils.SharedPreferencesHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 密码设置/验证页面
 * 支持三种模式:
 * - MODE_SET: 设置新密码(首次设置，需要确认)
 * - MODE_VERIFY: 验证密码(进入应用时)
 * - MODE_CHANGE: 修改密码(设置新密码，需要确认)
 */
class SetPasswordActivity : BaseActivity<ActivitySetPasswordBinding>() {

    companion object {
        const val EXTRA_MODE = "extra_mode"
        const val EXTRA_ALLOW_BACK = "allow_back" // 验证模式下允许直接返回
        const val MODE_SET = 0
        const val MODE_VERIFY = 1
        const val MODE_CHANGE = 2

        /**
         * Sets both when input counts as complete and how many digits onDigitPressed accepts, so
         * it must match the four views in indicators.
         */
        private const val PASSWORD_LENGTH = 4
        private const val PREF_KEY_PASSWORD = "privacy_password"
    }

    private var mode: Int = MODE_SET
    /**
     * Together with firstPassword, this flag records whether the next full entry is a first entry
     * or a confirmation; handleSetPassword sets and clears both together.
     */
    private var isConfirmStep = false
    private var firstPassword: String? = null
    /**
     * Shared by the key handlers, updateIndicators and onPasswordComplete; its length is always
     * between zero and PASSWORD_LENGTH.
     */
    private val currentInput = StringBuilder()
    /**
     * Counts only the cancellations that arrive with code 10, and nothing in this class resets it,
     * so the limit applies over the whole life of the activity.
     */
    private var biometricCancelCount = 0 // 记录用户取消生物识别的次数
    private val MAX_CANCEL_COUNT = 3 // 最大取消次数

    private val indicators by lazy {
        listOf(
            binding.indicator1,
            binding.indicator2,
            binding.indicator3,
            binding.indicator4
        )
    }

    /**
     * Tied to the main looper so the delayed completion runs on the UI thread, and kept separate
     * so onDeletePressed can cancel only its own callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun createBinding(): ActivitySetPasswordBinding {
        return ActivitySetPasswordBinding.inflate(layoutInflater)
    }

    override fun setupWindowInsets() {
        // 处理系统栏边距，确保内容不会被虚拟按键遮挡
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            // 应用顶部和底部的系统栏 padding，保留左右原有 padding
            v.setPadding(
                v.paddingLeft,
                systemBars.top,
                v.paddingRight,
                systemBars.bottom
            )
            // Returning CONSUMED stops the insets from reaching child views, so only the root view
            // gets the system bar padding.
            androidx.core.view.WindowInsetsCompat.CONSUMED
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the extra is missing, this defaults to MODE_SET. The value decides the title, where
        // a complete entry goes, how back behaves and whether biometrics run.
        mode = intent.getIntExtra(EXTRA_MODE, MODE_SET)
        android.util.Log.d("SetPasswordActivity", "onCreate: mode=$mode (VERIFY=$MODE_VERIFY, SET=$MODE_SET, CHANGE=$MODE_CHANGE)")

        // 在所有模式下都更新标题
        updateTitle()

        // 注册 OnBackPressedCallback 替代被废弃的 onBackPressed()
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })

        // 只在 VERIFY 模式下自动触发生物识别
        if (mode == MODE_VERIFY) {
            // The set and change modes never show the biometric prompt.
            checkAndShowBiometric()
        }
    }

    override fun initView() {
        setupFonts()
        updateTitle()
        setupKeyboard()
        setupBackButton()
        // 调整底部按钮边距（考虑虚拟按键）
        adjustBottomButtonMargin(binding.btnBack)
    }

    /**
     * 检查是否需要显示生物识别
     */
    private fun checkAndShowBiometric() {
        // 检查用户是否开启了生物识别开关
        val faceIdEnabled = SharedPreferencesHelper.getBoolean(this, "face_id_enabled", false)
        // If the switch is off or was never saved, the default of false means no prompt appears
        // and the user goes straight to the keypad.
        if (!faceIdEnabled) {
            android.util.Log.d("SetPasswordActivity", "生物识别未开启")
            return
        }

        // 检查设备是否支持并注册了生物识别
        if (!BiometricHelper.isBiometricEnrolled(this)) {
            android.util.Log.d("SetPasswordActivity", "设备不支持生物识别或未注册")
            return
        }

        android.util.Log.d("SetPasswordActivity", "显示生物识别验证")
        // 延迟200ms后显示生物识别
        binding.root.postDelayed({
            // This is posted on the root view rather than on handler, so the
            // removeCallbacksAndMessages call in onDeletePressed does not cancel it.
            showBiometricPrompt()
        }, 200)
    }

    /**
     * 显示生物识别提示
     */
    private fun showBiometricPrompt() {
        BiometricHelper.authenticate(
            activity = this,
            title = "验证身份",
            subtitle = "使用生物识别解锁日记",
            negativeButtonText = "使用密码",
            allowDeviceCredential = true,
            callback = object : BiometricHelper.BiometricAuthCallback {
                override fun onAuthenticationSucceeded() {
                    android.util.Log.d("SetPasswordActivity", "生物识别验证成功")
                    // 使用 AppLockManager 重置验证状态
                    AppLockManager.resetVerificationState()
                    // The zero transition call comes after finish so the screen closes without its
                    // exit animation.
                    setResult(RESULT_OK)
                    finish()
                    // 禁用退出动画
                    overridePendingTransition(0, 0)
                }

                // A failed match changes nothing here, so the keypad stays usable alongside the
                // prompt.
                override fun onAuthenticationFailed() {
                    android.util.Log.d("SetPasswordActivity", "生物识别识别失败（可重试）")
                }

                override fun onAuthenticationError(errorCode: Int, errorMessage: String) {
                    android.util.Log.d("SetPasswordActivity", "生物识别验证错误: errorCode=$errorCode, message=$errorMessage")
                    // errorCode 10 = 用户取消（点击外部）
                    if (errorCode == 10) {
                        // Worked example: the first cancel makes the count 1 and leaves 2, and the
                        // prompt is shown again after 300 ms. The second cancel leaves 1. The
                        // third reaches 3, so only the toast appears and the prompt is not shown
                        // again.
                        biometricCancelCount++
                        android.util.Log.d("SetPasswordActivity", "用户点击外部取消，当前取消次数: $biometricCancelCount/$MAX_CANCEL_COUNT")

                        if (biometricCancelCount < MAX_CANCEL_COUNT) {
                            // 还可以继续尝试，重新显示生物识别
                            val remaining = MAX_CANCEL_COUNT - biometricCancelCount
                            showToast("请完成生物识别验证（还可取消 $remaining 次）")
                            // 延迟300ms后重新显示生物识别
                            binding.root.postDelayed({
                                showBiometricPrompt()
                            }, 300)
                        } else {
                            // 已达到最大取消次数，切换到密码输入
                            android.util.Log.d("SetPasswordActivity", "已达到最大取消次数，允许输入密码")
                            // No state changes here because the keypad listeners are already
                            // active.
                            showToast("已取消生物识别，请输入密码")
                        }
                    } else {
                        // 其他错误（如用户主动点击使用密码），直接允许密码输入
                        android.util.Log.d("SetPasswordActivity", "用户选择使用密码或其他错误")
                    }
                }
            }
        )
    }

    /**
     * 更新标题文字
     */
    private fun updateTitle() {
        // The order of the branches matters. Verify is checked first, so it never shows the
        // confirm title. A first change step is caught before the confirm branch. The confirm
        // branch then covers the second entry for both set and change, so MODE_CHANGE with
        // isConfirmStep true shows the confirm title.
        val title = when {
            mode == MODE_VERIFY -> {
                // 锁屏验证模式
                getString(R.string.password_title_verify)
            }
            mode == MODE_CHANGE && !isConfirmStep -> {
                // 修改密码模式第一步：输入新密码
                getString(R.string.password_title_change)
            }
            isConfirmStep -> {
                // 确认密码步骤
                getString(R.string.password_title_confirm)
            }
            else -> {
                // 设置新密码第一步
                getString(R.string.password_title_set)
            }
        }
        android.util.Log.d("SetPasswordActivity", "updateTitle: mode=$mode, isConfirmStep=$isConfirmStep, title=$title")
        binding.tvTitle.text = title
    }

    /**
     * 设置数字键盘点击事件
     */
    private fun setupKeyboard() {
        val keys = listOf(
            binding.key0 to "0",
            binding.key1 to "1",
            binding.key2 to "2",
            binding.key3 to "3",
            binding.key4 to "4",
            binding.key5 to "5",
            binding.key6 to "6",
            binding.key7 to "7",
            binding.key8 to "8",
            binding.key9 to "9"
        )

        // Each key passes its own digit string to onDigitPressed.
        keys.forEach { (view, number) ->
            view.setOnClickListener {
                onDigitPressed(number)
            }
        }

        binding.keyDelete.setOnClickListener {
            onDeletePressed()
        }
    }

    /**
     * 设置返回按钮
     */
    private fun setupBackButton() {
        binding.btnBack.setOnClickListener {
            handleBackPressed()
        }
    }

    /**
     * 处理返回按钮/返回手势
     */
    private fun handleBackPressed() {
        // All three back routes reach this method: the on-screen button, the dispatcher callback
        // and the overridden onBackPressed.
        if (mode == MODE_VERIFY) {
            // 检查是否允许返回
            val allowBack = intent.getBooleanExtra(EXTRA_ALLOW_BACK, false)
            // Without allow_back, the verify screen cannot be dismissed. moveTaskToBack keeps the
            // activity alive under the other apps instead of returning to the screen behind it.
            if (allowBack) {
                setResult(RESULT_CANCELED)
                finish()
            } else {
                // 锁屏状态下：把应用最小化到后台，而不是关闭
                moveTaskToBack(true)
            }
        } else {
            // 设置模式下，返回上一页
            finish()
        }
    }

    /**
     * 数字按键按下
     */
    private fun onDigitPressed(digit: String) {
        // Ignores taps once four digits are in, so taps during the 200 ms wait cannot push the
        // input past the length.
        if (currentInput.length >= PASSWORD_LENGTH) return

        currentInput.append(digit)
        updateIndicators()

        if (currentInput.length == PASSWORD_LENGTH) {
            // 输入完成，延迟一点再处理，让用户看到最后一位
            handler.postDelayed({
                // Posted through handler so that a delete before it fires can cancel the check.
                onPasswordComplete()
            }, 200)
        }
    }

    /**
     * 删除按键按下
     */
    private fun onDeletePressed() {
        if (currentInput.isEmpty()) return

        // This removes any pending completion. For example, typing 1234 and pressing delete within
        // 200 ms leaves 123, and no check runs.
        handler.removeCallbacksAndMessages(null)
        currentInput.deleteCharAt(currentInput.length - 1)
        updateIndicators()
    }

    /**
     * 更新指示点显示
     */
    private fun updateIndicators() {
        // With two digits entered, indices 0 and 1 get the filled drawable and indices 2 and 3 get
        // the empty one.
        indicators.forEachIndexed { index, indicator ->
            val isFilled = index < currentInput.length
            indicator.setBackgroundResource(
                if (isFilled) R.drawable.indicator_filled
                else R.drawable.indicator_empty
            )
        }
    }

    /**
     * 密码输入完成
     */
    private fun onPasswordComplete() {
        val password = currentInput.toString()

        when (mode) {
            MODE_VERIFY -> {
                handleVerifyPassword(password)
            }

            MODE_SET, MODE_CHANGE -> {
                handleSetPassword(password)
            }
        }
    }

    /**
     * 处理设置密码
     */
    private fun handleSetPassword(password: String) {
        // Example: entering 1234 stores it and switches to the confirm step. Entering 1234 again
        // saves it and finishes, while entering 1243 shows the mismatch error.
        if (!isConfirmStep) {
            // 第一次输入，进入确认步骤
            firstPassword = password
            isConfirmStep = true
            resetInput()
            updateTitle()
        } else {
            // 确认步骤，验证两次输入是否一致
            if (password == firstPassword) {
                // 密码一致，保存
                savePassword(password)
                setResult(RESULT_OK)
                finish()
            } else {
                // 密码不一致，重新开始
                val errorMessage = getString(R.string.password_error_mismatch)
                showError(errorMessage)
                // On a mismatch both the stored first entry and the step are cleared, so the user
                // starts again from the first entry rather than retyping only the confirmation.
                firstPassword = null
                isConfirmStep = false
                resetInput()
                updateTitle()
            }
        }
    }

    /**
     * 处理验证密码
     */
    private fun handleVerifyPassword(password: String) {
        // Reads the code saved under the privacy_password key and compares it as an exact string.
        val savedPassword = SharedPreferencesHelper.getString(this, PREF_KEY_PASSWORD, "")

        if (password == savedPassword) {
            // 验证成功，使用 AppLockManager 重置状态
            AppLockManager.resetVerificationState()

            // 返回成功
            setResult(RESULT_OK)
            finish()

            // 禁用退出动画
            overridePendingTransition(0, 0)
        } else {
            // 验证失败，重新开始
            val errorMessage = getString(R.string.password_error_wrong)
            // Only the input is cleared, and no failed attempts are counted, so the user can retry
            // as often as they like.
            showError(errorMessage)
            resetInput()
        }
    }

    /**
     * 重置输入
     */
    private fun resetInput() {
        currentInput.clear()
        updateIndicators()
    }

    /**
     * 显示错误动画(震动 + 抖动)
     */
    private fun showError(message: String) {
        // 震动
        vibrate()

        // 抖动动画
        val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
        // The shake animation plays on the row of indicator dots while the toast shows the
        // message.
        binding.indicatorContainer.startAnimation(shake)

        // 显示 Toast
        showToast(message)
    }

    /**
     * 震动
     */
    private fun vibrate() {
        try {
            // If the service is not a Vibrator, the safe cast gives null and nothing vibrates. Any
            // exception thrown here is swallowed by the catch.
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (e: Exception) {
            // 忽略震动失败
        }
    }

    /**
     * 保存密码（同时保存到本地和云端）
     */
    private fun savePassword(password: String) {
        // 1. 保存到本地
        AppLockManager.saveLocalPassword(this, password)

        // 2. 同步到云端
        syncPasswordToCloud(password)
    }

    /**
     * 同步密码到云端
     */
    private fun syncPasswordToCloud(password: String) {
        // GlobalScope is not tied to this activity, so the sync keeps running after the finish
        // call in handleSetPassword.
        GlobalScope.launch {
            try {
                val result = DependencyProvider.userRepository.syncAppPassword(password)
                // A failure reported through the Result and an exception thrown by the call are
                // both only logged. The local save has already happened by this point.
                result.onFailure { e ->
                    android.util.Log.e("SetPasswordActivity", "同步密码到云端失败: ${e.message}")
                    // 不影响本地保存，只记录错误
                }
            } catch (e: Exception) {
                android.util.Log.e("SetPasswordActivity", "同步密码到云端异常", e)
                // 不影响本地保存，只记录错误
            }
        }
    }

    /**
     * Sends the older back callback to the same handleBackPressed logic as the dispatcher
     * callback.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBackPressed()
    }

    /**
     * initView calls this, but its body is empty.
     */
    private fun setupFonts() {
    }
}

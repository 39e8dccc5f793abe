/*
 * Runs a two-step account deletion screen. Step one shows a notice and a continue button; step two
 * asks the user to type a confirmation phrase before the confirm button asks the repository to
 * revoke the account. The isLoading flag, set when the request starts and cleared only on failure,
 * makes the back and confirm buttons ignore taps while a request is pending. currentStep decides
 * whether back returns to step one or closes the screen. On success, local data is cleared before
 * the login screen opens in a fresh task.
 */
package com.valrebex.suji.ui.account

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.valrebex.suji.R
import com.valrebex.suji.data.repository.LoginRepository
import com.valrebex.suji.databinding.ActivityDeleteAccountBinding
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.utils.AppUsageTimeManager
import com.valrebex.suji.utils.HapticUtils
import com.valrebex.suji.utils.SharedPreferencesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 注销账号页面
 */
class DeleteAccountActivity : BaseActivity<ActivityDeleteAccountBinding>() {

    private var isLoading = false
    /**
     * Holds 1 or 2: only the continue button sets 2, and only a back tap during step 2 resets it
     * to 1.
     */
    private var currentStep = 1

    private val loginRepository: LoginRepository by lazy { DependencyProvider.loginRepository }

    override fun createBinding(): ActivityDeleteAccountBinding {
        return ActivityDeleteAccountBinding.inflate(layoutInflater)
    }

    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Top padding is forced to 0 and bottom padding follows the system bar inset;
            // returning CONSUMED keeps child views from receiving the insets again.
            binding.root.setPadding(
                binding.root.paddingLeft, 0, binding.root.paddingRight, systemBars.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        setupClickListeners()
        setupConfirmHintText()
        // 为返回按钮调整底部边距
        adjustBottomButtonMargin(binding.btnBack)
    }

    private fun setupConfirmHintText() {
        val hintText = "为了防止误操作，请在下方输入「确认注销账号并永久删除数据」以完成验证。"
        val spannable = SpannableString(hintText)

        // 找到需要标红的文字位置
        val redText = "确认注销账号并永久删除数据"
        val startIndex = hintText.indexOf(redText)
        // indexOf gives -1 when the phrase is absent from the hint, and then the text is shown
        // uncoloured.
        if (startIndex != -1) {
            // The end index is exclusive, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
            // either edge from taking the red colour.
            val endIndex = startIndex + redText.length
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#E3171A")),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        binding.tvConfirmHint.text = spannable
    }

    private fun setupClickListeners() {
        // 返回按钮
        binding.btnBack.setOnClickListener {
            if (isLoading) return@setOnClickListener
            HapticUtils.performClick(this)
            if (currentStep == 2) {
                currentStep = 1
                showStep1()
            } else {
                finish()
            }
        }

        // 继续按钮（第一步 -> 第二步）
        binding.btnContinue.setOnClickListener {
            currentStep = 2
            showStep2()
        }

        // 确认注销按钮
        binding.btnConfirm.setOnClickListener {
            if (isLoading) return@setOnClickListener
            confirmDeleteAccount()
        }
    }

    private fun confirmDeleteAccount() {
        // Trimming lets leading or trailing spaces pass, but the rest must match the string
        // resource exactly, including case.
        val inputText = binding.etConfirm.text.toString().trim()
        val confirmText = getString(R.string.delete_account_confirm_text)

        if (inputText != confirmText) {
            showToast(getString(R.string.delete_account_input_error))
            return
        }

        performDeleteAccount()
    }

    private fun performDeleteAccount() {
        // Set before launching, together with the disabled button, so a second tap cannot start
        // another revoke request; on success neither is reset because the activity finishes.
        isLoading = true
        binding.btnConfirm.isEnabled = false

        lifecycleScope.launch {
            // The call suspends inside lifecycleScope, so it is cancelled if the activity is
            // destroyed before it returns.
            val result = loginRepository.revokeAccount()

            // Success clears local data before navigating, and NEW_TASK with CLEAR_TASK removes
            // existing activities so back cannot return to them. Failure re-enables confirm and
            // shows the error message or fallback text.
            result.fold(
                onSuccess = {
                    // 注销成功，清除本地数据
                    clearAllLocalData()
                    showToast(getString(R.string.delete_account_success))

                    // 跳转到登录页
                    val intent = Intent(this@DeleteAccountActivity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                },
                onFailure = { error ->
                    isLoading = false
                    binding.btnConfirm.isEnabled = true
                    showToast(error.message ?: "注销失败，请重试")
                }
            )
        }
    }

    /**
     * 清除所有本地数据
     */
    private suspend fun clearAllLocalData() {
        // 清除 SharedPreferences
        SharedPreferencesHelper.clear(this)

        // 重置使用时长管理器
        AppUsageTimeManager.getInstance()?.reset()

        // 清除数据库
        withContext(Dispatchers.IO) {
            // Preferences and the usage manager were already cleared on the calling thread; here
            // database errors are only logged, so the success path still reaches the login screen
            // even if the tables were not emptied.
            try {
                val database = DependencyProvider.getDatabase()
                database.userDao().deleteAll()
                database.diaryDao().deleteAll()
                Log.d("DeleteAccountActivity", "已清除所有本地数据")
            } catch (e: Exception) {
                Log.e("DeleteAccountActivity", "清除本地数据失败", e)
            }
        }
    }

    /**
     * showStep1 and showStep2 toggle the same four views as exact mirrors of each other.
     */
    private fun showStep1() {
        binding.layoutStep1.visibility = View.VISIBLE
        binding.btnContinue.visibility = View.VISIBLE
        binding.layoutStep2.visibility = View.GONE
        binding.btnConfirm.visibility = View.GONE
    }

    private fun showStep2() {
        binding.layoutStep1.visibility = View.GONE
        binding.btnContinue.visibility = View.GONE
        binding.layoutStep2.visibility = View.VISIBLE
        binding.btnConfirm.visibility = View.VISIBLE
    }
}

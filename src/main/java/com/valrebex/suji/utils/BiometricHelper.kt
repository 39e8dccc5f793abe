/*
 * Checks whether biometric authentication can be used and runs the AndroidX biometric prompt. Each
 * check queries BiometricManager.canAuthenticate separately for BIOMETRIC_STRONG and
 * BIOMETRIC_WEAK, and treats success at either level as usable. authenticate repeats those
 * queries, picks an authenticator set from them and its allowDeviceCredential flag, builds the
 * PromptInfo, and relays the prompt's three callbacks to a BiometricAuthCallback. No state is kept
 * between calls. getErrorString turns result codes into readable labels for the logs and for the
 * capability string.
 */
package com.valrebex.suji.utils

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import android.content.Context

/**
 * 生物识别工具类
 *
 * 功能:
 * 1. 检查设备是否支持生物识别（兼容BIOMETRIC_STRONG/BIOMETRIC_WEAK）
 * 2. 检查用户是否已录入生物识别信息
 * 3. 显示生物识别对话框
 * 4. 处理认证结果
 */
object BiometricHelper {
    /**
     * 检查设备是否支持生物识别
     * @param context Context
     * @return true表示支持至少一种生物识别，false表示不支持或未录入
     */
    fun isBiometricAvailable(context: Context): Boolean {
        // Any exception from BiometricManager is logged and turned into false, so callers get a
        // plain boolean and never a throw.
        return try {
            val biometricManager = BiometricManager.from(context)
            val strongResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            val weakResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            android.util.Log.d("BiometricHelper", "检查支持性 - STRONG: $strongResult, WEAK: $weakResult")
            // True when either level reports success; for example, STRONG returning NONE_ENROLLED
            // with WEAK returning SUCCESS still gives true.
            strongResult == BiometricManager.BIOMETRIC_SUCCESS ||
            weakResult == BiometricManager.BIOMETRIC_SUCCESS
        } catch (e: Exception) {
            android.util.Log.e("BiometricHelper", "检查支持性异常", e)
            e.printStackTrace()
            false
        }
    }

    /**
     * 检查用户是否已录入生物识别信息
     * @param context Context
     * @return true表示已录入，false表示未录入
     */
    fun isBiometricEnrolled(context: Context): Boolean {
        // Computes the same boolean as isBiometricAvailable; only the diagnostic logging differs.
        return try {
            val biometricManager = BiometricManager.from(context)
            val strongResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            val weakResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)

            android.util.Log.d("BiometricHelper", "检查录入状态 - STRONG: ${getErrorString(strongResult)}, WEAK: ${getErrorString(weakResult)}")

            // 只要STRONG或WEAK任意一个可用就返回true
            val isEnrolled = strongResult == BiometricManager.BIOMETRIC_SUCCESS ||
                             weakResult == BiometricManager.BIOMETRIC_SUCCESS

            // This branch only logs a reason and never changes the returned value.
            if (!isEnrolled) {
                // 分析失败原因
                if (strongResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED &&
                    weakResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    android.util.Log.d("BiometricHelper", "❌ 用户未录入任何生物识别（面容或指纹）")
                } else if (strongResult == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE &&
                           weakResult == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                    android.util.Log.d("BiometricHelper", "❌ 设备没有生物识别硬件")
                } else {
                    android.util.Log.d("BiometricHelper", "❌ Strong错误: $strongResult, Weak错误: $weakResult")
                }
            } else {
                android.util.Log.d("BiometricHelper", "✅ 生物识别可用")
            }
            isEnrolled
        } catch (e: Exception) {
            android.util.Log.e("BiometricHelper", "检查录入异常", e)
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取生物识别类型描述
     * @param context Context
     * @return 生物识别类型描述
     */
    fun getBiometricTypeName(context: Context): String {
        // Returns the same fixed label whatever the device supports; the context is not read.
        return "面容ID/指纹ID"
    }

    /**
     * 获取详细的生物识别能力信息（用于调试）
     * @param context Context
     * @return 识别能力详细描述
     */
    fun getBiometricCapabilities(context: Context): String {
        // Unlike the two checks above, this has no try/catch, so an exception from
        // BiometricManager reaches the caller.
        val biometricManager = BiometricManager.from(context)
        val strongResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        val weakResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)

        val capabilities = buildString {
            append("Strong(${getErrorString(strongResult)})")
            append(" | ")
            append("Weak(${getErrorString(weakResult)})")

            // The tags depend only on which level succeeded; with both succeeding the result is
            // "Strong(SUCCESS) | Weak(SUCCESS) [有指纹] [有面容]".
            if (strongResult == BiometricManager.BIOMETRIC_SUCCESS) {
                append(" [有指纹]")
            }
            if (weakResult == BiometricManager.BIOMETRIC_SUCCESS) {
                append(" [有面容]")
            }
        }
        return capabilities
    }

    /**
     * Maps a canAuthenticate result to a label for logs; any code not listed comes out as, for
     * example, "UNKNOWN(-5)".
     */
    private fun getErrorString(errorCode: Int): String {
        return when (errorCode) {
            BiometricManager.BIOMETRIC_SUCCESS -> "SUCCESS"
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "NO_HARDWARE"
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "NONE_ENROLLED"
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "HW_UNAVAILABLE"
            15 -> "SECURITY_UPDATE"
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> "UNSUPPORTED"
            else -> "UNKNOWN($errorCode)"
        }
    }

    /**
     * 显示生物识别对话框（使用 AndroidX BiometricPrompt）
     * @param activity FragmentActivity
     * @param title 对话框标题
     * @param subtitle 对话框副标题
     * @param negativeButtonText 取消按钮文字
     * @param allowDeviceCredential 是否允许设备凭证（密码/图案/PIN）作为备选验证（默认false）
     * @param callback 认证结果回调
     */
    fun authenticate(
        activity: FragmentActivity,
        title: String = "生物识别验证",
        subtitle: String = "使用生物识别验证身份",
        negativeButtonText: String = "取消",
        allowDeviceCredential: Boolean = false,
        callback: BiometricAuthCallback
    ) {
        android.util.Log.d("BiometricHelper", "========== 开始认证 ==========")

        // Capabilities are queried again at call time rather than reused from an earlier check, so
        // they reflect the current enrollment.
        val biometricManager = BiometricManager.from(activity)
        val canUseStrong = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        val canUseWeak = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

        android.util.Log.d("BiometricHelper", "Strong可用: $canUseStrong, Weak可用: $canUseWeak")

        // 创建 BiometricPrompt
        val executor = ContextCompat.getMainExecutor(activity)
        // Callbacks are dispatched on the main executor, so every BiometricAuthCallback method
        // runs on the main thread.
        val biometricPrompt = BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                android.util.Log.d("BiometricHelper", "认证错误: code=$errorCode, msg=$errString")
                callback.onAuthenticationError(errorCode, errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                android.util.Log.d("BiometricHelper", "✅ 认证成功")
                callback.onAuthenticationSucceeded()
            }

            // Called for each rejected attempt while the prompt stays open, so it can fire several
            // times before a success or an error.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                android.util.Log.d("BiometricHelper", "认证失败(可重试)")
                callback.onAuthenticationFailed()
            }
        })

        // 根据参数和设备能力选择认证器
        val authenticators = when {
            // When device credentials are allowed, this case wins regardless of sensor capability
            // and combines BIOMETRIC_WEAK with DEVICE_CREDENTIAL.
            allowDeviceCredential -> {
                // 支持设备凭证（密码/图案/PIN）
                BiometricManager.Authenticators.BIOMETRIC_WEAK or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
            }
            // When both levels succeed, the looser WEAK set is used, so sensors of either class
            // are accepted.
            canUseStrong && canUseWeak -> {
                // 面容+指纹都可用，使用WEAK
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            }
            canUseStrong -> {
                // 只有指纹可用
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            }
            // Reached only when STRONG is unavailable but WEAK succeeds.
            canUseWeak -> {
                // 只有面容可用，使用WEAK
                android.util.Log.d("BiometricHelper", "仅使用 BIOMETRIC_WEAK（面容识别）")
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            }
            else -> {
                // 都不可用
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            }
        }

        // PromptInfo.Builder.build() rejects a negative button combined with DEVICE_CREDENTIAL and
        // requires one otherwise, so the condition below must stay tied to allowDeviceCredential.
        val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)

        // 如果允许设备凭证，不设置取消按钮（设备凭证验证有自己的取消按钮）
        if (!allowDeviceCredential) {
            // 只有生物识别时才设置取消按钮
            promptInfoBuilder.setNegativeButtonText(negativeButtonText)
        }

        val promptInfo = promptInfoBuilder
            .setAllowedAuthenticators(authenticators)
            .build()

        // The authenticators value is logged as its integer bit flags.
        android.util.Log.d("BiometricHelper", "使用的认证器: $authenticators")
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * 生物识别认证回调
     */
    interface BiometricAuthCallback {
        /**
         * 认证成功
         */
        fun onAuthenticationSucceeded()

        /**
         * 认证失败（可重试）
         */
        fun onAuthenticationFailed()

        /**
         * 认证错误（不可重试）
         * @param errorCode 错误码
         * @param errorMessage 错误信息
         */
        fun onAuthenticationError(errorCode: Int, errorMessage: String)
    }
}

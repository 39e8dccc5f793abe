/*
 * Gives short vibration feedback through the device vibrator. Each perform method first fetches a
 * Vibrator and returns silently when none is available. On API 29 and above most methods play a
 * predefined system effect. Otherwise they play a one-shot or a waveform at the default amplitude,
 * with 10, 20 or 30 ms marking light to heavy. performViewHaptic instead uses the View's own
 * haptic feedback and needs no Vibrator.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * 震动/触觉反馈工具类
 * 
 * 使用方法：
 * ```
 * // 轻触反馈 - 用于点击、选择操作
 * HapticUtils.performTick(context)
 * 
 * // 点击反馈 - 用于按钮点击等
 * HapticUtils.performClick(context)
 * 
 * // 重击反馈 - 用于重要操作（如保存、确认）
 * HapticUtils.performHeavyClick(context)
 * 
 * // 双击反馈 - 用于长按等操作
 * HapticUtils.performDoubleClick(context)
 * ```
 */
object HapticUtils {

    /**
     * 轻触反馈
     * 适用于：点击、选择、切换开关等轻量操作
     */
    fun performTick(context: Context) {
        val vibrator = getVibrator(context) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    /**
     * 普通点击反馈
     * 适用于：按钮点击、菜单选择等常规操作
     */
    fun performClick(context: Context) {
        val vibrator = getVibrator(context) ?: return
        // Uses a 20 ms one-shot on every API level, unlike the other methods, which switch to a
        // predefined effect on API 29 and above.
        vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * 重击反馈
     * 适用于：重要操作确认、保存、删除等
     */
    fun performHeavyClick(context: Context) {
        val vibrator = getVibrator(context) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK))
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    /**
     * 双击反馈
     * 适用于：长按、特殊操作等
     */
    fun performDoubleClick(context: Context) {
        val vibrator = getVibrator(context) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK))
        } else {
            // 两次短振动模拟双击
            val pattern = longArrayOf(0, 15, 50, 15)
            // The timings pair with these amplitudes: off for 0 ms, buzz for 15 ms, off for 50 ms,
            // then buzz for 15 ms, giving two pulses.
            val amplitudes = intArrayOf(0, VibrationEffect.DEFAULT_AMPLITUDE, 0, VibrationEffect.DEFAULT_AMPLITUDE)
            // A repeat index of -1 plays the waveform once instead of looping.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1))
        }
    }

    /**
     * 使用系统内置的触觉反馈（可与View配合使用）
     * 在View的onClick等回调中调用
     * 
     * @param view 要给予反馈的View
     * @param feedbackConstant 反馈类型常量
     */
    fun performViewHaptic(view: View, feedbackConstant: Int = HapticFeedbackConstants.KEYBOARD_TAP) {
        view.performHapticFeedback(feedbackConstant)
    }
    
    /**
     * 获取Vibrator实例
     * 安全处理各种API版本和可能的异常
     */
    private fun getVibrator(context: Context): Vibrator? {
        return try {
            // API 31 and above get the default vibrator through VibratorManager, while older
            // levels use the deprecated VIBRATOR_SERVICE. A failed cast yields null rather than an
            // exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        } catch (e: Exception) {
            // 某些设备可能没有振动器，静默处理
            null
        }
    }
}

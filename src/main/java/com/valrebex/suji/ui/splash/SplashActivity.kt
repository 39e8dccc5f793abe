/*
 * Picks the app's first screen. On first run it shows a privacy notice that can only be agreed to
 * or refused, and agreeing records the choice and runs the SDK setup that needed consent. After
 * that, or at once on later runs, it plays the splash animation once if the setting allows it,
 * then opens HomeActivity and closes itself.
 */
package com.valrebex.suji.ui.splash

import android.content.Intent
import android.os.Build
import com.tencent.tauth.Tencent
import com.valrebex.suji.R
import com.valrebex.suji.SujiApplication
import com.valrebex.suji.databinding.ActivitySplashBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.widget.CustomDialog
import com.valrebex.suji.utils.SVGAHelper
import com.valrebex.suji.utils.SharedPreferencesHelper

/**
 * 启动页：首次启动先征得隐私政策同意（同意后补做 Application 跳过的初始化），
 * 启动动画开启时播放动画，然后进入首页。
 */
class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    override fun createBinding(): ActivitySplashBinding = ActivitySplashBinding.inflate(layoutInflater)

    override fun initView() {
        // The flag stays false until the user agrees, so a fresh install or cleared preferences
        // shows the notice again.
        if (SharedPreferencesHelper.getBoolean(this, KEY_PRIVACY_AGREED, false)) {
            showSplash()
        } else {
            showPrivacyNotice()
        }
    }

    private fun showPrivacyNotice() {
        // Outside taps and back are disabled, so the dialog ends only by refusing, which closes
        // this page, or by agreeing, which stores the flag before the SDK setup and the Tencent
        // permission call and then continues to showSplash.
        CustomDialog.showConfirm(
            context = this,
            title = getString(R.string.privacy_notice_title),
            message = getString(R.string.privacy_notice_content),
            cancelText = getString(R.string.privacy_notice_disagree),
            confirmText = getString(R.string.privacy_notice_agree),
            onCancel = { finish() },
            onConfirm = {
                SharedPreferencesHelper.putBoolean(this, KEY_PRIVACY_AGREED, true)
                (application as SujiApplication).initConsentedSdks()
                Tencent.setIsPermissionGranted(true, Build.MODEL)
                showSplash()
            },
            dismissOnTouchOutside = false,
            dismissOnBackPressed = false,
            usePrivacyNoticeContentStyle = true
        )
    }

    private fun showSplash() {
        // The animation is on by default when the setting has never been written.
        if (!SharedPreferencesHelper.getBoolean(this, KEY_SHOW_SPLASH_ANIMATION, true)) {
            openHome()
            return
        }
        SVGAHelper.setCallback(binding.svgaView, object : SVGAHelper.AnimationCallback {
            override fun onFinished() = openHome()
        })
        SVGAHelper.loadFromAssets(binding.svgaView, SPLASH_ANIMATION, loopCount = 1, callback = object : SVGAHelper.SVGALoadCallback {
            override fun onSuccess() {}
            override fun onError(error: Exception) = openHome()
        })
    }

    private fun openHome() {
        // Both the animation's finish callback and the load error can get here; the first call's
        // finish() marks the activity finishing, so Home is started only once.
        if (isFinishing) return
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    companion object {
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"
        private const val KEY_SHOW_SPLASH_ANIMATION = "show_splash_animation"
        private const val SPLASH_ANIMATION = "splash.svga"
    }
}

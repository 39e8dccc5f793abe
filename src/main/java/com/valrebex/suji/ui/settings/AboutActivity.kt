/*
 * An about screen that shows version text, opens the terms and privacy pages in WebViewActivity,
 * and closes on back. It fills in the base class hooks. The insets listener pads the root between
 * the system bars and records the bottom inset in the inherited bottomNavigationBarHeight field.
 * start launches the screen from any caller's context.
 */
package com.valrebex.suji.ui.settings

import android.content.Context
import android.content.Intent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valrebex.suji.R
import com.valrebex.suji.databinding.ActivityAboutBinding
import com.valrebex.suji.ui.base.BaseActivity
import com.valrebex.suji.ui.web.WebViewActivity

class AboutActivity : BaseActivity<ActivityAboutBinding>() {

    override fun createBinding(): ActivityAboutBinding {
        return ActivityAboutBinding.inflate(layoutInflater)
    }

    override fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Existing left and right padding is kept. Only top and bottom are replaced by the
            // system bar insets, so content sits between the status bar and the navigation bar.
            binding.root.setPadding(
                binding.root.paddingLeft,
                systemBars.top,
                binding.root.paddingRight,
                systemBars.bottom
            )
            // Updated on every inset pass, so the stored value follows changes such as switching
            // navigation modes.
            bottomNavigationBarHeight = systemBars.bottom
            // Consuming the insets stops them from reaching child views, so children do not pad a
            // second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun initView() {
        setupClickListeners()
        setupVersionInfo()
        // Runs after the click listeners are set, using the back button as the bottom-anchored
        // view.
        adjustBottomButtonMargin(binding.btnBack)
    }

    override fun initData() {}

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        // 使用条款点击
        binding.itemTerms.setOnClickListener {
            // Each tap starts a new WebViewActivity with the given title and page address.
            WebViewActivity.start(
                this,
                "使用条款",
                "https://app.example/terms-of-use.html"
            )
        }

        // 隐私政策点击
        binding.itemPrivacy.setOnClickListener {
            WebViewActivity.start(
                this,
                "隐私政策",
                "https://app.example/privacy-policy.html"
            )
        }
    }

    private fun setupVersionInfo() {
        val versionInfo = buildString {
            // The version is formatted into a string resource, followed by a newline and a second
            // resource string, all shown in one TextView.
            append(getString(R.string.about_version_format, "1.0.9"))
            append("\n")
            append(getString(R.string.about_icp_number))
        }
        binding.tvVersionInfo.text = versionInfo
    }
    
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}

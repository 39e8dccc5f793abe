/*
 * Shows one web page under a title bar: start packs the title and URL into the intent, and
 * initView reads them back, makes the back button close the page and loads the URL.
 */
package com.valrebex.suji.ui.web

import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.valrebex.suji.databinding.ActivityWebViewBinding
import com.valrebex.suji.ui.base.BaseActivity

/**
 * 网页页面（用户协议、隐私政策、会员条款等），标题与地址由 [start] 传入。
 */
class WebViewActivity : BaseActivity<ActivityWebViewBinding>() {

    override fun createBinding(): ActivityWebViewBinding = ActivityWebViewBinding.inflate(layoutInflater)

    override fun initView() {
        binding.btnBack.setOnClickListener { finish() }
        binding.tvTitle.text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to another app.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    override fun onDestroy() {
        // Destroys the WebView before the activity's own teardown so its resources are released.
        binding.webView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        fun start(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_URL, url)
            })
        }
    }
}

/*
 * Shows a web page in a WebView under a title bar with a back control that finishes the screen.
 * The url and title come from the "url" and "title" extras that WebPageLauncher puts in.
 */
package common.web.ui.launcher

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.evrevio.xzfsdf.wosods.BaseActivity
import com.fh.wallpaper.moe.R
import common.core.utils.TopBarStyler

class WebPageActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_page

    override fun initView(savedInstanceState: Bundle?) {
        TopBarStyler.fitTitleBar(this, findViewById(R.id.rl_web_top))
        TopBarStyler.setStatusBarDark(this, true)
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_web_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.wv_page)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links loading inside this WebView rather than
        // handing them to another app.
        webView.webViewClient = WebViewClient()
        // A missing url extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

}

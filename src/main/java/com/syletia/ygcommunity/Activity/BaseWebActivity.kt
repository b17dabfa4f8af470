/*
 * Reads two intent extras and fills the title bar and a WebView with JavaScript turned on; the
 * back image ends the activity. A missing extra becomes an empty string, so the title is blank and
 * loadUrl is given an empty address rather than null.
 */
package com.syletia.ygcommunity.Activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R

/**
 * Shows the web page at "url" under the "title".
 */
class BaseWebActivity : BaseActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the findViewById calls below look up views in it.
        setContentView(R.layout.activity_base_web)
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.text_title).text = intent.getStringExtra("title") ?: ""
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links open in this WebView rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}

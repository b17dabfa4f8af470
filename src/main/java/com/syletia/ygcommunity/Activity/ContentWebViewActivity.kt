/*
 * Shows a title and an HTML string passed in the "title" and "content" extras, with a close button
 * that finishes the screen.
 */
package com.syletia.ygcommunity.Activity

import android.os.Bundle
import android.webkit.WebSettings
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import kotlinx.android.synthetic.main.activity_content_web_view.*

class ContentWebViewActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_web_view)
        img_finish.setOnClickListener { finish() }
        text_title.text = intent.getStringExtra("title")

        val webSeting = webView.settings
        // Single column, wide viewport and overview mode together fit the HTML to the screen
        // width.
        webSeting!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSeting.useWideViewPort = true
        webSeting.loadWithOverviewMode = true

        // The HTML comes from the extra, so a null base URL is passed and nothing is fetched.
        webView.loadDataWithBaseURL(null, intent.getStringExtra("content"), "text/html", "utf-8", null)
    }
}

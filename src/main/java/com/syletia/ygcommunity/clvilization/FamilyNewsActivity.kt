/*
 * Shows one news item in an embedded web view, using the NewsBean passed in the intent for the
 * page URL and the picture list. Page alerts become native dialogs. Page script can call
 * showBigImg through the bridge to open BbsPicActivity on the item's pictures at a chosen
 * position. newsBean is set in onCreate before the page loads, because the bridge reads it later.
 */
package com.syletia.ygcommunity.clvilization

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.syletia.ygcommunity.Activity.BbsPicActivity
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.NewsItem
import com.syletia.ygcommunity.R
import kotlinx.android.synthetic.main.activity_family_news.*

/**
 * 新闻动态详情页
 */
class FamilyNewsActivity : BaseActivity(){

    private lateinit var api: IWXAPI
    private var newsBean: NewsItem.NewsBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_news)
        img_finish.setOnClickListener { finish() }
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        // Expects a Serializable NewsBean under "newsItem". It is read before loadUrl and before
        // any bridge call uses pics_group.
        newsBean = (intent.extras!!.getSerializable("newsItem")) as NewsItem.NewsBean
        val settings = newsContent.settings
        settings.savePassword = false
        settings.saveFormData = false
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        newsContent.loadUrl(newsBean!!.jump_url)
        newsContent.setWebChromeClient(object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // The OK button confirms the JsResult, which releases the page's waiting alert;
                // with cancelling disabled, that button is the only way to close the dialog.
                val builder = AlertDialog.Builder(this@FamilyNewsActivity)
                builder.setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result!!.confirm() }
                        .setCancelable(false)
                        .create()
                        .show()
                // Returning true tells the web view the alert is handled here, so it shows no
                // dialog of its own.
                return true
            }
        })
        // Page script reaches this object as the global jsCallJavaObj.
        newsContent.addJavascriptInterface(object : JsCallJavaObj {
            @JavascriptInterface
            override fun showBigImg(url: String, data_index: String) {
                Log.i("data_index", "" + data_index)
                var index: Int = Integer.parseInt(data_index)
                var nIntent = Intent(this@FamilyNewsActivity, BbsPicActivity::class.java)
                var bundle = Bundle()
                bundle.putStringArrayList("imgs", newsBean!!.pics_group)
                // The page's position is treated as one-based, so a data_index of "3" opens
                // pics_group at index 2.
                bundle.putInt("index", index - 1)
                nIntent.putExtras(bundle)
                startActivity(nIntent)
            }
        }, "jsCallJavaObj")
    }

    private interface JsCallJavaObj {
        fun showBigImg(url: String, data_index: String)
    }
}

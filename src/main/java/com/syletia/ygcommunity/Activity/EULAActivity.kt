/*
 * Shows a fixed web page in a WebView, and the close image finishes the activity.
 */
package com.syletia.ygcommunity.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syletia.ygcommunity.R
import kotlinx.android.synthetic.main.activity_eula.*

class EULAActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eula)
        img_finish.setOnClickListener { finish() }
        webView.loadUrl("https://portal.example/app/index.php/Home/Index/sysnotice_detail")
    }
}

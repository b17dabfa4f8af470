/*
 * Shows a full-screen privacy agreement screen and loads the privacy entries from the server
 * through a progress-showing subscriber. When more than one entry arrives, role2 and role1 open
 * ContentWebViewActivity with an entry's type as title and content as HTML. Refusing or pressing
 * back closes the screen and broadcasts an intent with action "guide"; accepting initializes the
 * SDK first.
 */
package com.syletia.ygcommunity.Activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.Entry.Privacy
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener
import kotlinx.android.synthetic.main.activity_agree.*
import org.jetbrains.anko.startActivity

class AgreeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView below, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_agree)
        getPrivacy()
        refuse.setOnClickListener {
            finish()
            val intent = Intent()
            intent.action = "guide"
            sendBroadcast(intent)
        }
        accept.setOnClickListener {
            YGApplication.getInstance().initSDK()
            finish()
        }
    }

    private fun getPrivacy() {
        val sub = object : SubscriberOnNextListener<List<Privacy>> {
            override fun onNext(privacy: List<Privacy>) {
                // With zero or one entry no listeners are set and both links stay inert; entry 0
                // goes to role2 and entry 1 to role1.
                if (privacy.count() > 1) {
                    role2.setOnClickListener { startActivity<ContentWebViewActivity>("title" to privacy[0].type, "content" to privacy[0].content) }
                    role1.setOnClickListener { startActivity<ContentWebViewActivity>("title" to privacy[1].type, "content" to privacy[1].content) }
                }
            }
        }
        HttpUtil.getInstance().getPrivacy(ProgressSubscriber(sub, this))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes back, so it acts exactly like refuse instead of the default
        // close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()

            val intent = Intent()
            intent.action = "guide"
            sendBroadcast(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

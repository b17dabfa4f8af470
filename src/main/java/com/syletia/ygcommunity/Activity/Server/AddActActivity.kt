/*
 * Lets the user submit an activity request with a title and content. Commit checks both fields,
 * shows a toast and stops if either is empty, then sends them through HttpUtil.addAct behind a
 * "submitting" progress dialog. The server's reply string closes the screen and is shown as a
 * toast.
 */
package com.syletia.ygcommunity.Activity.Server

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener
import kotlinx.android.synthetic.main.activity_add_act.*

class AddActActivity: BaseActivity() {
    // Set in onCreate and read at commit time to supply the user id.
    private var app: YGApplication? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_act)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        title = "活动需求上报"
        app = getApplication() as YGApplication

        cancel.setOnClickListener { finish() }
        commit.setOnClickListener { commitAct(edit_title.text.toString(), edit_content.text.toString()) }
    }

    private fun commitAct(title: String, content: String) {
        // Only empty strings are rejected; whitespace-only input still passes to the server.
        if (title.length==0) { Toast.makeText(this, "请输入主题", Toast.LENGTH_LONG).show(); return }
        if (content.length==0) { Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show(); return }

        val sub = object : SubscriberOnNextListener<String> {
            override fun onNext(value: String) {
                finish()
                Toast.makeText(this@AddActActivity, value, Toast.LENGTH_LONG).show()
            }
        }
        // If app or user is null, the user id is sent as null.
        HttpUtil.getInstance().addAct(ProgressSubscriber(sub,this,"提交中..."), title, content, app?.user?.user_id, 2)
    }
}

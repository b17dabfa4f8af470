/*
 * This is the personal centre screen: it shows the user's name from the launching intent and
 * offers two entries. Tapping the info row forwards ten string extras unchanged to
 * PersonInfoActivity, so whatever starts this activity must supply those same keys. Tapping
 * feedback opens FeedBackActivity with no extras, and the back image finishes the activity.
 */
package com.syletia.ygcommunity.clvilization.personal

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.feedback.FeedBackActivity

import org.jetbrains.anko.startActivity

class PersonalActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal2)
        // 设置姓名
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name")
        // 结束当前界面
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        // 查看我的信息
        findViewById<LinearLayout>(R.id.layout_info).setOnClickListener {
            // Anko's startActivity builds the Intent from these pairs. Each value is read again
            // from this activity's intent at click time, so an absent extra is passed on as null
            // and PersonInfoActivity shows it blank.
            startActivity<PersonInfoActivity>(
                    "name" to intent.getStringExtra("name"),
                    "nation" to intent.getStringExtra("nation"),
                    "sex" to intent.getStringExtra("sex"),
                    "birth" to intent.getStringExtra("birth"),
                    "address" to intent.getStringExtra("address"),
                    "idCard" to intent.getStringExtra("idCard"),
                    "garden" to intent.getStringExtra("garden"),
                    "building" to intent.getStringExtra("building"),
                    "house" to intent.getStringExtra("house"),
                    "phone" to intent.getStringExtra("phone")
            )
        }
        // 意见反馈
        findViewById<LinearLayout>(R.id.layout_feedback).setOnClickListener {
            startActivity<FeedBackActivity>()
        }

    }
}

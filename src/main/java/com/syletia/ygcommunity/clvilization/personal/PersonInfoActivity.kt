/*
 * Shows a resident's personal details. Each detail is read from a string extra of the launching
 * intent, under a key that matches its view id, and the back image closes the screen. A missing
 * extra, or a null intent, leaves that field showing an empty string instead of failing.
 */
package com.syletia.ygcommunity.clvilization.personal

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R

class PersonInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_info)
        // 结束当前界面
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        // The keys must match the pair names that PersonalActivity passes; if a key is spelled
        // differently there, that field shows blank here.
        findViewById<TextView>(R.id.name).text = intent?.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.nation).text = intent?.getStringExtra("nation") ?: ""
        findViewById<TextView>(R.id.sex).text = intent?.getStringExtra("sex") ?: ""
        findViewById<TextView>(R.id.birth).text = intent?.getStringExtra("birth") ?: ""
        findViewById<TextView>(R.id.address).text = intent?.getStringExtra("address") ?: ""
        findViewById<TextView>(R.id.idCard).text = intent?.getStringExtra("idCard") ?: ""
        // 所在小区
        findViewById<TextView>(R.id.garden).text = intent?.getStringExtra("garden") ?: ""
        // 所在楼栋
        findViewById<TextView>(R.id.building).text = intent?.getStringExtra("building") ?: ""
        // 所在门牌
        findViewById<TextView>(R.id.house).text = intent?.getStringExtra("house") ?: ""
        // 手机号
        findViewById<TextView>(R.id.phone).text = intent?.getStringExtra("phone") ?: ""
    }
}

/*
 * Shows a failure page or a loading page inside rootView, chosen by the boolean extra "fail", and
 * hands the "message" extra to the chosen fragment.
 */
package com.syletia.ygcommunity.clvilization.personal

import android.os.Bundle
import android.widget.ImageView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.fragment.FailFragment
import com.syletia.ygcommunity.clvilization.fragment.LoadFragment

class StatusActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status)
        // 结束当前界面
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState != null) return
        // When the extra is absent, the default of false selects LoadFragment.
        if (intent.getBooleanExtra("fail", false)) {
            val transaction = supportFragmentManager.beginTransaction()
            // If "message" was not supplied, getStringExtra returns null and that null is what
            // newInstance receives.
            transaction.add(R.id.rootView, FailFragment.newInstance(intent.getStringExtra("message"))).commit()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.rootView, LoadFragment.newInstance(intent.getStringExtra("message"))).commit()

        }
    }

}

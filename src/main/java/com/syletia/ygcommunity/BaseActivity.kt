package com.syletia.ygcommunity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syletia.ygcommunity.Activity.AgreeActivity

open class BaseActivity : AppCompatActivity() {
    // AgreeActivity's refuse or back sends "guide": every open screen closes, so the app exits.
    private val guideReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver(guideReceiver, IntentFilter("guide"))
        // Until consent is recorded, the task's first screen shows the privacy terms over itself.
        if (this !is AgreeActivity && isTaskRoot && !YGApplication.getInstance().isAgreed()) {
            startActivity(Intent(this, AgreeActivity::class.java))
        }
    }

    override fun onDestroy() {
        unregisterReceiver(guideReceiver)
        super.onDestroy()
    }
}

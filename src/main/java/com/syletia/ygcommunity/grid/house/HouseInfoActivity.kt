/*
 * Shows one resident's details under a household line. The household text is built at once from
 * the Intent's extras. The resident fields are filled later from a getHouseInfo reply, keyed by
 * the Intent's sfzh and the signed-in user's id. That reply reaches onNext on the main thread, so
 * onNext sets the TextViews directly.
 */
package com.syletia.ygcommunity.grid.house

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.HouseInfo
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

/**
 * The details of the resident whose id-card number is "sfzh", and the household extras that are not empty.
 */
class HouseInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_info)
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        // The six extras are read in this fixed order, and missing or empty ones are dropped
        // before joining. With only hjh and hjq set, the line holds hjh's value, one space, then
        // hjq's value.
        findViewById<TextView>(R.id.household).text = listOf("hjh", "hjxx", "hjsh", "hjs", "hjq", "hjx")
                .map { intent.getStringExtra(it) }
                .filterNot { it.isNullOrEmpty() }
                .joinToString(" ")
        val listener = object : SubscriberOnNextListener<HouseInfo> {
            // data is null when the portal knows no one with that number; the fields then stay blank.
            override fun onNext(data: HouseInfo?) {
                if (data != null) {
                    findViewById<TextView>(R.id.name).text = data.xm
                    findViewById<TextView>(R.id.sex).text = data.xb
                    findViewById<TextView>(R.id.birth).text = data.csrq
                    findViewById<TextView>(R.id.nation).text = data.mz
                    findViewById<TextView>(R.id.phone).text = data.lxdh
                    findViewById<TextView>(R.id.idCard).text = data.sfzh
                    findViewById<TextView>(R.id.address).text = data.sfdz
                }
            }
        }
        // Sends the Intent's sfzh together with the id of the application's current user.
        HttpUtil.getInstance().getHouseInfo(ProgressSubscriber(listener, this), intent.getStringExtra("sfzh"),
                YGApplication.getInstance().user.user_id)
    }
}

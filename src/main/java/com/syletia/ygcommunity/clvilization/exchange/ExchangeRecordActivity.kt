/*
 * Shows a back button and three tabs over a pager, each tab holding a RecordFragment created with
 * a different integer argument. The titles and fragments lists are filled in parallel in onCreate,
 * and the inner adapter reads both at the same position, so the two lists must keep the same
 * length and order. Tab setup runs after the adapter is set, so the tabs take their labels from
 * getPageTitle.
 */
package com.syletia.ygcommunity.clvilization.exchange

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.fragment.RecordFragment
import kotlinx.android.synthetic.main.activity_exchange_record.*

class ExchangeRecordActivity : BaseActivity() {
    private var fragments:MutableList<Fragment> = mutableListOf()
    private var titles:MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_record)
        img_finish.setOnClickListener {
            finish()
        }
        titles.add("文明奖积分")
        titles.add("APP积分")
        titles.add("全部记录")
        fragments.add(RecordFragment.newInstance(2))
        fragments.add(RecordFragment.newInstance(1))
        fragments.add(RecordFragment.newInstance(3))
        // With three fragments, a limit of three keeps every page alive while swiping, so no page
        // is rebuilt.
        pager.offscreenPageLimit = fragments.size
        pager.adapter = MyPagerAdapter(supportFragmentManager)
        tab.tabMode = TabLayout.MODE_FIXED
        tab.setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
        tab.setTabTextColors(Color.parseColor("#000000"), resources.getColor(R.color.colorPrimary))
        tab.setupWithViewPager(pager)
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }
        override fun getCount(): Int {
            return fragments.size
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return titles.get(position)
        }
    }
}

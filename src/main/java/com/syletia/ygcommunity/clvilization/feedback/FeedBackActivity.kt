/*
 * Shows a screen of two swipeable tabs, each a FeedbackFragment asking for a different feedback
 * type (1 or 2). onCreate fills the titles and fragments lists in the same order, and the inner
 * adapter reads both at the same position, so entry i of each list belongs to the same tab. The
 * pager gets its adapter before the TabLayout is tied to it, so the tabs can take their labels
 * from getPageTitle.
 */
package com.syletia.ygcommunity.clvilization.feedback

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.fragment.FeedbackFragment

import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedBackActivity : BaseActivity() {
    private var fragments: MutableList<Fragment> = ArrayList()
    private var titles: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        img_finish.setOnClickListener { finish() }

        titles.add("红榜举报反馈")
        titles.add("黑榜申诉反馈")

        fragments.add(FeedbackFragment.newInstance(1))
        fragments.add(FeedbackFragment.newInstance(2))

        // Set to the tab count so the page that is off screen is kept, and its loaded list
        // survives switching tabs.
        pager.offscreenPageLimit = fragments.size

        pager.adapter = MyPagerAdapter(supportFragmentManager)

        tab.tabMode = TabLayout.MODE_FIXED

        tab.setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
        tab.setTabTextColors(Color.parseColor("#000000"), resources.getColor(R.color.colorPrimary))

        tab.setupWithViewPager(pager)
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

    }
}

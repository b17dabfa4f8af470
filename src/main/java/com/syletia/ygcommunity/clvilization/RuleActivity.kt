/*
 * Loads the list of rules from the server on open and again on each pull-to-refresh, and turns
 * every entry into one tab: a ConventFragment for its href, titled with its title. Each successful
 * response rebuilds fragments and titles, installs a fresh adapter and then binds the TabLayout to
 * the pager. A failure only stops the refresh spinner and leaves the current tabs in place.
 */
package com.syletia.ygcommunity.clvilization

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.Log

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.Convention
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.fragment.ConventFragment
import com.syletia.ygcommunity.httpUtil.HttpUtil
import kotlinx.android.synthetic.main.activity_rule.*

import rx.Subscriber

/***
 * 村规村约
 */
class RuleActivity : BaseActivity() {
    /**
     * Parallel to titles: entry i of both lists belongs to the same tab, and the adapter reads
     * both lists directly.
     */
    private var fragments = mutableListOf<Fragment>()
    private var titles = mutableListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule)
        img_finish.setOnClickListener { finish() }
        getConvention()
        refresh.setOnRefreshListener {
            getConvention()
        }
    }

    private fun getConvention() {
        HttpUtil.getInstance().getConvention(object : Subscriber<List<Convention>?>() {
            override fun onCompleted() {
            }

            override fun onNext(data: List<Convention>?) {
                // Stops the spinner first, so it ends even when data is null and nothing is
                // rebuilt.
                refresh.finishRefresh()
                if (data != null) {
                    fragments.clear()
                    titles.clear()
                    data.forEach {
                        fragments.add(ConventFragment.getInstance(it.href))
                        titles.add(it.title)
                    }
                    // The new adapter goes in first: setting the limit repopulates the pager, which
                    // fails on a refresh while the old adapter still counts the previous tabs.
                    pager.adapter = MyPagerAdapter(supportFragmentManager)
                    // Keeps every page alive, so switching tabs never recreates fragments; three
                    // rules give a limit of three. ViewPager raises any limit below one to one, so
                    // an empty list is still accepted.
                    pager.offscreenPageLimit = fragments.size
                    // Fixed mode splits the bar width evenly among the tabs, with no scrolling.
                    tab.tabMode = TabLayout.MODE_FIXED
                    tab.setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
                    tab.setTabTextColors(Color.parseColor("#000000"), resources.getColor(R.color.colorPrimary))
                    // Tab labels come from getPageTitle, so titles must be filled before this
                    // call.
                    tab.setupWithViewPager(pager)
                }
            }

            override fun onError(e: Throwable?) {
                Log.i("error", e.toString())
                refresh.finishRefresh()
            }

        })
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

        // Each fragment's own id, so a refresh shows the new fragments instead of the old ones.
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }
    }
}

/*
 * Shows a paged list of Chart records in a RecyclerView inside a SmartRefreshLayout, fetched
 * through HttpUtil. Pull-to-refresh asks for page 1, which replaces the list and builds a new
 * BlackAdapter. Load-more works out the next page from the adapter's item count and appends that
 * page. Both the success and failure callbacks end both gestures. Tapping an item's menu opens
 * BlackReportActivity with that item's fields, but only when the application status state is 2.
 */
package com.syletia.ygcommunity.clvilization.black

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.Chart
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.adapter.BlackAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil
import org.jetbrains.anko.startActivity

import rx.Subscriber

class BlackActivity : BaseActivity() {

    /**
     * Read in the item click handler to check the status state.
     */
    lateinit var app: YGApplication
    /**
     * Stays null until page 1 arrives, then holds every loaded row in order.
     */
    internal var list_data: MutableList<Chart>? = null
    private lateinit var adapter: BlackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black)
        app = this.application as YGApplication
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_black).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getCharts(1)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // Until page 1 has arrived there is no adapter, which counts as no items, so page 1 is
            // asked.
            val count = if (::adapter.isInitialized) adapter.itemCount else 0
            // Pages are taken as 30 rows each. With 60 items, 60 % 30 == 0, so page 3 is asked.
            // With 45 items, the last page was short, so no request is made and the spinner is
            // just stopped.
            if (count % 30 == 0) {
                getCharts(count / 30 + 1)
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        // The first page loads on create. adapter is lateinit and only assigned when page 1
        // arrives, so the load-more listener checks it before reading it.
        getCharts(1)
    }

    private fun getCharts(page: Int) {
        val subscriber = object : Subscriber<List<Chart>>() {

            override fun onCompleted() {

            }

            // On failure the list is left unchanged, and both indicators are stopped so neither
            // keeps spinning.
            override fun onError(e: Throwable?) {
                Log.i("error", e.toString())
                Toast.makeText(this@BlackActivity, "获取失败", Toast.LENGTH_LONG).show()
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }

            override fun onNext(data: List<Chart>?) {
                // Both indicators are finished, whichever gesture started the call. Null data
                // leaves the list as it was.
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                if (data != null) {
                    Log.i("getCharts", JSON.toJSONString(data))
                    if (page == 1) {
                        list_data = data as MutableList<Chart>
                        adapter = BlackAdapter(this@BlackActivity, list_data)
                        adapter.setOnMenuItemClickListener {
                            // opening a report requires a verified real-name status
                            if (app.status?.state == 2) {
                                // it is the tapped position, used as an index into list_data.
                                val item = list_data!![it]
                                startActivity<BlackReportActivity>("id" to item.id, "name" to item.hzxm,
                                        "title" to item.title, "time" to item.time, "faceurl" to item.faceurl)
                            } else {
                                Toast.makeText(this@BlackActivity, "请先进行实名认证", Toast.LENGTH_LONG).show()
                            }

                        }
                        findViewById<RecyclerView>(R.id.rv_black).adapter = adapter
                    } else {
                        // Later pages are added after the rows already held, and the whole list is
                        // then redrawn.
                        list_data?.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }
        // page is 1-based, matching the count / 30 + 1 formula above.
        HttpUtil.getInstance().getCharts(subscriber, 2, page)
    }
}

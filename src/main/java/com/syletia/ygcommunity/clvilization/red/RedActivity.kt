/*
 * Lists charts in pages of 30 in a pull-to-refresh RecyclerView and opens a report screen for the
 * tapped item. getCharts fetches a page through HttpUtil into an RxJava Subscriber. Page 1
 * replaces the list and builds a fresh RedAdapter, while later pages append to list_data and
 * notify the same adapter. Refresh always asks for page 1, and load-more works out the next page
 * number from the adapter's item count. A report only opens when app.status?.state equals 2;
 * otherwise a toast asks for real-name verification.
 */
package com.syletia.ygcommunity.clvilization.red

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
import com.syletia.ygcommunity.clvilization.adapter.RedAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil

import org.jetbrains.anko.startActivity

import rx.Subscriber

class RedActivity : BaseActivity() {
    /**
     * Read on every item click to check the verification state.
     */
    lateinit var app: YGApplication
    lateinit var adapter: RedAdapter
    /**
     * Page 1 assigns this list and hands it to the adapter, later pages append to it, and item
     * clicks look up the tapped chart in it by position.
     */
    var list_data: MutableList<Chart>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red)
        app = application as YGApplication
        // 设置列表
        val layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv_red).layoutManager = layoutManager
        // 刷新
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Pull-to-refresh restarts from page 1, which rebuilds the adapter and discards any
            // pages that were appended.
            getCharts(1)
        }
        // 加载
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // A multiple of 30 means the last page may have been full, so the next page is
            // requested. For example, 60 items requests page 3, while 45 items stops loading. Until
            // page 1 has arrived there is no adapter, which counts as no items, so page 1 is asked.
            val count = if (::adapter.isInitialized) adapter.itemCount else 0
            if (count % 30 == 0) {
                getCharts(count / 30 + 1)
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        // 结束当前界面
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }

        // This is the initial load; the adapter only exists once this first page has arrived.
        getCharts(1)
    }

    // 获取数据
    private fun getCharts(page: Int) {
        val subscriber = object : Subscriber<List<Chart>>() {
            override fun onNext(data: List<Chart>?) {
                // The same callback serves both refresh and load-more, so both indicators are
                // finished on every result.
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                Log.i("getCharts", JSON.toJSONString(data))
                if (data != null) {
                    if (page == 1) {
                        // Later pages addAll into this same list object.
                        list_data = data as MutableList<Chart>
                        adapter = RedAdapter(this@RedActivity, list_data)
                        adapter.setOnMenuItemClickListener(object : RedAdapter.OnMenuItemClickListener {
                            override fun onMenuItemClick(position: Int) {
                                // Only a status whose state equals 2 opens the report; a null
                                // status falls through to the toast.
                                if (app.status?.state == 2) {
                                    val chart = list_data!![position]
                                    // Passes the tapped chart's id, hzxm, title, time and faceurl
                                    // as extras.
                                    startActivity<RedReportActivity>("id" to chart.id,
                                            "name" to chart.hzxm,
                                            "title" to chart.title,
                                            "time" to chart.time,
                                            "faceurl" to chart.faceurl)
                                } else {
                                    Toast.makeText(this@RedActivity, "请先进行实名认证", Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                        findViewById<RecyclerView>(R.id.rv_red).adapter = adapter
                    } else {
                        // Appending in place keeps the positions used by the click listener in
                        // step with what the adapter displays.
                        list_data?.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            // On failure the list is left unchanged and both indicators are stopped, so the user
            // can pull or scroll again to retry.
            override fun onError(e: Throwable?) {
                Log.i("error", e.toString())
                Toast.makeText(this@RedActivity, "获取失败", Toast.LENGTH_LONG).show()
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }

            override fun onCompleted() {

            }
        }

        // The second argument is fixed at 1 for every request; only the page number varies between
        // calls.
        HttpUtil.getInstance().getCharts(subscriber, 1, page)
    }
}

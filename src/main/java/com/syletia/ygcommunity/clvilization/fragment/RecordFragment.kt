/*
 * Reads the type argument, then on activity creation sets up a vertical list and requests page 1.
 * A page-1 answer builds a RecordAdapter over the returned list. Load-more works out the next page
 * from how many rows are shown, and pull-to-refresh asks for page 1 again. Each request goes
 * through HttpUtil with the stored status's sfzh. When an answer or an error arrives, both the
 * refresh and load-more indicators are ended.
 */
package com.syletia.ygcommunity.clvilization.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syletia.ygcommunity.Entry.ScoreDetail
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.adapter.RecordAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil

import kotlin.jvm.JvmStatic

import rx.Subscriber

/**
 * The signed-in resident's exchange records of one type (1 APP score, 2 family score, 3 all), in
 * pages of 30. Use the [RecordFragment.newInstance] factory method.
 */
class RecordFragment : Fragment() {

    /**
     * Stays 0 when no arguments are given, since getInt returns 0 for a missing key; that 0 is
     * then sent as the type.
     */
    private var type: Int = 0

    /**
     * Set in onActivityCreated before the first request; getExchangeRecord reads it, so no request
     * may run earlier.
     */
    private lateinit var app: YGApplication

    /**
     * Created by the first page-1 answer; load-more checks isInitialized before reading it.
     */
    private lateinit var adapter: RecordAdapter

    /**
     * Page 1 replaces this list; later pages are appended to it.
     */
    private var list_data: MutableList<ScoreDetail.MxlistBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getInt("type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        app = (activity?.application as YGApplication)
        requireView().findViewById<RecyclerView>(R.id.list_record).layoutManager = LinearLayoutManager(activity)
        getExchangeRecord(1)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getExchangeRecord(1)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // A partial last page means there is nothing more to load. Until page 1 has arrived
            // there is no adapter, which counts as no items, so page 1 is asked.
            val count = if (::adapter.isInitialized) adapter.itemCount else 0
            if (count % 30 == 0) {
                // For example, 30 rows shown asks for page 2 and 60 asks for page 3. 45 rows
                // stops, since 45 % 30 is not 0. An empty page 1 gives 0 rows, so page 1 is asked
                // again.
                getExchangeRecord(count / 30 + 1)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
    }

    private fun getExchangeRecord(page: Int) {
        val subscriber = object : Subscriber<List<ScoreDetail.MxlistBean>>() {
            // Nothing is needed here; onNext and onError already end the indicators.
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {
                Log.i("error", e?.toString())
                // The answer is dropped when the user has left the screen meanwhile.
                if (view == null) return
                Toast.makeText(activity, "获取失败", Toast.LENGTH_LONG).show()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }

            override fun onNext(data: List<ScoreDetail.MxlistBean>?) {
                Log.i("getExchangeRecord", JSON.toJSONString(data))
                if (view == null) return
                // A null answer changes no rows but still ends the indicators below.
                if (data != null) {
                    if (page == 1) {
                        // The adapter holds list_data, so later pages appended to it show too.
                        list_data = data as MutableList<ScoreDetail.MxlistBean>
                        adapter = RecordAdapter(activity!!, data)
                        requireView().findViewById<RecyclerView>(R.id.list_record).adapter = adapter
                    } else {
                        list_data?.addAll(data)
                        // Pages above 1 are only asked once the adapter exists, so it is set at
                        // this point.
                        adapter.notifyDataSetChanged()
                    }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        // Passes null for the id when no status has been stored yet.
        HttpUtil.getInstance().getExchangeRecord(subscriber, app.status?.sfzh, type, page)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): RecordFragment {
            val fragment = RecordFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}

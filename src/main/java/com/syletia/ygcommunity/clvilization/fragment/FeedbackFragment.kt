/*
 * Shows a paged, pull-to-refresh list of Feedback records of one type, fetched through HttpUtil
 * for the identity stored in app.status.sfzh. The first display and pull-to-refresh ask for page
 * 1, which builds a fresh adapter over the returned list, while load-more asks for the next page
 * and appends it to that same list. Each answer, success or error, closes both the refresh and
 * load-more indicators, and tapping a row opens FeedbackDetailActivity with that row's id.
 */
package com.syletia.ygcommunity.clvilization.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syletia.ygcommunity.Entry.Feedback
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.adapter.FeedbackAdapter
import com.syletia.ygcommunity.clvilization.feedback.FeedbackDetailActivity
import com.syletia.ygcommunity.httpUtil.HttpUtil

import kotlin.jvm.JvmStatic

import rx.Subscriber

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FeedbackFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FeedbackFragment : Fragment() {

    /**
     * Set from the "type" argument written by newInstance, 0 if that argument is missing, and sent
     * unchanged with every request.
     */
    private var type : Int = 0

    private lateinit var app : YGApplication

    private lateinit var adapter : FeedbackAdapter

    /**
     * The same list object given to FeedbackAdapter on page 1; later pages are appended here, so
     * it holds every row shown.
     */
    private var list_data : MutableList<Feedback>? = null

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
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // app must be set before the first getFeedbackList call below, because that call reads
        // app.status when sending the request.
        app = (activity?.application as YGApplication)

        requireView().findViewById<RecyclerView>(R.id.list_feedback).layoutManager = LinearLayoutManager(activity)
        getFeedbackList(1)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getFeedbackList(1)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            // Pages hold 30 items; a partial last page means there is nothing more to load. Until
            // page 1 has arrived there is no adapter, which counts as no items, so page 1 is asked.
            val count = if (::adapter.isInitialized) adapter.itemCount else 0
            // Worked case: 60 rows give 60 % 30 == 0, so page 60 / 30 + 1 = 3 is requested; 45
            // rows leave a remainder, so only the spinner is closed.
            if (count % 30 == 0) {
                getFeedbackList(count / 30 + 1)
            }
            else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
    }

    private fun getFeedbackList (page : Int) {
        val subscriber = object : Subscriber<List<Feedback>>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {
                Log.i("error", e?.toString())
                // The answer is dropped when the user has left the screen meanwhile.
                if (view == null) return
                Toast.makeText(activity, "获取失败", Toast.LENGTH_LONG).show()
                // Both indicators are closed because this subscriber does not know whether a
                // refresh or a load-more started it.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }

            override fun onNext(data: List<Feedback>?) {
                Log.i("getFeedbackList", JSON.toJSONString(data))
                if (view == null) return
                if (data != null) {
                    if (page == 1) {
                        // A page-1 answer replaces the list and the adapter outright, dropping any
                        // pages loaded before the refresh.
                        list_data = data as MutableList<Feedback>
                        adapter = FeedbackAdapter(activity!!, data)
                        adapter.setOnItemClickListener(object : FeedbackAdapter.OnItemClickListener{
                            override fun onItemClick(position: Int) {
                                val intent = Intent(activity, FeedbackDetailActivity::class.java)
                                // Positions index list_data, which includes rows appended by
                                // load-more, so the id matches the row that was tapped.
                                intent.putExtra("id", list_data!![position].id)
                                activity?.startActivity(intent)
                            }

                        })
                        requireView().findViewById<RecyclerView>(R.id.list_feedback).adapter = adapter
                    }
                    else {
                        list_data?.addAll(data)
                        // No new adapter here: the new rows were added to the list the adapter was
                        // built with, and the adapter is only told to redraw.
                        adapter.notifyDataSetChanged()
                    }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        // Sends the identity, feedback type and page number; the answer comes back through the
        // subscriber above.
        HttpUtil.getInstance().getFeedbackList(subscriber, app.status.sfzh,type,page)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment FeedbackFragment.
         */
        @JvmStatic
        fun newInstance(type : Int) : FeedbackFragment {
            val fragment = FeedbackFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}

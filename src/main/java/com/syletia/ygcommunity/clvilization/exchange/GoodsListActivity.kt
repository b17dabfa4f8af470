/*
 * Loads a paged goods list from HttpUtil into a RecyclerView with pull-to-refresh and load-more,
 * and lets the user open QRGiftActivity for an item whose point cost fits the matching score. The
 * first load and both gestures go through getGoodsList. Its subscriber finishes both refresh
 * states and stores the two scores. It then either replaces the list and builds a new adapter for
 * page 1, or appends to list_data for later pages. Later pages therefore rely on page 1 having set
 * list_data and adapter first.
 */
package com.syletia.ygcommunity.clvilization.exchange

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.Goods
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.adapter.GoodsAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil
import kotlinx.android.synthetic.main.activity_goods_list.*
import org.jetbrains.anko.startActivity
import rx.Subscriber

class GoodsListActivity : BaseActivity() {
    private lateinit var app: YGApplication
    internal lateinit var list_data: MutableList<Goods.GoodslistBean>
    internal lateinit var adapter: GoodsAdapter
    /**
     * Every successful response overwrites both scores, but the adapter only receives the values
     * from the page-1 response.
     */
    internal var app_score = 0
    internal var home_score = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        app = application as YGApplication

        // The title changes only when the launching intent sets the market flag; otherwise the
        // layout's own title stays.
        if (intent.getBooleanExtra("market",false)){
            val titleView = findViewById<TextView>(R.id.txt_title)
            titleView.text = "文明超市"
        }
        val recyclerView = findViewById<RecyclerView>(R.id.list_goods)
        recyclerView.layoutManager = LinearLayoutManager(this)

        getGoodsList(1)

        refresh.setOnRefreshListener {
            getGoodsList(1)
        }

        refresh.setOnLoadMoreListener {
            // a full page of 30 items means there may be another page; until page 1 has arrived
            // there is no adapter, which counts as no items
            val count = if (::adapter.isInitialized) adapter.itemCount else 0
            // Worked example: 60 items loads page 3, 45 items stops loading, and 0 items requests
            // page 1, which rebuilds the whole list.
            if (count%30 == 0){
                getGoodsList(count/30+1)
            }else{
                refresh.finishLoadMore()
            }
        }

        img_finish.setOnClickListener {
            finish()
        }

        img_record.setOnClickListener {
            startActivity<ExchangeRecordActivity>()
        }
    }

    /**
     * page is 1-based; page 1 replaces the list and higher values append to it.
     */
    private fun getGoodsList(page:Int){
        val subscriber = object : Subscriber<Goods>(){
            override fun onNext(t: Goods?) {
                Log.i("getGoodsList", JSON.toJSONString(t))
                // Both states are finished on every response, since either gesture may have
                // started this request.
                refresh.finishRefresh()
                refresh.finishLoadMore()
                if (t != null) {
                    app_score = t.appscore
                    home_score = t.wmscore
                    if (page == 1){
                        list_data = t.goodslist
                        adapter = GoodsAdapter(this@GoodsListActivity, list_data, app_score, home_score)
                        adapter.setOnButtonClickListener(object : GoodsAdapter.OnButtonClickListener{
                            override fun onButtonClick(position: Int) {
                                // Type 1 is checked against appscore and any other type against
                                // wmscore. The scores used are those in the page-1 response
                                // captured as t, not the fields.
                                if (list_data[position].type == 1){//app
                                    if (list_data[position].dhjf > t.appscore){
                                        Toast.makeText(this@GoodsListActivity, "您的App积分不够兑换该物品", Toast.LENGTH_LONG).show()
                                    }else{
                                        startActivity<QRGiftActivity>(
                                                "name" to list_data[position].gift,
                                                "gift_id" to list_data[position].id,
                                                "type" to list_data[position].type,
                                                "address" to list_data[position].dhdz)
                                    }
                                }else{//home
                                    if (list_data[position].dhjf > t.wmscore){
                                        Toast.makeText(this@GoodsListActivity, "您的可用文明家庭积分不够兑换该物品", Toast.LENGTH_LONG).show()
                                    }else{
                                        startActivity<QRGiftActivity>(
                                                "name" to list_data[position].gift,
                                                "gift_id" to list_data[position].id,
                                                "type" to list_data[position].type,
                                                "address" to list_data[position].dhdz)
                                    }
                                }

                            }

                        })
                        list_goods.adapter = adapter
                    }else{
                        // Appends into the list object handed to the adapter on page 1, then asks
                        // the adapter to redraw.
                        list_data.addAll(t.goodslist)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onError(e: Throwable?) {
                // On failure the list is left as it was; only the refresh and load-more indicators
                // stop.
                Log.i("error", "" + e)
                refresh.finishRefresh()
                refresh.finishLoadMore()
            }

            override fun onCompleted() {
            }
        }
        // If user is null, the user id is passed on as null.
        HttpUtil.getInstance().getGoodsList(subscriber, app.user?.user_id, page)
    }
}

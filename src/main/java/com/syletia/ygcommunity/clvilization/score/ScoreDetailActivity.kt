/*
 * Lists score records for one year in pages fetched by getDetail. Pull-to-refresh reloads page 1,
 * and load-more asks for the next page. Page 1 replaces list_data and builds a new RecordAdapter,
 * while later pages append to list_data and notify that adapter. The year arrows request page 1 of
 * the neighbouring year, and year, the heading and the totals change only when that response is
 * non-null.
 */
package com.syletia.ygcommunity.clvilization.score

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.alibaba.fastjson.JSON
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.ScoreDetail
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.adapter.RecordAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_score_detail.*

class ScoreDetailActivity : BaseActivity() {
    private var list_data = mutableListOf<ScoreDetail.MxlistBean>()
    // The year whose records are shown. Refresh and load-more use it, and it takes a new value
    // only inside getDetail's response.
    private var year: Int = 0
    private lateinit var adapter: RecordAdapter
    private lateinit var app: YGApplication
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as YGApplication
        setContentView(R.layout.activity_score_detail)
        list_record.layoutManager = LinearLayoutManager(this)
        year = Calendar.getInstance().get(Calendar.YEAR)
        //初始化
        getDetail(1,year)

        // Refresh always starts over at page 1 of the year now shown.
        refresh.setOnRefreshListener { refresh ->
            getDetail(1,year)
        }
        refresh.setOnLoadMoreListener {
            // This assumes pages of 30. A full multiple may mean more data: 60 items asks for page
            // 3. A partial page means the end, so loading stops. Until page 1 has arrived there is
            // no adapter, which counts as no items, so page 1 is asked.
            val count = if (::adapter.isInitialized) adapter.itemCount else 0
            if(count % 30 == 0){
                var page = count/30+1
                getDetail(page,year)
            }else{
                refresh.finishLoadMore()
            }
        }
        img_finish.setOnClickListener{
            finish()
        }
        text_year.setText("${year}年")
        pre_year.setOnClickListener {
            //上一年
            getDetail(1,year-1)
        }
        next_year.setOnClickListener {
            //下一年
            getDetail(1,year+1)
        }

    }

    // flg is the year to request. It becomes year only on a non-null response, so a request that
    // yields no data leaves the shown year as it was.
    @SuppressLint("SetTextI18n")
    private fun getDetail(page:Int,flg:Int) {
        Log.i("year","$year")
       val subscriberOnNextListener = object : SubscriberOnNextListener<ScoreDetail>{
           override fun onNext(data: ScoreDetail?) {
               //当前页数中积分使用明细
               Log.i("getDetail", JSON.toJSONString(data))
               // Both indicators are stopped for every response, whichever gesture started the
               // request.
               refresh.finishRefresh()
               refresh.finishLoadMore()
               if (data != null) {
                   year = flg
                   // Page 1 covers the first load, refresh and a year change, and each of these
                   // drops the old rows.
                   if(page==1){
                       list_data = data.mxlist
                       adapter = RecordAdapter(this@ScoreDetailActivity, list_data)
                       list_record.adapter = adapter
                   }else{
                       // Appends to list_data, the list handed to the adapter when page 1 arrived,
                       // so the adapter is told to redraw rather than being rebuilt.
                       list_data.addAll(data.mxlist)
                       adapter.notifyDataSetChanged()
                   }

                   score_all.withNumber(data.zjf).start()
                   score_use.withNumber(data.kyjf).start()
                   text_year.setText("${year}年")
               }
           }
       }
        HttpUtil.getInstance()
                .getScoreDetail(ProgressSubscriber(subscriberOnNextListener, this), app.status.sfzh, page, flg)
    }
}

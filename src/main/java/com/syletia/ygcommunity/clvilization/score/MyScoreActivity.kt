/*
 * Fills a score screen from two requests that both send app.status.sfzh: getMyScore loads the
 * personal card, the score and the family list, and getYearScore loads the rows for the year held
 * in year. The year arrows change year first and then call getYearScore with the step that undoes
 * that change. That step is applied only when the server returns no rows, so year and the heading
 * stay on the last year that had data.
 */
package com.syletia.ygcommunity.clvilization.score

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.HomeScore
import com.syletia.ygcommunity.Entry.YearScore
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.YGApplication
import com.syletia.ygcommunity.clvilization.adapter.FamilyAdapter
import com.syletia.ygcommunity.clvilization.adapter.YearAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_my_score.*
import org.jetbrains.anko.startActivity

class MyScoreActivity : BaseActivity(), View.OnClickListener {
    /**
     * The year shown in the year list; it starts at the device's calendar year and is the value
     * getYearScore sends.
     */
    private var year: Int = 0
    private lateinit var app: YGApplication
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_score)

        app = application as YGApplication
        year = Calendar.getInstance().get(Calendar.YEAR)
        Log.i("year","$year")

        text_year.setText("$year")
        getMyScore()
        // A step of 0 means an empty first year leaves year unchanged, so the heading keeps the
        // current year.
        getYearScore(0)
        img_finish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

    }

    private fun getMyScore() {
        val subscriberOnNextListener = object : SubscriberOnNextListener<HomeScore> {
            @SuppressLint("RtlHardcoded", "SetTextI18n")
            override fun onNext(data: HomeScore) {
                //个人积分
                Log.i("getMyScore", JSON.toJSONString(data))
                text_name.setText(data.hzxm)
                txt_address.setText(data.xdz)
                text_phone.setText(data.lxdh1)
                txt_score.withNumber(data.score).start()
                txt_rank.setText(data.jfpm)

                // These three click handlers are attached here, only after the personal data has
                // arrived.
                icon_mine.setOnClickListener {
                    startActivity<ScoreDetailActivity>()
                }
                text_score.setOnClickListener{
                    startActivity<ScoreDetailActivity>()
                }
                txt_score.setOnClickListener {
                    startActivity<ScoreDetailActivity>()
                }

                //初始化家人滚动
                listFamily.layoutManager = LinearLayoutManager(this@MyScoreActivity)
                listFamily.adapter = FamilyAdapter(this@MyScoreActivity, data.cydh)

            }
        }
        HttpUtil.getInstance()
                .getMyScore(ProgressSubscriber(subscriberOnNextListener, this@MyScoreActivity), app.status.sfzh)
    }


    /**
     * Requests the rows for year. flg is the amount added to year if that year has no rows, which
     * restores the year shown before an arrow moved it.
     */
    private fun getYearScore(flg: Int) {
        val subscriberOnNextListener = object : SubscriberOnNextListener<YearScore> {
            @SuppressLint("RtlHardcoded", "SetTextI18n")
            override fun onNext(data: YearScore) {
                //积分信息
                Log.i("getMyScore", JSON.toJSONString(data))
                // The arrows get their listener only inside this response, so they do nothing
                // until the first year answer arrives.
                pre_year.setOnClickListener(this@MyScoreActivity)
                next_year.setOnClickListener(this@MyScoreActivity)

                if(data.scorelist.isNotEmpty()) {
                    text_year.setText("$year")
                    list_year.layoutManager = LinearLayoutManager(this@MyScoreActivity)
                    list_year.adapter = YearAdapter(this@MyScoreActivity, data.scorelist)
                }else{
                    Toast.makeText(this@MyScoreActivity,"暂无该年份数据",Toast.LENGTH_LONG).show()
                    // Example: while 2024 is shown, next_year sets year to 2025 and passes -1. An
                    // empty answer makes year 2024 again, and text_year was never changed.
                    year += flg
                }
            }
        }
        HttpUtil.getInstance()
                .getYearScore(ProgressSubscriber(subscriberOnNextListener, this), app.status.sfzh, year)
    }

    /**
     * Each arrow moves year before the request so that the request asks for the new year, and it
     * passes the opposite step for the rollback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.next_year -> {
                year += 1
                getYearScore(-1)
            }
            R.id.pre_year -> {
                year -= 1
                getYearScore(1)
            }
        }
    }
}

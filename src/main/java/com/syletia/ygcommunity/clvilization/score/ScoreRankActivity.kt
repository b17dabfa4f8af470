/*
 * Shows the household score ranking as a list. onCreate wires the back button, asks HttpUtil for
 * the ranking through a ProgressSubscriber, and sets a RankAdapter over the reply once it arrives
 * on the main thread. The adapter keeps the rows in the order received and binds each HomeScore
 * into a RecordAdapter.ViewHolder.
 */
package com.syletia.ygcommunity.clvilization.score

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.syletia.ygcommunity.BaseActivity
import com.syletia.ygcommunity.Entry.HomeScore
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.clvilization.adapter.RecordAdapter
import com.syletia.ygcommunity.httpUtil.HttpUtil
import com.syletia.ygcommunity.httpUtil.ProgressSubscriber
import com.syletia.ygcommunity.httpUtil.SubscriberOnNextListener

/**
 * Every household ranked by score, best first, in the item_record rows: "第N名 <hzxm>家庭" and the score.
 */
class ScoreRankActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score_rank)
        findViewById<ImageView>(R.id.img_finish).setOnClickListener {
            finish()
        }
        val listRank = findViewById<RecyclerView>(R.id.list_rank)
        listRank.layoutManager = LinearLayoutManager(this)
        val listener = object : SubscriberOnNextListener<List<HomeScore>> {
            override fun onNext(data: List<HomeScore>?) {
                // A reply without data gives null here; it becomes an empty list, so the screen
                // shows no rows instead of failing.
                listRank.adapter = RankAdapter(data ?: listOf())
            }
        }
        HttpUtil.getInstance().getScoreRank(ProgressSubscriber(listener, this))
    }

    /**
     * Reuses RecordAdapter's holder with the item_record layout, so this adapter depends on the
     * title and score fields that holder exposes.
     */
    inner class RankAdapter(var list: List<HomeScore>) : RecyclerView.Adapter<RecordAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAdapter.ViewHolder {
            return RecordAdapter.ViewHolder(LayoutInflater.from(this@ScoreRankActivity).inflate(R.layout.item_record, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecordAdapter.ViewHolder, position: Int) {
            // The rank number is jfpm from the reply, not position + 1: a row at position 0 whose
            // jfpm is 3 reads 第3名.
            list[position].let { home ->
                holder.title.text = "第${home.jfpm}名  ${home.hzxm}家庭"
                holder.score.text = "${home.score}分"
            }
        }
    }
}

/*
 * Shows yearly score rows in the shared item_record row through RecordAdapter's ViewHolder, one
 * row per scorelist entry.
 */
package com.syletia.ygcommunity.clvilization.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.syletia.ygcommunity.Entry.YearScore
import com.syletia.ygcommunity.R

class YearAdapter(var context: Context, var scorelist: List<YearScore.ScorelistBean>) :
        RecyclerView.Adapter<RecordAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAdapter.ViewHolder {
        return RecordAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false))
    }

    override fun getItemCount(): Int {
        return scorelist.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecordAdapter.ViewHolder, position: Int) {
        scorelist[position].let { item ->
            holder.title.text = item.title
            // score is a string and is shown as given; "12" becomes 12 followed by the unit
            // suffix.
            holder.score.text = "${item.score}分"
            holder.time.text = item.time
        }
    }
}

/*
 * Shows ScoreDetail mxlist rows in item_record, with title, score and time in the matching views.
 * FamilyAdapter and YearAdapter reuse its ViewHolder.
 */
package com.syletia.ygcommunity.clvilization.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.syletia.ygcommunity.Entry.ScoreDetail
import com.syletia.ygcommunity.R

/**
 * The list is kept by reference: RecordFragment appends later pages to it and then calls
 * notifyDataSetChanged.
 */
class RecordAdapter(var context: Context, var list: List<ScoreDetail.MxlistBean>) :
        RecyclerView.Adapter<RecordAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list[position].let { record ->
            holder.title.text = record.title
            // score is a string and is shown as given, so "5" shows as 5 followed by the unit
            // suffix.
            holder.score.text = "${record.score}分"
            holder.time.text = record.time
        }
    }

    /**
     * The item_record row (title, score, time), shared by every list of text rows.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var score: TextView = itemView.findViewById(R.id.score)
        var time: TextView = itemView.findViewById(R.id.time)
    }
}

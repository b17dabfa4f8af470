/*
 * Reuses RecordAdapter's ViewHolder and the item_record row. It writes xm into the title view and
 * yhzgx into the score view; the time view keeps whatever the layout gives it.
 */
package com.syletia.ygcommunity.clvilization.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.syletia.ygcommunity.Entry.HomeScore
import com.syletia.ygcommunity.R

/**
 * cydh may be null; the list then shows no rows. Each row shows the member's name and relation.
 */
class FamilyAdapter(var context: Context, var cydh: List<HomeScore.CydhBean>?) :
        RecyclerView.Adapter<RecordAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordAdapter.ViewHolder {
        return RecordAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false))
    }

    override fun getItemCount(): Int {
        return cydh?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecordAdapter.ViewHolder, position: Int) {
        // A null entry skips the block, so that row keeps whatever text its holder already had.
        cydh?.get(position)?.let { member ->
            holder.title.text = member.xm
            holder.score.text = member.yhzgx
        }
    }
}

package com.syletia.ygcommunity.clvilization.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.syletia.ygcommunity.Entry.Feedback
import com.syletia.ygcommunity.R

/**
 * Shows one item_feedback row per Feedback, with jtmc, time and khyy in the name, date and reason
 * views. Row clicks are reported by position to an optional listener set through
 * setOnItemClickListener. The list is read each time the adapter is asked, so a change to it shows
 * only after the caller notifies the adapter.
 */
class FeedbackAdapter(var context: Context, var data: List<Feedback>) :
        RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data[position].let { feedback ->
            holder.name.text = feedback.jtmc
            holder.date.text = feedback.time
            holder.reason.text = feedback.khyy
            holder.itemView.setOnClickListener {
                // If no listener has been set, the click does nothing.
                onItemClickListener?.onItemClick(position)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These ids belong to item_feedback, which onCreateViewHolder inflates.
         */
        var name: TextView = itemView.findViewById(R.id.name)
        var date: TextView = itemView.findViewById(R.id.date)
        var reason: TextView = itemView.findViewById(R.id.reason)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}

/*
 * Lists Chart records in a RecyclerView, one row per record: family name, time, score, rule title,
 * reason, a face image and up to four thumbnails. Tapping a thumbnail opens BbsPicActivity on the
 * record's full image list at that thumbnail's position. Tapping the row passes its adapter
 * position to the registered OnMenuItemClickListener. A null data list shows no rows.
 */
package com.syletia.ygcommunity.clvilization.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.syletia.ygcommunity.Activity.BbsPicActivity
import com.syletia.ygcommunity.Entry.Chart
import com.syletia.ygcommunity.R
import com.syletia.ygcommunity.View.CircleImageView

open class BlackAdapter(var context: Context, var data: List<Chart>?) :
        RecyclerView.Adapter<BlackAdapter.ViewHolder>() {
    private var onMenuItemClickListener: OnMenuItemClickListener? = null
    /**
     * Optional; while it is unset, row taps do nothing.
     */
    fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) { onMenuItemClickListener = listener }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_black, parent, false))
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.let { list ->
            list[position].let { black ->
                holder.name?.text = "${black.hzxm}家庭"
                holder.date?.text = black.time
                holder.score?.text = "${black.score}分"
                holder.rule?.text = black.title
                holder.reason?.text = black.zdykhyy
                Glide.with(context).load(black.faceurl).into(holder.head)
                // A null or empty imgurl hides the whole thumbnail strip.
                if (black.imgurl == null || black.imgurl.isEmpty()) {
                    holder.layout_img?.visibility = View.GONE
                } else {
                    holder.layout_img?.visibility = View.VISIBLE
                    // Fills the four slots in order: with two URLs, slots 0 and 1 load images and
                    // slots 2 and 3 are cleared. URLs past the fourth get no slot, but they still
                    // reach the viewer through the full list.
                    val size = holder.imgs.size
                    for (i in 0 until size) {
                        if (black.imgurl.size > i) {
                            Glide.with(context).load(black.imgurl[i]).into(holder.imgs[i])
                            holder.imgs[i].setOnClickListener {
                                context.startActivity(
                                        Intent(context, BbsPicActivity::class.java).also {
                                            it.putExtras(Bundle().also {
                                                // The bundle takes an ArrayList, so the record's
                                                // list is copied into one.
                                                var list = ArrayList<String>()
                                                list.addAll(black.imgurl)
                                                it.putStringArrayList("imgs", list)
                                                // The viewer opens at the tapped slot's index,
                                                // counting from zero.
                                                it.putInt("index", i)
                                            })
                                        }
                                )
                            }
                        } else {
                            // A recycled holder keeps the previous row's picture and listener, so
                            // empty slots are reset.
                            holder.imgs[i].setImageDrawable(null)
                            holder.imgs[i].setOnClickListener(null)
                        }
                    }
                }
                holder.itemView.setOnClickListener {
                    // Reports the position captured at bind time; it is not checked again when the
                    // row is tapped.
                    onMenuItemClickListener?.onMenuItemClick(position)
                }
            }
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgs = mutableListOf<ImageView>()
        var head: CircleImageView? = itemView.findViewById<CircleImageView>(R.id.head)
        var name: TextView? = itemView.findViewById<TextView>(R.id.name)
        var date: TextView? = itemView.findViewById<TextView>(R.id.date)
        var score: TextView? = itemView.findViewById<TextView>(R.id.score)
        var rule: TextView? = itemView.findViewById<TextView>(R.id.rule)
        var reason: TextView? = itemView.findViewById<TextView>(R.id.reason)
        var layout_img: LinearLayout? = itemView.findViewById<LinearLayout>(R.id.layout_img)

        /**
         * The order img1 to img4 fixes which slot index, and so which URL, each view receives.
         */
        init {
            imgs.add(itemView.findViewById(R.id.img1))
            imgs.add(itemView.findViewById(R.id.img2))
            imgs.add(itemView.findViewById(R.id.img3))
            imgs.add(itemView.findViewById(R.id.img4))
        }
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to setOnMenuItemClickListener.
     */
    fun interface OnMenuItemClickListener {
        fun onMenuItemClick(position: Int)
    }
}
